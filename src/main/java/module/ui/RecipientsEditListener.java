/*
 * Handles the choice popup over a recipients link list. Picking an index creates a linked module
 * for that entry of newCandidates, and the action opens the list of new recipients. Both paths
 * close the popup afterwards.
 */
package module.ui;

import android.util.Pair;

import app.modules.ModuleController;

import miv.libshared.ui.w.common.SelectListW;
import miv.libshared.ui.w.module.ModuleRecipientsLinkListW;

import module.link.ModuleNewLink;
import module.proxy.ui.ProxyLinkCollector;
import util.timing.Action;
import util.timing.IntCallback;

public final class RecipientsEditListener implements Action, IntCallback {
    public final ModuleRecipientsLinkListW recipientsList;
    public final SelectListW selectList;

    public RecipientsEditListener(ModuleRecipientsLinkListW moduleRecipientsLinkListW, SelectListW finalPopup) {
        this.recipientsList = moduleRecipientsLinkListW;
        this.selectList = finalPopup;
    }

    @Override
    public void onInt(int i) {
        ModuleRecipientsLinkListW moduleRecipientsLinkListW = this.recipientsList;
        SelectListW selectListW = this.selectList;
        ProxyLinkCollector linkList = moduleRecipientsLinkListW.model;
        Pair newLink = linkList.newCandidates.get(i);
        ModuleController linker = new ModuleController(newLink.first);
        // The pair's second element must be a ModuleNewLink; it is handed to the controller before
        // createLinked runs.
        linker.setLink((ModuleNewLink) newLink.second);
        linker.createLinked();
        // Invalidated only after the linked module is created, so any recomputation sees it.
        linkList.invalidate();
        selectListW.dismiss();
    }

    @Override
    public void onAction() {
        ModuleRecipientsLinkListW moduleRecipientsLinkListW = this.recipientsList;
        SelectListW selectListW = this.selectList;
        moduleRecipientsLinkListW.showNewRecipients();
        selectListW.dismiss();
    }
}
