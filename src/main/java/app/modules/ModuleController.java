package app.modules;

import app.diagnostics.Strings;
import app.module.ModuleKind;
import app.schema.LinkColumn;
import app.schema.ModelColumn;
import module.link.ModuleNewLink;

import java.util.LinkedList;

import miv.libshared.core.config.objects.ConfigHash;

/**
 * The project's module creator and controller. Made with a type (or kind) name it creates a module
 * of that type; made with a ModuleInstance (its controller) it finds the modules linked to it.
 */
public class ModuleController {
    public final ModuleInstance module;
    public final String type;
    public ModuleNewLink link;

    public ModuleController(Object typeOrModule) {
        module = typeOrModule instanceof ModuleInstance ? (ModuleInstance) typeOrModule : null;
        type = module == null ? typeOrModule.toString() : null;
    }

    /** Creates a module of the type; null when it can't be made. */
    public ModuleInstance create() {
        return ModuleManager.createModule(type);
    }

    /** Sets the link that createLinked() adds for the module it creates. */
    public void setLink(ModuleNewLink link) {
        this.link = link;
    }

    /**
     * Creates a module of the type and adds the link set by setLink(), the new module taking the
     * side the link leaves open: the receiving one when its id is -1, else the linking one.
     */
    public ModuleInstance createLinked() {
        ModuleInstance created = create();
        if (created != null && link != null) {
            if (link.moduleId == -1L)
                link.moduleId = created.id;
            else
                link.linkingModuleId = created.id;
            ModuleManager.addLink(link);
        }
        return created;
    }

    /**
     * The first module of the kind linked to this one through a link whose in end (in true) or ex
     * end (in false) is named name; null when there is none.
     */
    public ModuleInstance findLinked(String name, boolean in, ModuleKind kind) {
        for (ConfigHash link : linksNamed(module.moduleConfig, name, in)) {
            ModuleInstance linked = ModuleManager.getModule(link.getLong(LinkColumn.id));
            if (linked != null && Strings.looseEquals(linked.type.type, kind))
                return linked;
        }
        return null;
    }

    /**
     * The module's in-links whose in end (in true) or ex end (in false) is named name, such as its
     * start links (PortKind.Start, true).
     */
    public static LinkedList<ConfigHash> linksNamed(ConfigHash moduleHash, Object name, boolean in) {
        LinkedList<ConfigHash> list = new LinkedList<>();
        for (ConfigHash link : moduleHash.getArray(ModelColumn.inLinks, ConfigHash.class)) {
            if (Strings.looseEquals(link.getStr(in ? LinkColumn.in : LinkColumn.ex), name))
                list.add(link);
        }
        return list;
    }
}
