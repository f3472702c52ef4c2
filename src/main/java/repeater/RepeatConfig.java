package repeater;

import app.config.value.NumberValue;
import app.config.value.Value;

import config.access.ConfigGetter;

import miv.telegbot.R;

/**
 * Schema of a repeater's params: how many signals follow the first one (repeat) and the delay
 * between them, the sum of sec, min, hours and days (unset ones add nothing). Each is titled, with
 * no lower value than 0, so the settings window and the config menu show it.
 */
public enum RepeatConfig implements ConfigGetter {
    repeat(new NumberValue().setMinimum(0).withTitleRes(R.string.repeat)),
    sec(new NumberValue().setMinimum(0).withTitleRes(R.string.seconds)),
    min(new NumberValue().setMinimum(0).withTitleRes(R.string.minutes)),
    hours(new NumberValue().setMinimum(0).withTitleRes(R.string.hours)),
    days(new NumberValue().setMinimum(0).withTitleRes(R.string.days));

    public final Value value;

    RepeatConfig(Value value) {
        this.value = value;
    }

    @Override
    public Value getValue() {
        return value;
    }
}
