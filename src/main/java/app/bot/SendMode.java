package app.bot;

/**
 * The ways a module sends through others; TelegramBot names a module's link to the Telegram bot it
 * sends and receives through.
 */
public enum SendMode {
    TelegramBot
}
