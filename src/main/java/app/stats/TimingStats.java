package app.stats;

/**
 * Plain holder of nanosecond totals and a sample count. All fields start at zero.
 */
public class TimingStats {
    public long minNanos = 0;
    public long maxNanos = 0;
    public long totalNanos = 0;
    public long count = 0;
    /**
     * Timestamp smoothing of a video source: the running average gap between the source's clock
     * and elapsedRealtimeNanos over up to 100 samples, the excess taken off after a timestamp ran
     * ahead of now, and the last timestamp handed out.
     */
    public long offsetNs = 0;
    public long sampleCount = 0;
    public long driftNs = 0;
    public long lastTimestampNs = 0;
}
