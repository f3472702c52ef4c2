/*
 * Serves two callbacks with one set of fields, whose meaning depends on which callback fires. As
 * an Action, parent is a ListSubWElemW and item one of its SubItems. A click runs the item's
 * handler, reports position to the list's listener, then instantiates the item's window class if
 * one is set. As a BoolChangeListener, parent is a ModuleInstance and item a Window.
 */
package ui.listener;

import app.modules.ModuleController;

import app.diagnostics.AppLog;

import app.module.ModuleKind;

import app.modules.ModuleInstance;
import app.modules.ModuleManager;
import app.modules.ModuleTools;

import app.ui.Window;

import module.link.ModuleNewLink;
import module.link.PortKind;

import miv.libshared.ui.w.impl.elemw.ListSubWElemW;

import util.timing.Action;
import util.timing.BoolChangeListener;

public final class ItemClickListener implements Action,
        BoolChangeListener {

    public final int position;
    public final Object item;
    public final Object parent;

    public ItemClickListener(Object parent, Object item, int position) {
        this.parent   = parent;
        this.item     = item;
        this.position = position;
    }

    @Override
    public void onAction() {
        ListSubWElemW parent = (ListSubWElemW) this.parent;
        ListSubWElemW.SubItem item = (ListSubWElemW.SubItem) this.item;
        int position = this.position;
        if (item.clickHandler != null) {
            item.clickHandler.onAction();
        }
        if (parent.listener != null) {
            parent.listener.onInt(position);
        }
        // A failing newInstance, including a constructor that throws, is logged with the list's
        // tag and not rethrown.
        if (item.windowClass != null) {
            try {
                item.windowClass.newInstance();
            } catch (Exception exception) {
                AppLog.log("ERROR", parent.getLogTag(), "item.wClass.newInstance", exception);
            }
        }
    }

    // closes an existing "Click" starter, or creates one and links it to the module
    @Override
    public void onChanged(boolean checked) {
        ModuleInstance parent = (ModuleInstance) this.parent;
        Window item = (Window) this.item;
        int position = this.position;
        ModuleKind kind = ModuleKind.Starter;
        ModuleInstance s = parent.controller.findLinked("Click", false, kind);
        // The checked argument is ignored; whether a linked starter already exists decides what
        // the toggle does.
        if (s != null) {
            ModuleManager.closeModule(s.id, item.simpleName);
            return;
        }
        Long id = parent.id;
        ModuleInstance starter = new ModuleController(kind).create();
        if (starter != null) {
            // Links the new starter's Click port into the parent's Start input, since inName comes
            // from PortKind.Start's name; addLink's result is not checked.
            ModuleManager.addLink(new ModuleNewLink(id, starter.id, "Click", PortKind.Start));
            ModuleTools.setResourceName(starter.moduleConfig, position);
        }
    }
}
