package config.model;

import miv.libshared.ui.w.common.SelectListW;
import miv.libshared.ui.w.module.ModuleRecipientsLinkListW;
import miv.libshared.ui.w.module.ModuleSourcesLinkListW;
import miv.telegbot.R;
import module.ui.RecipientsEditListener;
import module.ui.RecipientsRemoveListener;
import module.ui.SourcesEditListener;
import module.ui.SourcesRemoveListener;
import camera.CameraOrientation;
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
            case 1: // shortly after a camera's orientation is made: the sensor, unless an activity shows
                CameraOrientation.start((CameraOrientation) owner);
                break;
            case 9: {
                // Connect on a recipients list: a picker of the ways to connect that have candidates
                ModuleRecipientsLinkListW window = (ModuleRecipientsLinkListW) owner;
                SelectListW picker = new SelectListW();
                picker.setTitle(R.string.connect);
                if (!window.model.candidateModules.isEmpty())
                    picker.getSubList().addItem(R.string.connect_existing_module, new RecipientsRemoveListener(window, picker));
                if (!window.model.newCandidates.isEmpty())
                    picker.getSubList().addItem(R.string.connect_new_module, new RecipientsEditListener(window, picker));
                picker.setupLayout();
                break;
            }
            case 10: {
                // the same on a sources list, whose listeners show the other picker
                ModuleSourcesLinkListW window = (ModuleSourcesLinkListW) owner;
                SelectListW picker = new SelectListW();
                picker.setTitle(R.string.connect);
                if (!window.model.candidateModules.isEmpty())
                    picker.getSubList().addItem(R.string.connect_existing_module, new SourcesEditListener(window, picker));
                if (!window.model.newCandidates.isEmpty())
                    picker.getSubList().addItem(R.string.connect_new_module, new SourcesRemoveListener(window, picker));
                picker.setupLayout();
                break;
            }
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
