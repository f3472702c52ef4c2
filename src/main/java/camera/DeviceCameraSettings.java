/*
 * Declares the device camera settings entry, naming DeviceCamera as its process class and the
 * camera string as its title.
 */
package camera;

import miv.telegbot.R;

import video.MessageHolder;

public class DeviceCameraSettings extends MessageHolder {
    public DeviceCameraSettings() {
        this.message = "Device cameras";
        // The device's cameras, through android.hardware.Camera.
        this.processClass = DeviceCamera.class;
        this.titleId = R.string.camera;
    }
}
