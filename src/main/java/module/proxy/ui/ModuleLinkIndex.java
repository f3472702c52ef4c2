package module.proxy.ui;

import android.util.Pair;

import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import app.diagnostics.Strings;
import app.modules.ModuleInstance;
import app.modules.ModuleManager;
import app.modules.ModuleTools;
import app.modules.ModuleType;
import app.modules.ModuleTypeRegistry;
import app.schema.LinkColumn;
import app.schema.ModelColumn;
import module.link.ModuleLinkParams;

import miv.libshared.core.config.objects.ConfigHash;

/**
 * Labels of the modules and of the links between them, for the module lists and the link windows,
 * and the matching of out links with in links.
 */
public class ModuleLinkIndex {

    /** Told of each out link that matches an in link, with the label of the pair. */
    public interface MatchListener {
        void onMatch(ModuleLinkParams outLink, ModuleLinkParams inLink, Pair<String, String> msg);
    }

    /** The module types known to the index, by name. */
    public final Map<String, ModuleType> types = ModuleTypeRegistry.moduleTypes;

    /** The module's name as the lists show it. */
    public String labelFor(ModuleInstance module) {
        return ModuleTools.getName(module.moduleConfig, module.type, false);
    }

    /**
     * The links of module id, each as (the module at its other end, the link): its in-links (in
     * true), or the in-links the other modules have from it (in false). keys gets "other end's id -
     * in name" of each.
     */
    public LinkedList<Pair<Long, ConfigHash>> collectLinks(Long id, HashSet<String> keys, Boolean in) {
        LinkedList<Pair<Long, ConfigHash>> links = new LinkedList<>();
        for (ModuleInstance module : ModuleManager.modules.values()) {
            for (ConfigHash link : module.moduleConfig.getArray(ModelColumn.inLinks, ConfigHash.class)) {
                Long source = link.getLong(LinkColumn.id);
                if (in ? id.equals(module.id) : id.equals(source)) {
                    Long other = in ? source : module.id;
                    keys.add(other + " - " + link.getStr(LinkColumn.in));
                    links.add(new Pair<>(other, link));
                }
            }
        }
        return links;
    }

    /**
     * The receiver's in links with room for one more link under their maxCount (0 means no limit),
     * less those that have a link from sender already (none when sender is null).
     */
    public static LinkedList<ModuleLinkParams> freeInLinks(ModuleInstance receiver, Long sender) {
        LinkedList<ModuleLinkParams> free = new LinkedList<>();
        for (ModuleLinkParams inLink : receiver.type.startLinks) {
            int count = 0;
            boolean linked = false;
            for (ConfigHash link : receiver.moduleConfig.getArray(ModelColumn.inLinks, ConfigHash.class)) {
                if (Strings.looseEquals(inLink.name, link.getStr(LinkColumn.in))) {
                    count++;
                    linked |= sender != null && sender.equals(link.getLong(LinkColumn.id));
                }
            }
            if (!linked && count < (inLink.maxCount == 0 ? Integer.MAX_VALUE : inLink.maxCount))
                free.add(inLink);
        }
        return free;
    }

    /** Tells the listener of each out link that matches an in link, labelled with name. */
    public static void match(String name, List<ModuleLinkParams> outLinks, List<ModuleLinkParams> inLinks,
                             MatchListener listener) {
        for (ModuleLinkParams outLink : outLinks) {
            for (ModuleLinkParams inLink : inLinks) {
                if (inLink.matches(outLink))
                    listener.onMatch(outLink, inLink, makeLabel(name, outLink.name, inLink.name, inLink));
            }
        }
    }

    /** The label of a link with the module named name: (name, "out name → in name"). */
    public static Pair<String, String> makeLabel(String name, String exName, String inName, ModuleLinkParams link) {
        return new Pair<>(name, exName + " \u2192 " + inName);
    }
}
