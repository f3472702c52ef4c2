package stats;

import app.config.value.ArrayValue;
import app.config.value.ChoiceNumberValue;
import app.config.value.Value;

import config.access.ConfigGetter;

/**
 * Schema of the camera settings: the selected camera (index, its choice titles the camera names)
 * and, per camera in index order, its own settings (camlist).
 */
public enum CameraConfig implements ConfigGetter {
    index(new ChoiceNumberValue(0)),
    camlist(new ArrayValue(PerfStat.class));

    public final Value value;

    CameraConfig(Value value) {
        this.value = value;
    }

    @Override
    public Value getValue() {
        return value;
    }
}
