package module.proxy.ui;

import android.util.Pair;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;

import app.modules.ActionDispatcher;
import app.modules.ModuleInstance;
import app.modules.ModuleManager;
import app.modules.ModuleType;
import app.schema.LinkColumn;
import module.link.ModuleNewLink;

import miv.libshared.core.config.objects.ConfigHash;

/**
 * Model of a module's recipients window (ModuleRecipientsLinkListW): the in-links the other modules
 * have from the module, and the candidates to connect it to: existing modules with a free in link
 * that matches one of its out links, and the module types to create for it. Each label list runs
 * parallel by index to the list it labels.
 */
public class ProxyLinkCollector {
    public final ModuleLinkIndex owner = new ModuleLinkIndex();
    public final ModuleInstance module;
    public final ArrayList<Pair<String, String>> unlinkedLabels = new ArrayList<>();
    public final ArrayList<ModuleNewLink> candidateModules = new ArrayList<>();
    /** (type name, link from the module to a new module of that type). */
    public final ArrayList<Pair<String, ModuleNewLink>> newCandidates = new ArrayList<>();
    public final ArrayList<Pair<String, String>> newLabels = new ArrayList<>();
    /** The links shown, as (recipient id, link), and their labels; null once invalidated. */
    LinkedList<Pair<Long, ConfigHash>> links;
    final ArrayList<Pair<String, String>> labels = new ArrayList<>();

    public ProxyLinkCollector(ModuleInstance module) {
        this.module = module;
    }

    public List<Pair<String, String>> getLinks() {
        if (links == null) {
            links = owner.collectLinks(module.id, new HashSet<String>(), Boolean.FALSE);
            labels.clear();
            for (Pair<Long, ConfigHash> link : links) {
                labels.add(ModuleLinkIndex.makeLabel(owner.labelFor(ModuleManager.getModule(link.first)),
                        link.second.getStr(LinkColumn.ex), link.second.getStr(LinkColumn.in), null));
            }
        }
        return labels;
    }

    /** Fills the candidate lists again; true when there is one to connect. */
    public boolean scanCandidates() {
        unlinkedLabels.clear();
        candidateModules.clear();
        newCandidates.clear();
        newLabels.clear();
        // the existing modules that match, and the single-instance types that have their module
        HashSet<String> singles = new HashSet<>();
        ModuleManager.forEachModule(new ActionDispatcher(this, singles)::matches);
        for (ModuleType type : owner.types.values()) {
            if (singles.contains(type.type))
                continue;
            ModuleLinkIndex.match(type.getTitle(), module.type.outgoingLinks, type.startLinks,
                    (outLink, inLink, label) -> {
                        newLabels.add(label);
                        newCandidates.add(new Pair<>(type.type, new ModuleNewLink(module.id, outLink.name, inLink.name)));
                    });
        }
        return !candidateModules.isEmpty() || !newCandidates.isEmpty();
    }

    /** The links are collected again when next asked for. */
    public void invalidate() {
        links = null;
    }

    /** Removes the link shown at index i. */
    public void unlinkAt(int i) {
        Pair<Long, ConfigHash> link = links.get(i);
        ModuleManager.removeLink(link.first, link.second);
        invalidate();
    }

    /** Connects the existing module at index i of the candidates. */
    public void select(int i) {
        ModuleManager.addLink(candidateModules.get(i));
        invalidate();
    }
}
