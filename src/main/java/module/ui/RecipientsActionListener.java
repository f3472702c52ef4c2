/*
 * Routes recipient link-list actions for one link collector: kind 0 opens the recipient link list
 * window, any other kind invalidates the collector, and the index callback unlinks the entry at
 * that position.
 */
package module.ui;

import miv.libshared.ui.w.module.ModuleRecipientsLinkListW;

import module.proxy.ui.ProxyLinkCollector;
import util.timing.Action;
import util.timing.IntCallback;

public final class RecipientsActionListener implements Action, IntCallback {
    public final int kind;
    public final ProxyLinkCollector recipientsList;

    public RecipientsActionListener(ProxyLinkCollector moduleLinkPresenter, int type) {
        this.kind = type;
        this.recipientsList = moduleLinkPresenter;
    }

    @Override
    public void onAction() {
        switch (this.kind) {
            case 0: {
                ProxyLinkCollector moduleLinkPresenter = this.recipientsList;
                new ModuleRecipientsLinkListW(moduleLinkPresenter);
                break;
            }
            default: {
                this.recipientsList.invalidate();
                break;
            }
        }
    }

    @Override
    public void onInt(int i) {
        this.recipientsList.unlinkAt(i);
    }
}
