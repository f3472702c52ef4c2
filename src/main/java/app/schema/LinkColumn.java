package app.schema;

import app.config.value.NumberValue;
import app.config.value.StringValue;
import app.config.value.Value;

import config.access.ConfigGetter;

/**
 * Schema of an incoming link of a module: id of the linking module, in the name of this module's
 * input, ex the name of the linking module's output.
 */
public enum LinkColumn implements ConfigGetter {
    id(new NumberValue()),
    in(new StringValue()),
    ex(new StringValue());

    public final Value value;

    LinkColumn(Value value) {
        this.value = value;
    }

    @Override
    public Value getValue() {
        return value;
    }
}
