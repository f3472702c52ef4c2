package app.telegram;

import app.event.Event;

import com.pengrad.telegrambot.model.Update;

/**
 * A message of the Telegram bot (its key a BotEvent); an update carries the update it got.
 */
public class EventMessage extends Event {
    public final Update update;

    public EventMessage(BotEvent key, Update update) {
        super(key);
        this.update = update;
    }
}
