/*
 * Config hash for one module, built from a schema and listener, with a transient back-reference to
 * its ModuleInstance.
 */
package app.modules;

import app.listeners.ConfigListener;

import miv.libshared.core.config.objects.ConfigHash;

public class ModuleConfig extends ConfigHash {
    public transient ModuleInstance module = null;

    public ModuleConfig(Class<?> schema, ConfigListener listener, boolean persistent) {
        super(schema, listener, persistent);
    }
}
