/*
 * Serves four roles through untyped fields whose meaning depends on the method called. convert
 * parses and clamps typed text into a number, visit either collects filtered modules (kind 1) or
 * fills a proxy menu with link targets (any other kind), onInt applies a send-to choice, and
 * onAction opens a nested settings window. Each method casts primary, secondary and tertiary to
 * its own types, so the creator must pass objects matching the role that will be used.
 */
package module.ui;

import android.util.Pair;
import android.util.Range;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;

import miv.libshared.core.config.objects.ConfigHash;
import miv.libshared.core.config.objects.ConfigWalker;
import miv.libshared.ui.w.common.MessageW;
import miv.libshared.ui.w.module.ModuleSettingsW;
import miv.mod_telegbot.ui.custom.TelegramMessageSelectChatsW;
import miv.mod_telegbot.ui.custom.send_to.TelegramMessageSendToW;
import miv.telegbot.R;

import app.callbacks.DoubleConverter;
import app.callbacks.StringConverter;
import app.menu.MenuBase;
import app.modules.ModuleInstance;
import app.modules.ModuleManager;
import app.modules.ModulePrefListener;
import app.schema.LinkColumn;
import app.schema.ModelColumn;
import app.telegram.ConfigIdFilter;
import app.telegram.keys.MessageKey;
import module.link.ModuleLinkParams;
import module.proxy.ui.ModuleLinkIndex;
import module.proxy.ui.ModuleProxyMenu;
import util.timing.Action;
import util.timing.IntCallback;
import util.timing.ModuleFilter;

public final class OptionHandler implements Action, ModuleManager.ModuleVisitor, IntCallback, StringConverter {
    public final int kind;
    public final Object primary;
    public final Object secondary;
    public final Object tertiary;

    public OptionHandler(Object model, Object candidate, Object links, int kind) {
        this.kind = kind;
        this.primary = model;
        this.secondary = candidate;
        this.tertiary = links;
    }

    /**
     * The module goes to secondary and the config to tertiary, which is where onInt reads them.
     */
    public OptionHandler(TelegramMessageSendToW telegramMessageSendToW, ConfigHash config, ModuleInstance module) {
        this.kind = 3;
        this.primary = telegramMessageSendToW;
        this.tertiary = config;
        this.secondary = module;
    }

    @Override
    public MenuBase convert(String value) {
        Double def = (Double) this.primary;
        Range<Double> bounds = (Range) this.secondary;
        DoubleConverter converter = (DoubleConverter) this.tertiary;
        Double dValue = null;
        // An empty string or unparsable text leaves the value null, and null is still passed to
        // the converter.
        if (value.length() > 0) {
            try {
                dValue = Double.parseDouble(value);
                // The default passes through unclamped even if it lies outside the range. Example:
                // range 0 to 10, default -1: "-1" stays -1, "15" becomes 10, "4.5" stays 4.5.
                if (!dValue.equals(def) && bounds != null) {
                    dValue = bounds.clamp(dValue);
                }
            } catch (Exception ignored) {
            }
        }
        return converter.convert(dValue);
    }

    @Override
    public boolean visit(ModuleInstance element) {
        switch (this.kind) {
            case 1: {
                ModuleFilter filter = (ModuleFilter) this.primary;
                ArrayList<Pair<String, ModuleInstance>> modules = (ArrayList) this.secondary;
                ModuleLinkIndex index = (ModuleLinkIndex) this.tertiary;
                // Matching modules are added with their index label, which ModuleLists later sorts
                // on.
                if (filter.matches(element)) {
                    modules.add(new Pair<>(index.labelFor(element), element));
                }
                break;
            }
            default: {
                ModuleProxyMenu proxyMenu = (ModuleProxyMenu) this.primary;
                ModuleLinkParams sourceParam = (ModuleLinkParams) this.secondary;
                ModuleLinkIndex index = (ModuleLinkIndex) this.tertiary;
                // Only modules whose type has a link under the source parameter's name are
                // considered.
                if (element.type.findFirstLink(sourceParam.name, false, true) != null) {
                    LinkedList<ModuleLinkParams> existing = new LinkedList<>();
                    HashSet existingModules = new HashSet<>();
                    HashMap<String, Integer> inModules = new HashMap<>();
                    // Counts existing incoming links per input name; two links on the same input
                    // give that name a count of 2.
                    for (ConfigHash link : element.moduleConfig.getArray(ModelColumn.inLinks, ConfigHash.class)) {
                        String it = link.getStr(LinkColumn.in);
                        Integer count = inModules.get(it);
                        count = count == null ? 1 : count + 1;
                        inModules.put(it, count);
                        existingModules.add(link.getLong(LinkColumn.id) + " - " + it);
                    }
                    for (ModuleLinkParams link : element.type.startLinks) {
                        Integer count = inModules.get(link.name);
                        // A maxCount of 0 means no limit. Example: maxCount 2 with two existing
                        // links on that input drops it, while one existing link keeps it offered.
                        if (count == null || count < (link.maxCount == 0 ? Integer.MAX_VALUE : link.maxCount)) {
                            existing.add(link);
                        }
                    }
                    String name = index.labelFor(element);
                    for (ModuleLinkParams link : existing) {
                        if (link.matches(sourceParam)) {
                            Pair<String, String> pair = ModuleLinkIndex.makeLabel(name, sourceParam.name, link.name, link);
                            // The label and the module id with link name key are added in the same
                            // step, keeping both menu lists index-aligned.
                            proxyMenu.existingModules.add(pair);
                            proxyMenu.existingModuleKeys.add(new Pair<>(element.id, link.name));
                        }
                    }
                }
                break;
            }
        }
        // Always true, so every module is visited.
        return true;
    }

    @Override
    public void onInt(int whichSendTo) {
        TelegramMessageSendToW options = (TelegramMessageSendToW) this.primary;
        ConfigHash moduleConfig = (ConfigHash) this.tertiary;
        ModuleInstance parentModule = (ModuleInstance) this.secondary;
        // The choice is stored before any window opens; values other than 0, 1 and 2 are stored
        // and nothing else happens.
        moduleConfig.put(MessageKey.sendTo, whichSendTo);
        switch (whichSendTo) {
            case 2: {
                // setup custom send to configuration
                ConfigHash sendToConfig = parentModule.getModuleHash().getHash(MessageKey.chats);
                // Chat ids already in the module's chats hash are gathered so the selector starts
                // with them; the options window stays open in this case.
                HashSet<Long> chatIds = new HashSet<>();
                ConfigWalker.forEach(sendToConfig, new ConfigIdFilter(chatIds, 1));
                new TelegramMessageSelectChatsW(parentModule, R.string.send_to, chatIds, new ModulePrefListener(sendToConfig));
                break;
            }
            case 1:
                // send to all chats
                options.dismiss();
                new MessageW(R.string.send_to_all_chats_message);
                break;
            case 0:
                // Choice 0 only closes the options window.
                options.dismiss();
                break;
        }
    }

    @Override
    public void onAction() {
        ModuleSettingsW settingsW = (ModuleSettingsW) this.primary;
        String key = (String) this.secondary;
        ConfigHash config = (ConfigHash) this.tertiary;
        // Opens a settings window for the sub-config under key, keeping the same parent module.
        new ModuleSettingsW(settingsW.parentModule, key, config);
    }
}
