package video;

import android.util.Pair;
import android.util.Range;

import app.callbacks.DoubleConverter;
import app.menu.MenuBase;
import app.menu.RangeMenu;

import app.modules.ModuleInstance;
import app.modules.ModuleManager;
import app.modules.ModuleTools;
import app.ui.Window;
import util.timing.Action;

import java.util.LinkedList;

import miv.libshared.core.config.objects.ConfigHash;

/**
 * One callback class for several callers; kind selects what it does with owner and extra. As a
 * module visitor, kind 1 finds the first module of the type named by owner (into extra[0]), and
 * kind 2 lists every such module as (id, config) into extra. As an action, kind 7 is the yes of a
 * module's delete confirmation: the module (extra) and the modules linked to it are deleted and its
 * window (owner, a ModuleW) closes. As a number converter, kind 12 stores the upper bound entered
 * in a RangeMenu (owner), the lower kept from its range (extra).
 */
public class MultiCallback implements ModuleManager.ModuleVisitor, Action, DoubleConverter {
    public final Object owner;
    public final Object extra;
    public final int kind;

    public MultiCallback(Object owner, Object extra, int kind) {
        this.owner = owner;
        this.extra = extra;
        this.kind = kind;
    }

    @Override
    public boolean visit(ModuleInstance element) {
        if (!element.type.type.equals(owner))
            return true;
        switch (kind) {
            case 1:
                ((ModuleInstance[]) extra)[0] = element;
                return false;
            case 2:
                ((LinkedList<Pair<Long, ConfigHash>>) extra).add(new Pair<>(element.id, element.moduleConfig));
                return true;
        }
        return true;
    }

    @Override
    public void onAction() {
        switch (kind) {
            case 7:
                ModuleTools.deleteModule(((ModuleInstance) extra).id);
                ((Window) owner).dismiss();
                break;
        }
    }

    @Override
    public MenuBase convert(Double value) {
        switch (kind) {
            case 12: {
                RangeMenu menu = (RangeMenu) owner;
                // A null value (text that was no number) leaves the range as it is.
                if (value != null)
                    menu.config.put(menu.key, new Range<>((Double) ((Range) extra).getLower(), value));
                return menu;
            }
        }
        return null;
    }
}
