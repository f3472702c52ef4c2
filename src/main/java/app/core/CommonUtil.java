/*
 * Small integer helpers plus a fixed array of 1 through 10.
 */
package app.core;

public final class CommonUtil {

    public static final  int[] SEQUENCE = new int[] {1, 2, 3, 4, 5, 6, 7, 8, 9, 10};

    public static boolean isEqual(int a, int b) {
        if (a == 0) {
            // Throwing null raises NullPointerException, so a zero first argument fails before
            // comparing.
            throw null;
        }
        return a == b;
    }

    public static StringBuilder concat(String a, String b) {
        // Returns the builder rather than a String, so callers can keep appending.
        return new StringBuilder().append(a).append(b);
    }

    public static int decrement(int a) {
        if (a == 0) {
            throw null;
        }
        // Integer.MIN_VALUE wraps to Integer.MAX_VALUE.
        return a-1;
    }
}
