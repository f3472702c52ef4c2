package util;

/**
 * Colour helpers for ARGB ints.
 */
public class ColorHelper {
    /** The colour with its alpha set to alpha (0-255), e.g. withAlpha(0xFF000000, 68) is 0x44000000. */
    public static int withAlpha(int color, int alpha) {
        return (color & 0x00FFFFFF) | (alpha << 24);
    }
}
