package app.modules;

import app.schema.LinkColumn;
import app.schema.ModelColumn;

import java.util.HashSet;
import java.util.Set;

import miv.libshared.core.config.objects.ConfigHash;

/**
 * The links between modules, read from their in-links: the modules linked to a module are its
 * recipients, those with an in-link from it.
 */
public class ModuleLinkRegistry {

    public static Set<Long> getLinkedModules(Long id) {
        HashSet<Long> linked = new HashSet<>();
        for (ModuleInstance module : ModuleManager.modules.values()) {
            for (ConfigHash link : module.moduleConfig.getArray(ModelColumn.inLinks, ConfigHash.class)) {
                if (id.equals(link.getLong(LinkColumn.id)))
                    linked.add(module.id);
            }
        }
        return linked;
    }
}
