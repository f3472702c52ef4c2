package app.thread;

import miv.libshared.ui.w.module.ModuleRecipientsLinkListW;
import miv.libshared.ui.w.module.ModuleSourcesLinkListW;
import app.activity.ActivityInst;
import app.event.Event;
import camera.CameraOrientation;
import camera.CameraStatus;
import camera.DeviceCamera;
import results.Result;
import util.timing.Action;
import util.timing.IntCallback;
import util.timing.ResultCallback;

import app.ui.Window;
import config.keys.ConfigKeys;
import miv.libshared.ui.w.impl.elemw.custom.ResolutionElemW;
import util.timing.DoubleCallback;

/**
 * One callback class for several callers: kind selects what it does with its owner.
 */
public class ActionAdapter implements Action, IntCallback, ResultCallback, DoubleCallback {
    public final Object owner;
    public final int kind;

    public ActionAdapter(Object owner, int kind) {
        this.owner = owner;
        this.kind = kind;
    }

    @Override
    public void onAction() {
        switch (kind) {
            case 13: { // Apply of the custom resolution: the typed size goes into the config
                ResolutionElemW.CustomResolutionW window = (ResolutionElemW.CustomResolutionW) owner;
                window.config.put(ConfigKeys.width, window.width);
                window.config.put(ConfigKeys.height, window.height);
                break;
            }
            case 14: { // the custom resolution window closed: the spinner shows the size now set
                ResolutionElemW element = (ResolutionElemW) owner;
                element.rebuildResolutions();
                element.applySelection(element.matchIndex);
                break;
            }
            case 19: // the create window closed: the modules list (ModulesListW) shows the new module
                ((Window) owner).refresh();
                break;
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
            case 16: {
                // a tapped recipient link is removed and the list shown again
                ModuleRecipientsLinkListW window = (ModuleRecipientsLinkListW) owner;
                window.model.unlinkAt(value);
                window.onForeground();
                break;
            }
            case 17: {
                ModuleSourcesLinkListW window = (ModuleSourcesLinkListW) owner;
                window.model.unlinkAt(value);
                window.onForeground();
                break;
            }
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

    @Override
    public void onValue(double value) {
        switch (kind) {
            case 15: // the custom resolution's height field
                ((ResolutionElemW.CustomResolutionW) owner).height = value;
                break;
        }
    }
}
