/*
 * Describes a boolean config value whose default is false unless another default is given.
 */
package app.config.value;

public class BooleanValue extends Value {

    public BooleanValue() {
        this(Boolean.FALSE);
    }
    public BooleanValue(Boolean def) {
        super(ValueType.Boolean);
        this.def = def;
    }

    @Override
    public Object convert(Object obj) {
        if (obj instanceof Boolean) {
            return obj;
        }
        // Non-Boolean input is parsed from its text, so only "true" in any letter case gives true.
        // A null input throws NullPointerException.
        return Boolean.valueOf(obj.toString());
    }

    @Override
    public boolean isCompatible(Value v) {
        return true;
    }
}
