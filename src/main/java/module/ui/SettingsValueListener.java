/*
 * Writes values from setting widgets into the settings window's config under one key. Doubles are
 * stored as doubles and ints as ints, and the kind code does not change what is written.
 */
package module.ui;

import miv.libshared.ui.w.module.ModuleSettingsW;

import util.timing.BoolChangeListener;
import util.timing.DoubleCallback;
import util.timing.IntCallback;

public final class SettingsValueListener implements DoubleCallback, IntCallback, BoolChangeListener {
    public final int kind;
    public final ModuleSettingsW settings;
    public final Object key;

    public SettingsValueListener(ModuleSettingsW settingsW, Object key, int kind) {
        this.kind = kind;
        this.settings = settingsW;
        this.key = key;
    }

    @Override
    public void onValue(double dValue) {
        switch (this.kind) {
            case 0: {
                ModuleSettingsW settingsW = this.settings;
                Object key = this.key;
                settingsW.config.put(key, dValue);
                break;
            }
            default: {
                ModuleSettingsW settingsW = this.settings;
                Object key = this.key;
                settingsW.config.put(key, dValue);
                break;
            }
        }
    }

    @Override
    public void onInt(int what) {
        switch (this.kind) {
            case 0: {
                ModuleSettingsW settingsW = this.settings;
                Object key = this.key;
                settingsW.config.put(key, what);
                break;
            }
            default: {
                ModuleSettingsW settingsW = this.settings;
                Object key = this.key;
                settingsW.config.put(key, what);
                break;
            }
        }
    }

    @Override
    public void onChanged(boolean value) {
        ModuleSettingsW moduleSettingsW = this.settings;
        Object key = this.key;
        // The boolean argument is not read: each call toggles the stored flag, so the config
        // matches the widget only if exactly one call arrives per change.
        moduleSettingsW.config.switchBool(key);
    }
}
