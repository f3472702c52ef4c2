package format;

/**
 * Encloses a value for display: "(value)" after a title, "[value] " before a log message.
 */
public class ListFormatter {
    public static String format(Object value) {
        return "(" + value + ")";
    }

    public static String wrap(Object value) {
        return "[" + value + "] ";
    }
}
