/*
 * Forwards android.hardware.Camera error callbacks to the owning DeviceCamera as ErrorProcessMsg
 * messages. Callbacks for any camera other than the one DeviceCamera currently holds are dropped.
 */
package camera;

import android.hardware.Camera;

import app.process.ErrorProcessMsg;

import app.diagnostics.Strings;

public final class CameraErrorListener implements Camera.ErrorCallback {
    public final DeviceCamera deviceCamera;

    public CameraErrorListener(DeviceCamera deviceCamera) {
        this.deviceCamera = deviceCamera;
    }

    @Override
    public final void onError(int error, Camera camera) {
        // Only errors from the camera this DeviceCamera still holds are forwarded.
        if(camera != null && camera.equals(deviceCamera.camera)) {
            // A dead media server gets a fixed message, and any other code becomes text such as
            // Camera error 1.
            deviceCamera.sendError(new ErrorProcessMsg(error == Camera.CAMERA_ERROR_SERVER_DIED ? "Media server died" : Strings.newBuilder("Camera error ").append(error).toString()));
        }
    }
}
