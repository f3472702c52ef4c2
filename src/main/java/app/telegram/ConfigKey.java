package app.telegram;

import app.config.value.BooleanValue;
import app.config.value.NumberValue;
import app.config.value.Value;

import config.access.ConfigGetter;

/**
 * Schema of one chat in the bot's chats: when it last wrote (unix seconds), whether it is chosen
 * to send to, and the id of the last message the bot sent there.
 */
public enum ConfigKey implements ConfigGetter {
    lastUsedTime(new NumberValue()),
    selected(new BooleanValue()),
    lastMessageId(new NumberValue());

    public final Value value;

    ConfigKey(Value value) {
        this.value = value;
    }

    @Override
    public Value getValue() {
        return value;
    }
}
