package app.modules;

import android.util.Pair;


import app.config.ConfigPref;
import app.config.value.HashValue;
import app.config.value.Value;
import app.configmsg.ChangeValueConfigMsg;
import app.diagnostics.AppLog;
import app.diagnostics.PrefKey;
import app.diagnostics.Strings;
import app.linkmsg.ModuleDataMsg;
import app.module.ModuleKind;
import app.process.ProcessLauncher;
import app.process.ProcessRef;
import app.schema.LinkColumn;
import app.schema.ModelColumn;
import commands.ModuleCommands;
import config.access.ConfigGetter;
import config.model.ConfigArray;
import module.launch.ModuleStarter;
import module.link.ModuleLinkParams;
import module.link.ModuleNewLink;
import module.link.PortKind;

import java.util.HashSet;
import java.util.concurrent.ConcurrentSkipListMap;

import miv.libshared.core.config.objects.ConfigHash;

/**
 * The app's modules: their saved configs (the MODULES preference, by id), their instances, and
 * creating, linking, starting and closing them.
 */
public class ModuleManager {
    public static final String TAG = "ModuleManager";

    /** Schema of the MODULES preference: the module configs by id. */
    public enum Schema implements ConfigGetter {
        modules(new HashValue(ModelColumn.class, true));

        public final Value value;

        Schema(Value value) {
            this.value = value;
        }

        @Override
        public Value getValue() {
            return value;
        }
    }

    /** Visits modules; returning false stops the walk. */
    public interface ModuleVisitor {
        boolean visit(ModuleInstance element);
    }

    public interface ModuleFilter extends util.timing.ModuleFilter {
    }

    public static ConfigPref pref;
    public static ConfigHash modulesConfig;
    public static final ConcurrentSkipListMap<Long, ModuleInstance> modules = new ConcurrentSkipListMap<>();

    /**
     * Reads the saved modules: each whose type is registered becomes a ModuleInstance, and its start
     * links are registered. Makes the System module when there is none.
     */
    public static void init() {
        modules.clear();
        synchronized (ModuleStartService.moduleStarts) {
            ModuleStartService.moduleStarts.clear();
        }
        pref = new ConfigPref(PrefKey.MODULES, Schema.class);
        modulesConfig = pref.config.getHash(Schema.modules);
        for (Object key : modulesConfig.keySetNoModel()) {
            Object config = modulesConfig.get(key);
            ModuleType type = config instanceof ModuleConfig
                    ? ModuleTypeRegistry.moduleTypes.get(((ModuleConfig) config).getStr(ModelColumn.type)) : null;
            // A module of an unknown type stays saved but gets no instance.
            if (type == null) {
                AppLog.warn(TAG, "init unknown module " + key);
                continue;
            }
            addInstance(Long.valueOf(key.toString()), (ModuleConfig) config, type);
        }
        for (ModuleInstance module : modules.values())
            ModuleStartService.checkToAddStartedModule(module.id, module.moduleConfig);
        if (ModuleTools.findByType(app.module.ModuleType.System) == null)
            createModule(app.module.ModuleType.System);
    }

    /** Starts the modules that the app's launch starts. */
    public static void startLaunched() {
        for (ModuleInstance module : modules.values()) {
            if (isLaunched(module))
                startModule(new ModuleStarter(module));
        }
    }

    /** True for a module that the app's launch starts: it has an "AppLaunch" start link. */
    public static boolean isLaunched(ModuleInstance module) {
        for (ConfigHash link : ModuleController.linksNamed(module.moduleConfig, PortKind.Start, true)) {
            if (Strings.looseEquals(link.getStr(LinkColumn.ex), "AppLaunch"))
                return true;
        }
        return false;
    }

