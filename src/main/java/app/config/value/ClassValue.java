/*
 * Base for config values tied to a class that must be assignable to ConfigGetter. A null class is
 * allowed and means "unspecified".
 */
package app.config.value;

import config.access.ConfigGetter;

public class ClassValue extends Value {
    public transient Class<?> valueClass;

    public ClassValue(ValueType type, Class<?> valueClass) {
        super(type);
        if (valueClass != null) {
            if (!ConfigGetter.class.isAssignableFrom(valueClass)) {
                throw new RuntimeException("ValueClass ConfigValueInterface.class.isAssignableFrom");
            }
            this.valueClass = valueClass;
        }
    }

    @Override
    public boolean isCompatible(Value value) {
        // Throws ClassCastException if the other value is not a ClassValue.
        ClassValue classValue = (ClassValue)value;
        Class<?> otherValueClass = classValue.valueClass;
        // Classes are compared by identity, so a subclass of this valueClass is not compatible. An
        // unspecified other class matches anything.
        return otherValueClass == null || otherValueClass == this.valueClass;
    }
}
