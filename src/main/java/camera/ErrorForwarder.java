package camera;

import app.process.ErrorProcessMsg;

import util.timing.ErrorListener;

import java.util.Objects;

/**
 * Turns frame-buffer error strings into error messages sent through the owning DeviceCamera.
 */
public final class ErrorForwarder implements ErrorListener {

    public final DeviceCamera deviceCamera;

    public ErrorForwarder(DeviceCamera deviceCamera) {
        this.deviceCamera = deviceCamera;
    }

    @Override
    public final void onError(String str) {
        DeviceCamera camera2 = this.deviceCamera;
        Objects.requireNonNull(camera2);
        camera2.sendError(new ErrorProcessMsg(str));
    }
}
