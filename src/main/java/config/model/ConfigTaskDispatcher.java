package config.model;

import util.timing.Action;
import util.timing.DoubleCallback;

import miv.libshared.ui.w.impl.elemw.custom.ResolutionElemW;

/**
 * One callback class for several callers: kind selects what it does with its owner.
 */
public class ConfigTaskDispatcher implements Action, DoubleCallback {
    public final Object owner;
    public final int kind;

    public ConfigTaskDispatcher(Object owner, int kind) {
        this.owner = owner;
        this.kind = kind;
    }

    @Override
    public void onAction() {
        switch (kind) {
        }
    }

    @Override
    public void onValue(double value) {
        switch (kind) {
            case 8: // the custom resolution's width field
                ((ResolutionElemW.CustomResolutionW) owner).width = value;
                break;
        }
    }
}
