package config.keys;

import app.config.value.NumberValue;
import app.config.value.Value;

import config.access.ConfigGetter;

/**
 * Schema of a resolution setting; -1 means not set (ResolutionElemW then shows 640×360).
 */
public enum ConfigKeys implements ConfigGetter {
    width(new NumberValue(-1).setRange(1, 15360)),
    height(new NumberValue(-1).setRange(1, 15360));

    public final Value value;

    ConfigKeys(Value value) {
        this.value = value;
    }

    @Override
    public Value getValue() {
        return value;
    }
}
