package app.schema;

import app.config.value.ArrayValue;
import app.config.value.HashValue;
import app.config.value.NumberValue;
import app.config.value.StringValue;
import app.config.value.Value;

import config.access.ConfigGetter;

/**
 * Schema of a module's entry in the modules hash. params holds the module's own settings; its
 * schema is the class registered for the module's type in ClassFieldRegistry.typeFields under
 * ModelColumn.
 */
public enum ModelColumn implements ConfigGetter {
    name(new StringValue()),
    nameNum(new NumberValue()),
    type(new StringValue()),
    params(new HashValue(type)),
    inLinks(new ArrayValue(LinkColumn.class));

    public final Value value;

    ModelColumn(Value value) {
        this.value = value;
    }

    @Override
    public Value getValue() {
        return value;
    }
}
