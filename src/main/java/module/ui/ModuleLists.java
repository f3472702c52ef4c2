/*
 * Builds the lists that module screens show. getModuleNamesAndIds returns two parallel lists,
 * titles and type ids at matching indexes, for the types still offered for creation.
 * getFilteredModules applies the filter chosen in preferences to each module through an
 * OptionHandler visitor of kind 1 and returns label and module pairs sorted by label.
 */
package module.ui;

import android.util.Pair;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;

import app.config.KeyOrderComparator;
import app.config.SortComparator;
import app.core.App;
import app.core.SortOptions;
import app.diagnostics.Prefs;
import app.modules.ModuleInstance;
import app.modules.ModuleManager;
import app.modules.ModuleTools;
import app.modules.ModuleType;
import app.modules.ModuleTypeRegistry;
import module.proxy.ui.ModuleLinkIndex;
import util.timing.ModuleFilter;

public class ModuleLists {
    public static Pair<ArrayList<String>, ArrayList<String>> getModuleNamesAndIds() {
        ArrayList<ModuleType> types = new ArrayList<>(ModuleTypeRegistry.moduleTypes.values());
        // Sorted before filtering, so both returned lists keep the name order.
        Collections.sort(types, KeyOrderComparator.NAME_KEY);
        ArrayList<String> allModuleNames = new ArrayList<>();
        ArrayList<String> allModuleNameIds = new ArrayList<>();
        for (ModuleType type : types) {
            // a single-instance type that already has a module is not offered again
            if (type.singleInstance && !ModuleTools.listByType(type.type).isEmpty()) {
                continue;
            }
            // Types whose id SortOptions reports as a label are skipped as well.
            if (SortOptions.containsLabel(type.type)) {
                continue;
            }
            allModuleNames.add(App.getStringById(type.titleId));
            allModuleNameIds.add(type.type);
        }
        return new Pair<>(allModuleNames, allModuleNameIds);
    }

    public static ArrayList<Pair<String, ModuleInstance>> getFilteredModules() {
        // filtered modules
        ModuleLinkIndex index = new ModuleLinkIndex();
        ArrayList<Pair<String, ModuleInstance>> filtered = new ArrayList<>();
        {
            SortOptions.ensureInitialized();
            LinkedList<ModuleFilter> filters = new LinkedList<>();
            //noinspection unchecked
            LinkedList<Pair<String, ModuleFilter>> options = SortOptions.options;
            // Filters are copied while holding the options list's monitor, so the lookup below
            // works on a private copy.
            synchronized (options) {
                for (Pair<String, ModuleFilter> pair : options) {
                    filters.add(pair.second);
                }
            }

            // The stored index picks a position in that copy and must be less than the number of
            // options, since get throws otherwise; 0 is used when nothing is stored.
            ModuleFilter filter = filters.get(Prefs.preferences.getInt("UI_MODULES_FILTER", 0));
            // iterate all modules and find labels
            ModuleManager.forEachModule(new OptionHandler(filter, filtered, index, 1));
            // sort the resulting list
            Collections.sort(filtered, SortComparator.PAIR_FIRST);
        }
        return filtered;
    }
}
