/*
 * Static text helpers for URL query encoding and parsing, number, range and duration display,
 * loose equality and string building.
 */
package app.diagnostics;

import android.util.Range;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;

public class Strings {

    public static final int ZERO = 
            0;

    /** The processors the runtime reports. */
    public static final int processorCount = Runtime.getRuntime().availableProcessors();
    
    static {
        Collections.synchronizedSet(new HashSet<String>());
    }

    public static String encode(Map<String, Object> map) {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, Object> stringObjectEntry : map.entrySet()) {
            String s = null;
            try {
                // Keys and values are joined with "" first, so a null becomes "null" before UTF-8
                // URL encoding. Pairs are joined with "&" in the map's iteration order.
                s = URLEncoder.encode("" + stringObjectEntry.getKey(), "UTF-8") + "=" + URLEncoder.encode("" + stringObjectEntry.getValue(), "UTF-8");
            } catch (UnsupportedEncodingException e) {
                throw new RuntimeException(e);
            }
            if (sb.length() > 0) sb.append("&");
            sb.append(s);
        }
        return sb.toString();
    }

    public static String formatRange(Range<Double> range) {
        // An upper bound of Double.MAX_VALUE shows as "∞". For example, 1.0 to 2.5 gives "1 -
        // 2.5".
        return formatDouble(range.getLower()) + " - " + (range.getUpper() == Double.MAX_VALUE ? "∞" : formatDouble(range.getUpper()));
    }

    public static String stripTrailingZero(Object o) {
        // Null gives "0", and only a trailing ".0" is removed, e.g. 2.0 gives "2" while 2.50 stays
        // "2.5".
        if (o == null) return "0";
        String s = o.toString();
        return s.endsWith(".0") ? s.substring(0, s.length() - 2) : s;
    }

    public static String formatDouble(Double d) {
        return stripTrailingZero(d == null ? "0" : d.toString());
    }

    /**
     * When exactly one side is a String, the other is compared by its toString(). For example, "5"
     * and Integer 5 are equal, and two nulls are equal.
     */
    public static boolean looseEquals(Object o1, Object o2) {
        if (o1 instanceof String) {
            if (o2 != null && !(o2 instanceof String)) o2 = o2.toString();
        } else {
            if (o1 != null && o2 instanceof String) o1 = o1.toString();
        }
        return o1 == o2 || o1 != null && o1.equals(o2);
    }

    /**
     * Fractions of a second are cut off. For example, 125000 ms gives "2 min. 5 sec.", and 3725000
     * ms gives 1 hour and 2 min. with the seconds dropped.
     */
    public static String formatDuration(long millis) {
        int seconds = (int) (millis / 1000l);
        int sec = seconds % 60;
        String s = sec + " sec.";
        if (seconds >= 60) {
            int minutes = seconds / 60;
            int minute = minutes % 60;
            String m = minute + " min.";
            if (minutes >= 60) {
                int hours = minutes / 60;
                s = hours + " hour " + (minute > 0 ? " " + m : "");
            } else {
                s = m + (sec > 0 ? " " + s : "");
            }
        }
        return s;
    }

    public static Map<String, String> parseQuery(String query) {
        Map<String, String> map = new LinkedHashMap<String, String>();

        // Parts without "=" are skipped, later duplicate keys overwrite earlier ones, and
        // LinkedHashMap keeps the first-seen key order.
        for (String part : query.split("&")) {
            int splitter = part.indexOf("=");
            if (splitter != -1) {
                try {
                    map.put(URLDecoder.decode(part.substring(0, splitter), "UTF-8"), URLDecoder.decode(part.substring(splitter + 1), "UTF-8"));
                } catch (UnsupportedEncodingException e) {
                    throw new RuntimeException(e);
                }
            }
        }
        return map;
    }

    public static String capitalize(String s) {
        // Only the first character is uppercased; null and "" are returned unchanged.
        return s != null && s.length() > 0 ? s.substring(0, 1).toUpperCase() + s.substring(1) : s;
    }

    public static StringBuilder newBuilder(String start) {
        return new StringBuilder(start);
    }

    /** Appends value, then the closing quote and the text that follows it. */
    public static void appendValue(StringBuilder sb, Object value, char quote, String next) {
        sb.append(value).append(quote).append(next);
    }

    /**
     * Appends the last value and the closing text, then returns the whole built string.
     */
    public static String finish(StringBuilder sb, Object value, String end) {
        return sb.append(value).append(end).toString();
    }
}
