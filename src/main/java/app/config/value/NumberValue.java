/*
 * Describes a numeric config value stored as Double. Integer, Long, Short, Byte and numeric String
 * inputs are converted, and the result is optionally clamped to a range set by setRange or
 * setMinimum.
 */
package app.config.value;

import android.util.Range;

public class NumberValue extends Value {

    private Range<Double> range;

    public NumberValue(int def) {
        super(ValueType.Number);
        this.def = Double.valueOf(def);
    }
    public NumberValue() {
        this(0);
    }

    /**
     * Float, BigDecimal and other types give null. A String that is not a number throws
     * NumberFormatException.
     */
    public static Double toDouble(Object value) {
        if (value instanceof Integer){
            return Double.valueOf((double)(Integer)value);
        } else if (value instanceof Long){
            return Double.valueOf((double)(Long)value);
        } else if (value instanceof Short) {
            return Double.valueOf(((Short)value).shortValue());
        }  else if (value instanceof Byte) {
            return Double.valueOf(((Byte)value).byteValue());
        } else if (value instanceof String) {
            return Double.valueOf((String) value);
        }
        return null;
    }

    @Override
    public Object convert(Object obj) {
        Double value;
        if (obj instanceof Double) {
            value = (Double) obj;
        } else {
            value = toDouble(obj);
        }

        // A null here means the type is unsupported, and Value.convert then throws.
        if (value == null) {
            return super.convert(obj);
        }
        // A value equal to the default is never clamped. With default 20 and range [0,10], input
        // 20 stays 20.0, while 15 becomes 10.0 and -3 becomes 0.0.
        if (!value.equals(def)) {
            if (range != null) {
                value = range.clamp(value);
            }
        }
        return value;
    }

    @Override
    public boolean isCompatible(Value v) {
        return true;
    }
    /**
     * Range rejects a minimum greater than the maximum with IllegalArgumentException.
     */
    public Value setRange(double minimum, double maximum) {
        this.range = new Range(minimum,maximum);
        return this;
    }

    public Range<Double> getRange() {return  this.range;}

    public Value setMinimum(double minimum) {
        // Only the lower bound is enforced in effect, since the upper bound is Double.MAX_VALUE.
        this.range = new Range(minimum, Double.MAX_VALUE);
        return this;
    }
}
