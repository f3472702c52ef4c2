package app.telegram;

import app.process.ProcessRef;

import com.pengrad.telegrambot.TelegramBot;

/**
 * The start info a module linked to the bot gets before its updates: the bot, the chat that
 * started it (chatId) and the bot's process, which executes its OutgoingMessages. sender is the
 * bot's process too.
 */
public class ChatEvent extends EventMessage {
    public final TelegramBot bot;
    public final Long chatId;
    public final ProcessRef telegramRef;

    public ChatEvent(TelegramBot bot, Long chatId, ProcessRef telegramRef) {
        super(BotEvent.INIT, null);
        this.bot = bot;
        this.chatId = chatId;
        this.telegramRef = telegramRef;
    }
}
