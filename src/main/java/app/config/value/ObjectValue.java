/*
 * Describes a config value that accepts any object unchanged.
 */
package app.config.value;

public class ObjectValue extends Value {
    public ObjectValue() {
        super(ValueType.Object);
    }

    @Override
    public Object convert(Object obj) {
        return obj;
    }


}
