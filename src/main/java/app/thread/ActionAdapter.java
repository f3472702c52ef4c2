package app.thread;

import app.activity.ActivityInst;
import app.event.Event;
import camera.CameraOrientation;
import camera.CameraStatus;
import camera.DeviceCamera;
import results.Result;
import util.timing.Action;
import util.timing.IntCallback;
import util.timing.ResultCallback;

/**
 * One callback class for several callers: kind selects what it does with its owner.
 */
public class ActionAdapter implements Action, IntCallback, ResultCallback {
    public final Object owner;
    public final int kind;

    public ActionAdapter(Object owner, int kind) {
        this.owner = owner;
        this.kind = kind;
    }

    @Override
    public void onAction() {
        switch (kind) {
            case 4: // the activity went away a while ago: the sensor gives the rotation
                CameraOrientation.start((CameraOrientation) owner);
                break;
            case 5: // the camera permission is granted: the camera opens
                ((DeviceCamera) owner).selfRef.sendMessage(new Event(CameraStatus.OPEN), null, true);
                break;
        }
    }

    @Override
    public void onInt(int value) {
        switch (kind) {
        }
    }

    @Override
    public void onResult(Result result) {
        switch (kind) {
            case 7: // on the UI thread: the rotation follows the activity shown now, if any
                ((CameraOrientation) owner).onActivityChanged(ActivityInst.resumed ? ActivityInst.activity : null);
                break;
        }
    }
}
