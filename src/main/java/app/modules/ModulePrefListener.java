package app.modules;

import miv.libshared.core.config.objects.ConfigHash;

/**
 * Keeps a chat selection in a module's config hash (its send-to chats): a chat checked in the list
 * is put under its id, an unchecked one removed.
 */
public class ModulePrefListener {
    public final ConfigHash config;

    public ModulePrefListener(ConfigHash config) {
        this.config = config;
    }

    public void onSelectionChanged(Long chatId, boolean checked) {
        config.put(chatId, checked ? Boolean.TRUE : null);
    }
}
