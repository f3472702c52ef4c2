package app.core;

import app.telegram.ConfigKey;

import miv.libshared.core.config.objects.ConfigHash;
import miv.libshared.core.config.objects.ConfigWalker;

/**
 * Shared visitors of config hashes.
 */
public class WConst {
    /** Over a bot's chats: forgets the last message the bot sent to each. */
    public static final ConfigWalker.Visitor CLEAR_LAST_MSG_ALT = (key, value, stopper) -> {
        ((ConfigHash) value).put(ConfigKey.lastMessageId, 0);
        return true;
    };
}
