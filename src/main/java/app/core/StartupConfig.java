package app.core;

/**
 * Start-up settings read by the log, the error reports and the saved-config censoring.
 */
public class StartupConfig {
    /** Names the app in error reports. */
    public static String currentModule = "telegbot";
    /** Log messages that contain one of these are not reported. */
    public static String[] moduleNames = {};
    /** Config keys whose values are redacted in reports. */
    public static String[] censoredKeys = {"token"};
    /** The error report server; the setting telegbot.reportUrl points it elsewhere. */
    public static String reportUrl = System.getProperty("telegbot.reportUrl", "http://127.0.0.1:8090/");
    /**
     * The Telegram Bot API the bot talks to (ending in "bot"; its files are under "file/bot" beside
     * it); the setting telegbot.botApiUrl points it elsewhere.
     */
    public static String botApiUrl = System.getProperty("telegbot.botApiUrl", "https://api.telegram.org/bot");
}
