package app.ui.menu;

import com.pengrad.telegrambot.model.request.ReplyKeyboardMarkup;

import app.config.value.BooleanValue;
import app.config.value.ChoiceNumberValue;
import app.config.value.HashValue;
import app.config.value.NumberValue;
import app.config.value.RangeValue;
import app.config.value.StringValue;
import app.config.value.Value;
import app.diagnostics.Strings;
import app.menu.ChoiceMenu;
import app.menu.MenuBase;
import app.menu.RangeInputMenu;
import app.menu.RangeMenu;
import app.menu.TextInputMenu;
import app.modules.ActionDispatcher;
import miv.libshared.core.config.objects.ConfigHash;
import zalverio.DimenUtil;

/**
 * A config hash's settings in a chat, the chat's form of ModuleSettingsW: one item per titled
 * value, rebuilt on every draw so the labels show the stored numbers. A number opens an input
 * limited to its range, a choice its titles, a range its two bounds, a text an input, a nested
 * hash its own settings; a switch is checked and flipped in place.
 */
public class ConfigMenu extends MenuBase {
    public final ConfigHash config;

    public ConfigMenu(MenuBase parent, String title, ConfigHash config) {
        super(parent, title);
        this.config = config;
    }

    @Override
    public ReplyKeyboardMarkup buildKeyboard() {
        clearItems();
        for (Object[] pair : config.getModel().values) {
            final Object key = pair[0];
            final Value value = (Value) pair[1];
            // Values without a title have no item, as in the settings window, nor those that
            // open a window of their own.
            if (value.title == null || value.getCustomUIClass() != null) {
                continue;
            }
            final String title = Strings.capitalize(value.title);
            if (value instanceof ChoiceNumberValue) {
                addItem(title, () -> new ChoiceMenu(this, key, config));
            } else if (value instanceof NumberValue) {
                addItem(DimenUtil.labelValue(title, Strings.formatDouble(config.getDouble(key))),
                        () -> new RangeInputMenu(this, title, (Double) value.def, ((NumberValue) value).getRange(),
                                new ActionDispatcher(this, key, 13)));
            } else if (value instanceof RangeValue) {
                addItem(DimenUtil.labelValue(title, Strings.formatRange(config.getRange(key))),
                        () -> new RangeMenu(this, title, key, config));
            } else if (value instanceof StringValue) {
                addItem(title, () -> new TextInputMenu(this, title, text -> {
                    config.put(key, text);
                    return this;
                }));
            } else if (value instanceof BooleanValue) {
                addItemRaw(title, config.getBool(key), "\u2713", () -> {
                    config.switchBool(key);
                    return this;
                });
            } else if (value instanceof HashValue) {
                addItem(title, () -> new ConfigMenu(this, title, config.getHash(key)));
            }
        }
        return super.buildKeyboard();
    }
}
