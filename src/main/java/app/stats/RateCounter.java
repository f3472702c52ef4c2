package app.stats;

/**
 * Ring of the latest frame timestamps. head is the next write slot, tail the oldest kept one, and
 * head == tail means empty.
 */
public class RateCounter {
    public long[] timestamps = new long[30];
    public int head = 0;
    public int tail = 0;
    public long lastSampleNanos;

    public void record(long frameTimeNanos) {
        synchronized (this) {
            lastSampleNanos = System.nanoTime();
            timestamps[head] = frameTimeNanos;
            head++;
            if (head >= timestamps.length) {
                head = 0;
            }

            // When the write catches up with tail, the oldest sample is dropped so the ring keeps
            // its size.
            if (head == tail) {
                tail++;
                if (tail >= timestamps.length) {
                    tail = 0;
                }
            }
        }
    }

    /**
     * Returns -1 when nothing is recorded, when no sample came in the last 2 s, or when timestamps
     * do not increase.
     */
    public float getRate() {
        synchronized (this) {
            if (head == tail) {
                return -1;
            }

            if (System.nanoTime() - lastSampleNanos > 2_000_000_000L) {
                return -1;
            }

            int last = head - 1;
            if (last < 0) {
                last = timestamps.length - 1;
            }
            // A full ring keeps 29 samples, 28 intervals apart. Example: a diff of 466_666_666 ns
            // gives 28e9 / diff, about 60 per second.
            long diff = timestamps[last] - timestamps[tail];
            if (diff <= 0) {
                return -1;
            }

            // samples per second over the buffered intervals, 28 once the ring is full
            int intervals = (last - tail + timestamps.length) % timestamps.length;
            return (float) (1e9d  * intervals  / diff);
        }
    }
}
