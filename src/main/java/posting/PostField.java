package posting;

import app.config.value.NumberValue;
import app.config.value.Value;

import config.access.ConfigGetter;

/**
 * Schema of a module's posting settings: postMode, the way its messages are posted.
 */
public enum PostField implements ConfigGetter {
    postMode(new NumberValue());

    public final Value value;

    PostField(Value value) {
        this.value = value;
    }

    @Override
    public Value getValue() {
        return value;
    }
}
