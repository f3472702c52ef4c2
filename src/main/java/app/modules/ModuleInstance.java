/*
 * Describes one module (type, start request, controller, config and id) and builds the
 * ProcessLauncher that runs it. createRequest makes a launcher from the type's handler class and
 * type name, then applyModuleInfo labels it and sets this instance as owner; onCreate and
 * onDestroy are empty hooks.
 */
package app.modules;

import app.process.ProcessLauncher;
import app.schema.ModelColumn;
import module.launch.ModuleStarter;

import miv.libshared.core.config.objects.ConfigHash;

public class ModuleInstance {
    public ModuleType type;
    public ModuleStarter startRequest;
    public ModuleController controller;
    public ConfigHash moduleConfig;
    public Long id;

    public ModuleInstance() {
    }

    public ProcessLauncher createRequest() {
        ProcessLauncher launcher = new ProcessLauncher(type.moduleClass, type.type);
        applyModuleInfo(launcher);
        return launcher;
    }

    public ProcessLauncher applyModuleInfo(ProcessLauncher rq) {
        // With type "Camera" and id 7 the process is named "Camera-7"; a null id gives
        // "Camera-null".
        rq.processName=type.type+"-"+id;
        rq.owner = this;
        return rq;
    }

    public void onCreate() {

    }

    public ConfigHash getModuleHash() {
        return moduleConfig.getHash(ModelColumn.params);
    }

    public void onDestroy() {

    }

    @Override
    public String toString() {
        return "Module{ id=" + id +
                ", moduleConfig=" + (moduleConfig == null ? "unknown" : moduleConfig) +
                '}';
    }
}
