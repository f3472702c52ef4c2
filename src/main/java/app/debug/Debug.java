package app.debug;

/**
 * Debug switch of the app.
 */
public class Debug {
    public static boolean enabled = false;
}
