/*
 * Describes a config array value that accepts existing ConfigArray objects and builds new ones
 * bound to an optional element class.
 */
package app.config.value;

import config.model.ConfigArray;
import config.model.HasMessager;

public class ArrayValue extends ClassValue {

    @Override
    public Object convert(Object obj) {
        if (obj instanceof ConfigArray) {
            return obj;
        }
        // Anything else goes to Value.convert, which throws.
        return super.convert(obj);
    }

    public ArrayValue() {
        super(ValueType.Array,null);
    }
    public ArrayValue(Class<?> valueClass) {
        super(ValueType.Array,valueClass);
    }

    @Override
    public Object newInstance(HasMessager messager) {
        // The element class may be null when the no-argument constructor was used.
        return new ConfigArray(this.valueClass,messager.getMessager());
    }
}
