/*
 * Describes a config value holding a Range of Doubles, default [0,1]. It supports a minimum width
 * (interval) and outer limits (range). convert normalizes bounds to Double, widens ranges narrower
 * than interval evenly on both sides, then clamps into the limits. The checks in setInterval and
 * setLimitRange ensure the default itself satisfies both rules.
 */
package app.config.value;

import android.util.Range;

public class RangeValue extends Value {
    public RangeValue() {
        super(ValueType.Range);
        this.def = new Range(Double.valueOf(0), Double.valueOf(1));
    }

    public RangeValue(Double min, Double max) {
        super(ValueType.Range);
        this.def = new Range(min, max);
    }

    private Range<Double> range;

    private Double interval;

    public Double getInterval() { return this.interval; }

    public Range<Double> getRange() { return this.range; }

    public RangeValue setInterval(Double min) {
        // The default's width must be at least the interval. With default [0,1], setInterval(2.0)
        // throws.
        if (((Double)((Range)this.def).getUpper()).doubleValue() - ((Double)((Range)this.def).getLower()).doubleValue() < min.doubleValue())
            throw new RuntimeException("ValueNumRange bad min interval");
        this.interval = min;
        return this;
    }

    public RangeValue setLimitRange(Double minimum, Double maximum) {
        this.range = new Range(minimum, maximum);
        // The default must lie wholly within the limits, so set the default before calling this.
        if (!this.range.contains((Range)this.def))
            throw new RuntimeException("ValueNumRange bad limit range");
        return this;
    }

    public Object convert(Object value) {
        if (!(value instanceof Range))
            return super.convert(value);
        Range r = (Range)value;
        if (!(r.getUpper() instanceof Double)) {
                value = new Range(NumberValue.toDouble(r.getLower()),
                        NumberValue.toDouble(r.getUpper()));
        }
        // r is reassigned so the Double casts below see the rebuilt bounds.
        r = (Range)value;
        if (this.interval != null && ((Double)r
                .getUpper()).doubleValue() - ((Double)r
                .getLower()).doubleValue() < this.interval.doubleValue()) {
            // Half the shortfall is added to each side. With interval 2 and [4,4.5], add is 0.75,
            // giving [3.25,5.25].
            double add = (this.interval.doubleValue() - (((Double) r.getUpper()).doubleValue() - ((Double) r.getLower()).doubleValue())) / 2.0D;
            value = new Range(Double.valueOf(((Double) r.getLower()).doubleValue() - add), Double.valueOf(((Double) r.getUpper()).doubleValue() + add));
        }
        // Growth can cross the limit; clamping each bound then narrows it, so limit [0,10] makes
        // [8.75,10.75] into [8.75,10], and [12,15] into [10,10].
        if (this.range != null && !this.range.contains((Range)value))
            value = new Range(this.range.clamp((Double) ((Range)value).getLower()), this.range.clamp((Double) ((Range)value).getUpper()));
        return value;
    }

    public boolean isCompatible(Value value) {
        return true;
    }
}
