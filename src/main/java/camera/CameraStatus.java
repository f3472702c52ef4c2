/*
 * Reply key for DeviceCamera; OPEN makes it close and reopen the selected camera.
 */
package camera;

public enum CameraStatus {
    OPEN
}
