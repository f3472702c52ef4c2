package app.thread;

import miv.libshared.ui.w.module.ModuleRecipientsLinkListW;
import miv.libshared.ui.w.module.ModuleSourcesLinkListW;
import results.Result;
import util.timing.Action;
import util.timing.IntCallback;
import util.timing.ResultCallback;

import app.ui2.Window;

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
            case 19: // the create window closed: the modules list (ModulesListW) shows the new module
                ((Window) owner).refresh();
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
        }
    }
}