    public static ModuleInstance addInstance(Long id, ModuleConfig config, ModuleType type) {
        ModuleInstance module;
        try {
            module = type.instanceClass != null ? type.instanceClass.newInstance() : new ModuleInstance();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
        module.id = id;
        module.type = type;
        module.moduleConfig = config;
        config.module = module;
        module.controller = new ModuleController(module);
        type.bindController(module.controller);
        modules.put(id, module);
        module.onCreate();
        return module;
    }

    /**
     * Creates and saves a module of the named type, with the next free id and, for its default
     * name, the lowest number its type's modules don't use. Null for an unknown type, or for a
     * single-instance type that already has its module.
     */
    public static ModuleInstance createModule(Object typeName) {
        String name = typeName.toString();
        ModuleType type = ModuleTypeRegistry.moduleTypes.get(name);
        if (type == null) {
            AppLog.error(TAG, "createModule unknown type " + name, null);
            return null;
        }
        synchronized (modules) {
            if (type.singleInstance && ModuleTools.findByType(name) != null) {
                AppLog.warn(TAG, "createModule single instance " + name);
                return null;
            }
            long id = 1;
            for (Object key : modulesConfig.keySetNoModel())
                id = Math.max(id, Long.parseLong(key.toString()) + 1);
            HashSet<Integer> used = new HashSet<>();
            for (Pair<Long, ConfigHash> module : ModuleTools.listByType(name))
                used.add(module.second.getInt(ModelColumn.nameNum));
            int num = 0;
            while (used.contains(num))
                num++;
            ModuleConfig config = new ModuleConfig(ModelColumn.class, modulesConfig.getMessager(), false);
            config.put(ModelColumn.type, name);
            config.put(ModelColumn.nameNum, num);
            ModuleInstance module = addInstance(id, config, type);
            modulesConfig.put(id, config);
            return module;
        }
    }

    public static ModuleInstance getModule(Long id) {
        return modules.get(id);
    }

    public static ConfigHash getModuleConfig(Long id) {
        return modulesConfig.getHash(id);
    }

    public static void forEachModule(ModuleVisitor visitor) {
        for (ModuleInstance module : modules.values()) {
            if (!visitor.visit(module))
                return;
        }
    }

    /**
     * Starts the module's process, bound to its ModuleInstance (or finds it running), after checking
     * the required params. With autoStart the module is then triggered through its start link.
     * Null when the module is unknown or can't be started; the reason is logged.
     */
    public static Pair<ProcessRef, ModuleInstance> startModule(ModuleStarter starter) {
        try {
            ModuleInstance module = starter.module != null ? starter.module : modules.get(starter.moduleId);
            if (module == null) {
                AppLog.warn(TAG, "startModule no module " + starter.moduleId);
                return null;
            }
            starter.checkRequired(module.type.configSchema, module.id);
            module.startRequest = starter;
            ProcessRef ref = module.createRequest().start();
            ModuleLinkParams start = module.type.findFirstLink(PortKind.Start, true, true);
            if (starter.autoStart && start != null)
                ref.sendMessage(new ModuleDataMsg(1, start), null, true);
            // A Starter's start is its click: the modules linked to its "Click" start with its params.
            else if (starter.autoStart && Strings.looseEquals(module.type.type, ModuleKind.Starter))
                ModuleStartService.sendToStartLinks(module.id, new ModuleCommands.Start("Click", starter));
            return new Pair<>(ref, module);
        } catch (Exception e) {
            AppLog.error(TAG, "startModule " + starter.moduleId + ": " + e.getMessage(), e);
            return null;
        }
    }

    public static Pair<ProcessRef, ModuleInstance> startModuleById(Long id) {
        return startModule(new ModuleStarter(id));
    }

    /** Adds the link (ModuleNewLink.apply) and registers it when it is a start link. */
    public static boolean addLink(ModuleNewLink link) {
        try {
            if (!link.apply())
                return false;
            ModuleStartService.checkToAddStartedModule(link.moduleId, modules.get(link.moduleId).moduleConfig);
            return true;
        } catch (Exception e) {
            AppLog.error(TAG, "addLink " + link, e);
            return false;
        }
    }

    /** Removes one of the module's in-links, with its start link, and saves. */
    public static void removeLink(Long moduleId, ConfigHash link) {
        ConfigHash config = getModuleConfig(moduleId);
        ConfigArray<ConfigHash> links = config.getArray(ModelColumn.inLinks);
        if (links.remove(link)) {
            ModuleStartService.removeStartLink(moduleId, link);
            config.getMessager().onConfigMessage(new ChangeValueConfigMsg(links, null));
        }
    }

    /**
     * Ends the module's process and removes the module, its start links and the links other modules
     * have from it.
     */
    public static void closeModule(Long id, String reason) {
        ModuleInstance module = modules.remove(id);
        if (module == null)
            return;
        ProcessLauncher launcher = module.createRequest();
        launcher.lookupOnly = true;
        launcher.start().terminate(reason, false);
        ModuleStartService.deleteModule(id);
        for (ModuleInstance other : modules.values()) {
            for (ConfigHash link : other.moduleConfig.getArray(ModelColumn.inLinks, ConfigHash.class)) {
                if (id.equals(link.getLong(LinkColumn.id)))
                    removeLink(other.id, link);
            }
        }
        module.onDestroy();
        modulesConfig.put(id, null);
    }
}
