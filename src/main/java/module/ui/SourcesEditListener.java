/*
 * Handles the choice popup over a sources link list. Picking an index creates a new module from
 * that candidate and links it, and the action shows the existing sources. Both paths close the
 * popup.
 */
package module.ui;

import android.util.Pair;

import app.modules.ModuleController;

import miv.libshared.ui.w.common.SelectListW;
import miv.libshared.ui.w.module.ModuleSourcesLinkListW;

import app.modules.ModuleManager;
import module.link.ModuleNewLink;
import module.proxy.ui.LinksSet;
import util.timing.Action;
import util.timing.IntCallback;

public final class SourcesEditListener implements Action, IntCallback {
    public final ModuleSourcesLinkListW sourcesList;
    public final SelectListW selectList;

    public SourcesEditListener(ModuleSourcesLinkListW moduleSourcesLinkListW, SelectListW finalPopup) {
        this.sourcesList = moduleSourcesLinkListW;
        this.selectList = finalPopup;
    }

    @Override
    public void onInt(int i) {
        ModuleSourcesLinkListW moduleSourcesLinkListW = this.sourcesList;
        SelectListW selectListW = this.selectList;
        LinksSet linkList = moduleSourcesLinkListW.model;
        Pair moduleNewLinkPair = linkList.newCandidates.get(i);
        ModuleNewLink moduleNewLink = (ModuleNewLink) moduleNewLinkPair.second;
        // The new module's id is written into the link before addLink is called, so the link
        // passed on already names the created module.
        moduleNewLink.linkingModuleId = new ModuleController(moduleNewLinkPair.first).createLinked().id;
        ModuleManager.addLink(moduleNewLink);
        linkList.invalidate();
        selectListW.dismiss();
    }

    @Override
    public void onAction() {
        ModuleSourcesLinkListW moduleSourcesLinkListW = this.sourcesList;
        SelectListW selectListW = this.selectList;
        moduleSourcesLinkListW.showExistingSources();
        selectListW.dismiss();
    }
}
