/*
 * Holds a playback position as start, current and end values plus an update time, and derives
 * elapsed, remaining and duration only when printing.
 */
package app.telvinix.params;

public final class ProgressParameter {
    public final double start;
    public final double cur;
    public final double end;
    public final long updateTime;

    public ProgressParameter(double start, double cur, double end, long updateTime) {
        this.start = start;
        this.cur = cur;
        this.end = end;
        this.updateTime = updateTime;
    }

    public final String toString() {
        // Elapsed is clamped at zero but remaining is not: start 10, cur 5 and end 100 print
        // elapsed 0.0, remaining 95.0 and duration 90.0.
        return "RaopRtpProgressParameter{start=" + this.start + ", cur=" + this.cur + ", end=" + this.end + ", updateTime=" + this.updateTime + ", elapsedInSeconds=" + Math.max(0.0d, this.cur - this.start) + ", remainingInSeconds=" + (this.end - this.cur) + ", durationInSeconds=" + (this.end - this.start) + '}';
    }
}
