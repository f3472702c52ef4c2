/*
 * Tracks the rotation applied to camera frames by combining the current device or display rotation
 * with the selected camera's sensor orientation and facing. While no activity is attached, the
 * rotation comes from an OrientationListener on the device sensor. While one is attached, that
 * listener is stopped and the display rotation is used instead. DeviceCamera.openCamera sets
 * sensorOrientation and frontFacing under this object's lock, and every new rotation passes
 * through updateOrientation, which stores the result in displayOrientation.
 */
package camera;

import android.hardware.SensorManager;
import android.view.OrientationEventListener;
import android.view.Surface;

import app.activity.ActivityInst;
import app.core.App;
import app.diagnostics.AppLog;
import app.diagnostics.Prefs;
import app.thread.ActionAdapter;

import ui.HostActivity;

import config.model.ConfigTaskDispatcher;

import util.timing.ResultListener;
import util.timing.SumDelayCall;

public class CameraOrientation implements ResultListener, ActivityInst.ActivityListener {
    /**
     * Holds the last 0, 90, 180 or 270 rotation passed in, so the result can be recomputed when
     * the selected camera changes.
     */
    public volatile int lastRawOrientation;
    /**
     * Seeded from the LAST_ORIENTATION preference, or 0 if it is unset, until the first update.
     */
    public volatile int displayOrientation = Prefs.preferences.getInt("LAST_ORIENTATION", 0);
    public int sensorOrientation;
    public boolean frontFacing;
    public boolean activityAttached;
    public OrientationEventListener listener;

    public CameraOrientation() {
        // Registered under the listeners lock, and DeviceCamera removes it under the same lock on
        // shutdown.
        synchronized(ActivityInst.listeners) {
            ActivityInst.listeners.add(this);
            ActivityInst.runOnUiThreadWithCallback(new ActionAdapter(this, 7), null);
        }

        new SumDelayCall(100, new ConfigTaskDispatcher(this,1)).schedule();
    }

    public static void start(CameraOrientation orientation) {
        synchronized(orientation) {
            // At most one sensor listener exists, and none is created while an activity supplies
            // the rotation.
            if(!orientation.activityAttached && orientation.listener == null) {
                try {
                    orientation.listener = new OrientationListener(orientation, App.application, SensorManager.SENSOR_DELAY_NORMAL);
                    orientation.listener.enable();
                }
                catch(Exception e) {
                    AppLog.log("ERROR", "IntCameraOrientation", "start", e);
                }
            }
        }
    }

    public final void stop() {
        try {
            synchronized(this) {
                if(this.listener != null) {
                    this.listener.disable();
                    this.listener = null;
                }
            }
        }
        catch(Exception e) {
            AppLog.log("ERROR", "IntCameraOrientation", "stop", e);
        }
    }

    @Override
    public void onActivityChanged(HostActivity activity) {
        int tmp;
        synchronized(this) {
            this.activityAttached = activity != null;
        }

        // An attached activity replaces the sensor: its display rotation is mapped to degrees and
        // applied at once.
        if(activity != null) {
            stop();
            switch(activity.getWindowManager().getDefaultDisplay().getRotation()) {
                case Surface.ROTATION_90:
                    tmp = 90;
                    break;
                case Surface.ROTATION_180:
                    tmp = 180;
                    break;
                case Surface.ROTATION_270:
                    tmp = 270;
                    break;
                default:
                    tmp = 0;
                    break;
            }
            this.updateOrientation(tmp);
        }
        else {
            new SumDelayCall(1000, new ActionAdapter(this, 4)).schedule();
        }
    }

    public final void updateOrientation(int orientation) {
        lastRawOrientation = orientation;
        int result;
        synchronized(this) {
            // Back camera: sensor 90 and rotation 270 give (90 - 270 + 360) % 360 = 180. Front
            // camera: sensor 270 and rotation 90 give (360 - 360 % 360) % 360 = 0, because the
            // outer modulo turns 360 into 0.
            if(frontFacing)
                result = (360 - (sensorOrientation + orientation) % 360) % 360;
            else
                result = (sensorOrientation - orientation + 360) % 360;
        }
        if(displayOrientation != result)
            displayOrientation = result;
    }
}
