/*
 * Handles the choice popup over a recipients link list. Picking an index passes that candidate to
 * ModuleManager.addLink and invalidates the list, while the action switches to the
 * existing-recipients view. Both paths dismiss the popup.
 */
package module.ui;

import miv.libshared.ui.w.common.SelectListW;
import miv.libshared.ui.w.module.ModuleRecipientsLinkListW;

import app.modules.ModuleManager;
import module.proxy.ui.ProxyLinkCollector;
import util.timing.Action;
import util.timing.IntCallback;

public final class RecipientsRemoveListener implements Action, IntCallback {
    public final ModuleRecipientsLinkListW recipientsList;
    public final SelectListW selectList;

    public RecipientsRemoveListener(ModuleRecipientsLinkListW moduleRecipientsLinkListW, SelectListW finalPopup) {
        this.recipientsList = moduleRecipientsLinkListW;
        this.selectList = finalPopup;
    }

    @Override
    public void onInt(int i) {
        ModuleRecipientsLinkListW moduleRecipientsLinkListW = this.recipientsList;
        SelectListW selectListW = this.selectList;
        ProxyLinkCollector linkList = moduleRecipientsLinkListW.model;
        // The index refers to candidateModules, not newCandidates, so it must come from a list
        // built from that collection.
        ModuleManager.addLink(linkList.candidateModules.get(i));
        linkList.invalidate();
        selectListW.dismiss();
    }

    @Override
    public void onAction() {
        ModuleRecipientsLinkListW moduleRecipientsLinkListW = this.recipientsList;
        SelectListW selectListW = this.selectList;
        moduleRecipientsLinkListW.showExistingRecipients();
        selectListW.dismiss();
    }
}
