/*
 * Routes source link-list actions for one link set: kind 0 opens the source link list window, any
 * other kind invalidates the set, and the index callback unlinks the entry at that position.
 */
package module.ui;

import miv.libshared.ui.w.module.ModuleSourcesLinkListW;

import module.proxy.ui.LinksSet;
import util.timing.Action;
import util.timing.IntCallback;

public final class SourcesActionListener implements Action, IntCallback {
    public final int kind;
    public final LinksSet sourcesList;

    public SourcesActionListener(LinksSet linkList, int type) {
        this.kind = type;
        this.sourcesList = linkList;
    }

    @Override
    public void onAction() {
        switch (this.kind) {
            case 0: {
                LinksSet linkList = this.sourcesList;
                new ModuleSourcesLinkListW(linkList);
                break;
            }
            default: {
                this.sourcesList.invalidate();
                break;
            }
        }
    }

    @Override
    public void onInt(int i) {
        this.sourcesList.unlinkAt(i);
    }
}
