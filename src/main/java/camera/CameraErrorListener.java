package camera;

import android.hardware.Camera;

import app.process.ErrorProcessMsg;

import app.diagnostics.Strings;

import java.util.Objects;

public final class CameraErrorListener implements Camera.ErrorCallback {
    public final DeviceCamera deviceCamera;

    public CameraErrorListener(DeviceCamera deviceCamera) {
        this.deviceCamera = deviceCamera;
    }

    @Override
    public final void onError(int error, Camera camera) {
        DeviceCamera camera2 = this.deviceCamera;
        Objects.requireNonNull(camera2);

        // Only errors from the camera this DeviceCamera still holds are forwarded. Code 100 is
        // CAMERA_ERROR_SERVER_DIED.
        if(camera != null && camera.equals(camera2.camera)) {
            camera2.sendError(new ErrorProcessMsg(error == 100 ? "Media server died" : Strings.newBuilder("Camera error ").append(error).toString()));
        }
    }
}
