/*
 * Thins a stream of increasing nanosecond timestamps toward a target rate. allow records a
 * timestamp and returns false when accepting it, and returns true for one to drop: one not newer
 * than the last accepted, or one not past windowStart while the samples in the ring span less than
 * interval plus step. windowStart begins at the first accepted timestamp and moves forward by step
 * with every acceptance.
 */
package app.stats;

public class RateLimiter {
    public int readIndex;
    public int writeIndex;
    public long windowStart;
    public long lastValue;
    public long[] slots;
    public long interval;
    public long step;

    /**
     * Example: 30 per second becomes 32 after both bumps, giving 32 slots, interval 1e9 ns and
     * step 1e9 / 31, about 32.3 ms.
     */
    public RateLimiter(double chunksPerSecond) {
        synchronized (this) {
            if (chunksPerSecond == 0) {
                chunksPerSecond = 1e6; // 1M per second
            }
            if (chunksPerSecond >= 10) {
                chunksPerSecond += 1;
            }
            if (chunksPerSecond >= 20) {
                chunksPerSecond += 1;
            }
            // At least one slot, so rates below 2 per second keep one sample per 1 / rate seconds.
            int count = Math.max(1, (int) chunksPerSecond);
            slots = new long[count];
            lastValue = 0;
            writeIndex = 0;
            readIndex = 0;
            windowStart = 0;

            long oneSecond = 1_000_000_000L;
            long newInterval = (long) (count * (double) oneSecond / chunksPerSecond);
            if (newInterval != interval) {
                interval = newInterval;
                step = newInterval / Math.max(1, count - 1);
            }
        }
    }

    public boolean allow(long timestamp) {
        synchronized (this) {
            if (slots == null) {
                return false;
            }

            // lastValue 0 means nothing has been recorded yet, so timestamp 0 is refused without
            // being stored.
            if (timestamp == 0) {
                return false;
            }

            if (timestamp <= lastValue) {
                return true;
            }

            if (lastValue != 0) {
                long lastDiff = lastValue - slots[readIndex];

                if (lastDiff < interval + step) {
                    if (windowStart >= timestamp) {
                        return true;
                    }
                }
            }

            slots[writeIndex] = timestamp;
            if (lastValue == 0) {
                windowStart = timestamp;
            }
            windowStart += step;
            lastValue = timestamp;

            writeIndex++;
            if (writeIndex >= slots.length) {
                writeIndex = 0;
            }
            // When writing catches up with the oldest slot, readIndex moves on so it keeps
            // pointing at the oldest sample still counted.
            if (writeIndex == readIndex) {
                readIndex++;
                if (readIndex >= slots.length) {
                    readIndex = 0;
                }
            }

            return false;
        }
    }
}
