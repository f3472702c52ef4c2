/*
 * Shows a numeric config value as a list of named choices, marks the current one and writes the
 * chosen index back into the config. While open it listens on the config's messager, so a change
 * to this key made anywhere triggers manager.updateMenu; onClose unregisters it. buildKeyboard
 * reads the stored value on each build, so the mark follows the config.
 */
package app.menu;

import com.pengrad.telegrambot.model.request.ReplyKeyboardMarkup;

import app.diagnostics.Strings;
import app.configmsg.ChangeValueConfigMsg;
import app.config.value.ChoiceNumberValue;
import config.model.ConfigModel;
import app.event.ResponseMessage;
import miv.libshared.core.config.objects.ConfigHash;
import util.timing.EventCallback;

public class ChoiceMenu extends MenuBase implements EventCallback {
    public final String[] choiceTitles;
    public final Object key;
    public final ConfigHash config;

    public ChoiceMenu(MenuBase parent, Object key, ConfigHash values) {
        super(parent);

        ConfigModel model = values.getModel();
        // The key is normalized before the model lookup, and the value found must be a
        // ChoiceNumberValue or the cast throws.
        ChoiceNumberValue choice = (ChoiceNumberValue) model.getValue(model.normalizeKey(key));
        setTitleText(choice.title);
        this.choiceTitles = choice.choiceTitle;

        this.key = key;
        this.config = values;
        values.getMessager().addListener(this);
    }

    @Override
    public void onEvent(ResponseMessage value) {
        if (value instanceof ChangeValueConfigMsg) {
            ChangeValueConfigMsg change = (ChangeValueConfigMsg) value;
            if (Strings.looseEquals(change.key, key.toString())) {
                manager.updateMenu();
            }
        }
    }

    @Override
    public ReplyKeyboardMarkup buildKeyboard() {
        clearCommands();
        // selectedIndex must be set before the items are added, because addItem marks the item
        // whose position equals it; choice number n is item n.
        selectedIndex = config.getInt(key);

        for (String title : choiceTitles) {
            addItem(title, null);
        }

        return super.buildKeyboard();
    }

    @Override
    public void onClose() {
        config.getMessager().removeListener(this);
    }

    @Override
    public MenuBase onItemSelected(int index) {
        // Returning this keeps the user on the same menu instead of going back.
        config.put(key, index);
        return this;
    }
}
