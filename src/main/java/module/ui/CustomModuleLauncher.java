/*
 * Holds four untyped values and reads them differently per role. As a module visitor it checks
 * whether another module has an incoming link from a candidate id and records a marker. As an
 * action it builds a custom settings UI for one value. Each method casts the fields to its own
 * types, so the creator must pass objects matching the role that will be used or the cast fails.
 */
package module.ui;

import java.util.HashSet;
import java.util.concurrent.atomic.AtomicReference;

import miv.libshared.core.config.objects.ConfigHash;
import miv.libshared.ui.w.module.ModuleSettingsW;

import app.config.value.Value;
import app.diagnostics.AppLog;
import app.modules.ModuleInstance;
import app.modules.ModuleManager;
import app.modules.ModuleType;
import app.schema.LinkColumn;
import app.schema.ModelColumn;
import app.ui.ConfigAction;
import module.proxy.ui.ModuleLinkIndex;
import util.timing.Action;

public final class CustomModuleLauncher implements Action, ModuleManager.ModuleVisitor {
    public final Object context;
    public final Object value;
    public final Object extra;
    public final Object settings;

    public CustomModuleLauncher(Object model, Object candidate, Object links, Object recipientsKey) {
        this.context = model;
        this.value = candidate;
        this.extra = links;
        this.settings = recipientsKey;
    }

    @Override
    public boolean visit(ModuleInstance element) {
        // Fields read as link index, candidate module id, set of collected links and the holder
        // for the marker.
        ModuleLinkIndex index = (ModuleLinkIndex) context;
        Long candidate = (Long) value;
        HashSet<String> links = (HashSet) extra;
        AtomicReference<String> noLinksIcon = (AtomicReference<String>) settings;
        // The candidate module itself is skipped.
        if (!candidate.equals(element.id)) {
            ModuleType moduleType = index.types.get(element.type.type);
            // When the module's type is not in the index, the loop still runs but no link can
            // match.
            for (ConfigHash inLink : element.moduleConfig.getArray(ModelColumn.inLinks, ConfigHash.class)) {
                if (moduleType != null && candidate.equals(inLink.getLong(LinkColumn.id))) {
                    // Stores an empty string when collectLinks yields nothing, otherwise a fixed
                    // non-empty marker; false is returned at the first matching link, true in
                    // every other case.
                    noLinksIcon.set(index.collectLinks(element.id, links, Boolean.FALSE).isEmpty() ? "" : "\ufe56");
                    return false;
                }
            }
        }
        return true;
    }

    @Override
    public void onAction() {
        ModuleSettingsW moduleSettingsW = (ModuleSettingsW) context;
        String keyString = (String) value;
        Object key = extra;
        Value valueRes = (Value) settings;
        ModuleInstance module = moduleSettingsW.parentModule;
        ConfigHash config = moduleSettingsW.config;
        Class<ConfigAction> customUIClass = valueRes.getCustomUIClass();
        try {
            // Built reflectively, so the class from getCustomUIClass needs an accessible
            // no-argument constructor; any failure here or in apply is logged with the key and
            // swallowed.
            ConfigAction action = customUIClass.newInstance();
            action.apply(module, config, keyString, key, valueRes);
        } catch (Exception e) {
            AppLog.log("ERROR", "CustomModuleUI", "create " + key, e);
        }
    }
}
