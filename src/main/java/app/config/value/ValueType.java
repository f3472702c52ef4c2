/*
 * Maps each config value kind to the Value subclass that implements it, returned by getValueClass.
 */
package app.config.value;

public enum ValueType {
    Number(NumberValue.class),
    Range(RangeValue.class),
    String(StringValue.class),
    Boolean(BooleanValue.class),
    Hash(HashValue.class),
    Array(ArrayValue.class),
    Object(ObjectValue.class);

    private final Class<?>  valueClass;
    ValueType(Class<?> valueClass) {
        this.valueClass = valueClass;
    }

    public Class<?> getValueClass() {
        return valueClass;
    }
}
