/*
 * Unit tests for RateLimiter and RateCounter driven with timestamps in nanoseconds. RateLimiter
 * results are counted as "kept" when allow returns false. RateCounter returns -1 before any record
 * and reports a rate in events per second.
 */
package app.stats;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class RateTest {
    /**
     * Nanoseconds per millisecond.
     */
    private static final long MS = 1_000_000L;

    @Test
    public void limiterKeepsAboutTheRateAndSkipsOldTimestamps() {
        RateLimiter limiter = new RateLimiter(5);
        int kept = 0;
        // 3 seconds of 30 fps input
        for (int i = 1; i <= 90; i++) {
            // 90 inputs 33 ms apart cover about 2.97 s; at rate 5 that is about 15 kept, and the
            // assertion accepts 10 to 15.
            if (!limiter.allow(i * 33 * MS)) kept++;
        }
        assertTrue("kept " + kept, kept >= 10 && kept <= 15);
        // A timestamp earlier than those already seen gets true, so it is not kept.
        assertTrue(limiter.allow(10 * MS));
        assertFalse(limiter.allow(0));
    }

    @Test
    public void counterMeasuresRateOverAFullRing() {
        RateCounter counter = new RateCounter();
        assertEquals(-1f, counter.getRate(), 0f);
        // 40 timestamps 20 ms apart: 1000 / 20 = 50 per second.
        for (int i = 0; i < 40; i++) counter.record(i * 20 * MS);
        assertEquals(50f, counter.getRate(), 0.01f);
    }

    @Test
    public void counterMeasuresRateBeforeTheRingFills() {
        RateCounter counter = new RateCounter();
        // Five records give four 20 ms gaps over 80 ms, which is still 50 per second.
        for (int i = 0; i < 5; i++) counter.record(i * 20 * MS);
        assertEquals(50f, counter.getRate(), 0.01f);
    }

    @Test
    public void limiterKeepsRatesBelowTwoPerSecond() {
        for (double rate : new double[]{1, 0.5}) {
            RateLimiter limiter = new RateLimiter(rate);
            int kept = 0;
            // 4 seconds of 30 fps input
            for (int i = 1; i <= 120; i++) {
                if (!limiter.allow(i * 33 * MS)) kept++;
            }
            // Exactly rate × 4 kept over about 3.96 s of input: 4 at rate 1, 2 at rate 0.5.
            assertEquals(4 * rate, kept, 0);
        }
    }
}
