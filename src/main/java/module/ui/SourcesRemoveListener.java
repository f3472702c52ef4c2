/*
 * Handles the choice popup over a sources link list. Picking an index passes that candidate entry
 * to ModuleManager.addLink and invalidates the set, while the action opens the new-sources view.
 * Both paths dismiss the popup.
 */
package module.ui;

import miv.libshared.ui.w.common.SelectListW;
import miv.libshared.ui.w.module.ModuleSourcesLinkListW;

import app.modules.ModuleManager;
import module.proxy.ui.LinksSet;
import util.timing.Action;
import util.timing.IntCallback;

public final class SourcesRemoveListener implements Action, IntCallback {
    public final ModuleSourcesLinkListW sourcesList;
    public final SelectListW selectList;

    public SourcesRemoveListener(ModuleSourcesLinkListW moduleSourcesLinkListW, SelectListW finalPopup) {
        this.sourcesList = moduleSourcesLinkListW;
        this.selectList = finalPopup;
    }

    @Override
    public void onInt(int i) {
        ModuleSourcesLinkListW moduleSourcesLinkListW = this.sourcesList;
        SelectListW selectListW = this.selectList;
        LinksSet linkList = moduleSourcesLinkListW.model;
        // Invalidation follows addLink, so a recomputed list includes the new link.
        ModuleManager.addLink(linkList.candidateModules.get(i));
        linkList.invalidate();
        selectListW.dismiss();
    }

    @Override
    public void onAction() {
        ModuleSourcesLinkListW moduleSourcesLinkListW = this.sourcesList;
        SelectListW selectListW = this.selectList;
        moduleSourcesLinkListW.showNewSources();
        selectListW.dismiss();
    }
}
