package zalverio;

import app.config.value.ArrayValue;
import app.config.value.ChoiceNumberValue;
import app.config.value.Value;

import config.access.ConfigGetter;

/**
 * Schema of a voice playback module's params: whose voice notes it plays (recvFrom: 0 the start
 * chat only, 2 the listed chats only, any other value every chat) and the listed chat ids.
 */
public enum ZalveRioConfig implements ConfigGetter {
    recvFrom(new ChoiceNumberValue(0)),
    recvChatsId(new ArrayValue());

    public final Value value;

    ZalveRioConfig(Value value) {
        this.value = value;
    }

    @Override
    public Value getValue() {
        return value;
    }
}
