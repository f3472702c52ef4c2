package repeater;

import app.config.value.NumberValue;
import app.config.value.Value;

import config.access.ConfigGetter;

/**
 * Schema of a repeater's params: how many signals follow the first one (repeat) and the delay
 * between them, the sum of sec, min, hours and days (unset ones add nothing).
 */
public enum RepeatConfig implements ConfigGetter {
    repeat(new NumberValue()),
    sec(new NumberValue()),
    min(new NumberValue()),
    hours(new NumberValue()),
    days(new NumberValue());

    public final Value value;

    RepeatConfig(Value value) {
        this.value = value;
    }

    @Override
    public Value getValue() {
        return value;
    }
}
