package app.telegram.queue;

import app.event.Event;
import app.telegram.BotEvent;

import com.pengrad.telegrambot.request.BaseRequest;

/**
 * A request a module sends to the Telegram bot's process, which executes it and hands the response
 * to onResult. tag names the module, chatId the chat it concerns.
 */
public class OutgoingMessage extends Event {
    public final String tag;
    public final Long chatId;
    public final BaseRequest request;
    public ResponseCallback onResult;

    public OutgoingMessage(String tag, Long chatId, BaseRequest request) {
        super(BotEvent.SEND);
        this.tag = tag;
        this.chatId = chatId;
        this.request = request;
    }
}
