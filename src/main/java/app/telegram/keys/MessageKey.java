package app.telegram.keys;

import app.config.value.HashValue;
import app.config.value.NumberValue;
import app.config.value.StringValue;
import app.config.value.Value;
import app.telegram.ConfigKey;

import config.access.ConfigGetter;

import miv.mod_telegbot.ui.custom.send_to.TelegramMessageSendToW;
import miv.telegbot.R;

import posting.PostField;

/**
 * Schema of the Telegram bot module's params: its token, where its messages go (sendTo: 0 the
 * start chat, 1 all chats, 2 the chosen ones), how they are posted (post), and the chats that wrote
 * to it, by chat id (each a ConfigKey hash).
 */
public enum MessageKey implements ConfigGetter {
    token(new StringValue().withTitleRes(R.string.token)),
    sendTo(new NumberValue().withTitleRes(R.string.send_to).setCustomUIClass(TelegramMessageSendToW.class)),
    post(new HashValue(PostField.class)),
    chats(new HashValue(ConfigKey.class, true));

    public final Value value;

    MessageKey(Value value) {
        this.value = value;
    }

    @Override
    public Value getValue() {
        return value;
    }
}
