package stats;

import app.config.value.HashValue;
import app.config.value.Value;

import config.access.ConfigGetter;

/**
 * Schema of a video source module's params: the settings of the cameras opened through the
 * android.hardware.Camera API (oldapi).
 */
public enum CameraHashes implements ConfigGetter {
    oldapi(new HashValue(CameraConfig.class));

    public final Value value;

    CameraHashes(Value value) {
        this.value = value;
    }

    @Override
    public Value getValue() {
        return value;
    }
}
