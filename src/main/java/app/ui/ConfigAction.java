package app.ui;

import app.config.value.Value;
import app.modules.ModuleInstance;

import miv.libshared.core.config.objects.ConfigHash;

/**
 * A value's own settings UI (Value.setCustomUIClass): made with its no-argument constructor each
 * time the value's settings entry is picked, then applied to the value's key in config.
 */
public interface ConfigAction {
    void apply(ModuleInstance module, ConfigHash config, String title, Object key, Value value);
}
