package app.modules;

import app.telegram.ConfigKey;

import miv.libshared.core.config.objects.ConfigHash;
import miv.mod_telegbot.ui.custom.TelegramMessageSelectChatsW;

/**
 * Keeps a chat selection in a bot module's chats hash (its send-to chats): a chat checked in the
 * list is marked chosen in its entry, an unchecked one unmarked.
 */
public class ModulePrefListener implements TelegramMessageSelectChatsW.ChatSelectListener {
    public final ConfigHash config;

    public ModulePrefListener(ConfigHash config) {
        this.config = config;
    }

    @Override
    public void onSelectionChanged(Long chatId, boolean checked) {
        config.getHash(chatId).put(ConfigKey.selected, checked);
    }
}
