package camera;

import video.MessageHolder;

/**
 * Message holder whose message is fixed at construction.
 */
public class DeviceCameraSettings extends MessageHolder {
    public DeviceCameraSettings() {
        this.message = "Device cameras";
    }
}
