/*
 * Describes a text config value whose default is the empty string.
 */
package app.config.value;

public class StringValue extends Value {
    public StringValue() {
        super(ValueType.String);
        this.def = "";
    }
    public StringValue(String def) {
        super(ValueType.String);
        this.def = def;
    }

    @Override
    public Object convert(Object obj) {
        if (obj instanceof String) {
            return obj;
        }
        // Non-String input is turned into text. A null input becomes the text "null".
        return String.valueOf(obj);
    }

    @Override
    public boolean isCompatible(Value v) {
        return true;
    }
}
