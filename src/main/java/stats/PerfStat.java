package stats;

import app.config.value.ChoiceNumberValue;
import app.config.value.Value;

import config.access.ConfigGetter;

/**
 * Schema of one camera's settings: its fps choice, 0 for auto, n for the camera's n-th supported
 * fps range (the choice titles name them).
 */
public enum PerfStat implements ConfigGetter {
    fps(new ChoiceNumberValue(0));

    public final Value value;

    PerfStat(Value value) {
        this.value = value;
    }

    @Override
    public Value getValue() {
        return value;
    }
}
