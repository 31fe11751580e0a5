package app.audio;

/**
 * A stage that produces the decoded audio a sink plays.
 */
public interface AudioSource {
}
