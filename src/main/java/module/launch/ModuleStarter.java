/*
 * Collects the parameters for starting one module, known by id and optionally by its instance.
 * Callers fill the map through putParam, which creates a ThreadCallback the first time a
 * ParamSource key whose ModuleParam is tracked is put. checkRequired then walks the ParamSource
 * implementers found for a class and throws if one that is not startable has no value. getParam
 * and putParam synchronize on the starter, so the map is created and read under one lock.
 */
package module.launch;

import java.util.HashMap;
import java.util.LinkedList;

import miv.libshared.core.config.objects.ConfigHash;

import app.diagnostics.ThreadCallback;
import app.imagesend.BuildConstants;
import app.modules.ModuleInstance;
import app.modules.ModuleManager;
import app.schema.ModelColumn;
import app.diagnostics.Strings;

public class ModuleStarter {
    public final Long moduleId;

    /**
     * Created by the first putParam and null until then; getParam treats a null map as no value
     * for any key.
     */
    public HashMap<Object, Object> params;
    public ModuleInstance module;

    public boolean autoStart = true;
    public boolean running = false;

    // created once a tracked parameter is put
    public ThreadCallback tracker;

    /**
     * Only the id is known here; the module field stays null.
     */
    public ModuleStarter(Long moduleId) {
        this.moduleId = moduleId;
    }

    public ModuleStarter(ModuleInstance module) {
        this.moduleId = module.id;
        this.module = module;
    }

    public synchronized Object getParam(Object key) {
        return params != null ? params.get(key) : null;
    }

    public synchronized ModuleStarter putParam(Object key, Object value) {
        if (params == null) {
            params = new HashMap<>();
        }
        // Checked only while no tracker exists, so later tracked keys reuse the first one; plain
        // keys such as strings never create it.
        if (tracker == null && key instanceof ParamSource) {
            ParamSource source = (ParamSource) key;
            ModuleParam param = source.getParams();
            if (param.tracked) {
                tracker = new ThreadCallback();
            }
        }
        params.put(key, value);
        return this;
    }

    /**
     * A source counts as set only when its value is non-null, so putting null leaves it missing.
     * The moduleId argument, not the field, picks the config used for the error text; with no
     * config the name reads unknown.
     */
    public void checkRequired(Class<?> element, Long moduleId) {
        if (element == null) {
            return;
        }
        for (ParamSource source : (LinkedList<ParamSource>) BuildConstants.findImplementers(element, ParamSource.class)) {
            if (getParam(source) != null) {
                continue;
            }
            ModuleParam param = source.getParams();
            if (!param.startable) {
                ConfigHash module = ModuleManager.getModuleConfig(moduleId);
                String name = module != null ? module.getStr(ModelColumn.type) : "unknown";
                throw new RuntimeException(Strings.finish(Strings.newBuilder("The module (").append(name).append(") cannot be started, set the parameter: \""), param.name, "\""));
            }
        }
    }
}
