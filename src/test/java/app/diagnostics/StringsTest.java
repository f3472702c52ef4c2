package app.diagnostics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.util.Range;

import java.util.LinkedHashMap;
import java.util.Map;

import org.junit.Test;

public class StringsTest {
    @Test
    public void formatsNumbersRangesAndDurations() {
        assertEquals("2", Strings.formatDouble(2.0));
        assertEquals("2.5", Strings.formatDouble(2.5));
        assertEquals("1 - ∞", Strings.formatRange(new Range<>(1.0, Double.MAX_VALUE)));
        assertEquals("1 min. 30 sec.", Strings.formatDuration(90000));
        assertEquals("2 hour  5 min.", Strings.formatDuration((2 * 3600 + 5 * 60 + 7) * 1000L));
    }

    @Test
    public void encodesAndParsesQueries() {
        Map<String, Object> map = new LinkedHashMap<>();
        map.put("a b", "x&y=z");
        map.put("n", 5);
        String encoded = Strings.encode(map);
        assertEquals("a+b=x%26y%3Dz&n=5", encoded);
        Map<String, String> parsed = Strings.parseQuery(encoded + "&skip&n=6");
        assertEquals("x&y=z", parsed.get("a b"));
        assertEquals("6", parsed.get("n"));
        assertEquals(2, parsed.size());
    }

    @Test
    public void looseEqualsComparesTextForms() {
        assertTrue(Strings.looseEquals(5, "5"));
        assertTrue(Strings.looseEquals(null, null));
        assertFalse(Strings.looseEquals("5", null));
    }
}
