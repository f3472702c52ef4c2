package module.proxy.ui;

import android.util.Pair;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;

import app.modules.ActionDispatcher;
import app.modules.ModuleInstance;
import app.modules.ModuleManager;
import app.modules.ModuleTools;
import app.modules.ModuleType;
import app.schema.LinkColumn;
import module.link.ModuleLinkParams;
import module.link.ModuleNewLink;

import miv.libshared.core.config.objects.ConfigHash;

/**
 * Model of a module's sources window (ModuleSourcesLinkListW): the module's in-links, and the
 * candidates to connect to it: existing modules with an out link that matches one of its free in
 * links, and the module types to create for it. Each label list runs parallel by index to the list
 * it labels.
 */
public class LinksSet {
    public final ModuleLinkIndex owner = new ModuleLinkIndex();
    public final ModuleInstance module;
    public final ArrayList<Pair<String, String>> unlinkedSources = new ArrayList<>();
    public final ArrayList<ModuleNewLink> candidateModules = new ArrayList<>();
    /** (type name, link from a new module of that type to the module). */
    public final ArrayList<Pair<String, ModuleNewLink>> newCandidates = new ArrayList<>();
    public final ArrayList<Pair<String, String>> newSources = new ArrayList<>();
    /** The links shown, as (source id, link), and their labels; null once invalidated. */
    LinkedList<Pair<Long, ConfigHash>> links;
    final ArrayList<Pair<String, String>> labels = new ArrayList<>();

    public LinksSet(ModuleInstance module) {
        this.module = module;
    }

    public List<Pair<String, String>> getLinks() {
        if (links == null) {
            links = owner.collectLinks(module.id, new HashSet<String>(), Boolean.TRUE);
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
        unlinkedSources.clear();
        candidateModules.clear();
        newCandidates.clear();
        newSources.clear();
        for (ModuleInstance source : ModuleManager.modules.values()) {
            ModuleLinkIndex.match(owner.labelFor(source), source.type.outgoingLinks,
                    ModuleLinkIndex.freeInLinks(module, source.id), (outLink, inLink, label) -> {
                        unlinkedSources.add(label);
                        candidateModules.add(new ModuleNewLink(module.id, source.id, outLink.name, inLink.name));
                    });
        }
        LinkedList<ModuleLinkParams> free = ModuleLinkIndex.freeInLinks(module, null);
        for (ModuleType type : owner.types.values()) {
            // a single-instance type that has its module already is not offered
            if (type.singleInstance && ModuleTools.findByType(type.type) != null)
                continue;
            ModuleLinkIndex.match(type.getTitle(), type.outgoingLinks, free, new ActionDispatcher(this, type, 4));
        }
        return !candidateModules.isEmpty() || !newCandidates.isEmpty();
    }

    /** The links are collected again when next asked for. */
    public void invalidate() {
        links = null;
    }

    /** Removes the link shown at index i. */
    public void unlinkAt(int i) {
        ModuleManager.removeLink(module.id, links.get(i).second);
        invalidate();
    }

    /** Connects the existing module at index i of the candidates. */
    public void select(int i) {
        ModuleManager.addLink(candidateModules.get(i));
        invalidate();
    }
}
