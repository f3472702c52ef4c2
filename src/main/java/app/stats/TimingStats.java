package app.stats;

/**
 * Plain holder of nanosecond totals and a sample count. All fields start at zero.
 */
public class TimingStats {
    public long minNanos = 0;
    public long maxNanos = 0;
    public long totalNanos = 0;
    public long count = 0;
}
