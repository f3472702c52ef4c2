package app.telegram;

/**
 * What a message of the Telegram bot is about. The modules linked to the bot read INIT, its start
 * info (ChatEvent), and UPDATE, an update (EventMessage.update).
 */
public enum BotEvent {
    INIT,
    /** An OutgoingMessage for the bot to execute. */
    SEND,
    /** Polling failed; logged once until an update comes again. */
    POLL_FAILED,
    /** The API refused the token; polling stops until the token changes. */
    TOKEN_REJECTED,
    UPDATE
}
