/*
 * Adapts ErrorListener to DeviceCamera: each reported string becomes an ErrorProcessMsg sent
 * through sendError. openCamera passes one to FrameBufferCreator.
 */
package camera;

import app.process.ErrorProcessMsg;

import util.timing.ErrorListener;

public final class ErrorForwarder implements ErrorListener {

    public final DeviceCamera deviceCamera;

    public ErrorForwarder(DeviceCamera deviceCamera) {
        this.deviceCamera = deviceCamera;
    }

    @Override
    public final void onError(String str) {
        deviceCamera.sendError(new ErrorProcessMsg(str));
    }
}
