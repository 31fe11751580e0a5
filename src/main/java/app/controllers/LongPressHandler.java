package app.controllers;

/**
 * A controller callback that holds work to stop when its fragment lets it go.
 */
public interface LongPressHandler {
    void release();
}
