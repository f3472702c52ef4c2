/*
 * Start-link descriptors enter through createStartLink or addLink, which reject a name already
 * present and give maxCount a default. matchName, findFirstLink and hasStartLink search the lists,
 * with fromStart choosing startLinks over outgoingLinks. toString prints the type plus whichever
 * flags are set, and getTitle resolves titleId through App.
 */
package app.modules;

import app.core.App;
import app.diagnostics.Strings;
import module.link.LinkKind;
import module.link.ModuleLinkParams;
import module.link.PortKind;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

/**
 * Describes a kind of module: handler class, config schema, behaviour flags, and its start and
 * outgoing link lists.
 */
public class ModuleType {
    public final Class<? extends ModuleLinkHandler> moduleClass;
    public String type;
    public final Class<? extends Enum<?>> configSchema;
    public int titleId;
    public boolean singleInstance;
    public boolean manualStartOnly;
    public boolean unremovableByUser;
    public boolean autoStartByInLink;
    public boolean disableAutostartSub;

    public final List<ModuleLinkParams> outgoingLinks = Collections.synchronizedList(new LinkedList<>());
    public final List<ModuleLinkParams> startLinks = Collections.synchronizedList(new LinkedList<>());

    public Class<? extends Enum<?>> statusEnum;
    public Class<? extends ModuleInstance> instanceClass;
    /** The source process a video source module starts (DeviceCamera for the camera). */
    public Class<?> processClass;

    public ModuleType(Class<? extends ModuleLinkHandler> moduleClass,
                      Class<? extends Enum<?>> configSchema) {
        this.moduleClass = moduleClass;
        this.configSchema = configSchema;
    }

    public void bindController(ModuleController controller) {
    }

    /**
     * Throws on the first link whose name loosely equals link0's; an empty list always passes.
     */
    public static void checkNameUnique(List<ModuleLinkParams> links, ModuleLinkParams link0) {
        for (ModuleLinkParams link : links) {
            if (Strings.looseEquals(link.name, link0.name))
                throw new RuntimeException("checkForExistsName " + link0.name);
        }
    }

    public ModuleLinkParams createStartLink() {
        final ModuleLinkParams o = new ModuleLinkParams(PortKind.Start, LinkKind.Signal);
        // The new Start/Signal descriptor goes through addLink, so it is checked against existing
        // names like any other.
        addLink(o);
        return o;
    }

    public void addLink(ModuleLinkParams link0) {
        checkNameUnique(startLinks, link0);
        // Example: a link named Out with maxCount 0 gets 1, while one named Start keeps 0; nonzero
        // values are left alone.
        if (link0.maxCount == 0 && !Strings.looseEquals(link0.name, "Start"))
            link0.maxCount = 1;
        startLinks.add(link0);
    }

    /**
     * Returns link0's own name, not the stored link's, as soon as any link in the chosen list
     * matches it; returns null when none does.
     */
    public String matchName(ModuleLinkParams link0, boolean fromStart) {
        List<ModuleLinkParams> list = fromStart ? startLinks : outgoingLinks;
        for (ModuleLinkParams link : list) {
            if (link.matches(link0)) {
                return link0.name;
            }
        }
        return null;
    }

    /**
     * Compares each link's name, or its type when byName is false, with key.toString(), and
     * returns the first match in list order or null.
     */
    public ModuleLinkParams findFirstLink(Object key, boolean fromStart, boolean byName) {
        LinkedList<ModuleLinkParams> vars = new LinkedList<>();
        List<ModuleLinkParams> source = fromStart ? startLinks : outgoingLinks;

        for (ModuleLinkParams v : source) {
            String val = byName ? v.name : v.type;
            if (val.equals(key.toString()))
                vars.add(v);
        }
        return vars.isEmpty() ? null : vars.getFirst();
    }

    @Override
    public String toString() {
        // Only true flags are printed: a single-instance type Camera gives type='Camera',
        // singleInstance=true.
        return  "type='" + type + '\'' +
                (singleInstance ? ", singleInstance=" + singleInstance : "") +
                (manualStartOnly ? ", manualStartOnly=" + manualStartOnly : "") +
                (unremovableByUser ? ", unremovableByUser=" + unremovableByUser : "") +
                (autoStartByInLink ? ", autoStartByInLink=" + autoStartByInLink : "") +
                (disableAutostartSub ? ", disableAutostartSub=" + disableAutostartSub : "");
    }

    public  boolean hasStartLink() {
        for (ModuleLinkParams link : startLinks)
            if (Strings.looseEquals(link.name, "Start"))
                return true;
        return false;
    }

    public String getTitle() {
        return App.getStringById(titleId);
    }
}
