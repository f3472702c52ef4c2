package app.telegram;

import java.util.Set;

import miv.libshared.core.config.objects.ConfigHash;
import miv.libshared.core.config.objects.ConfigWalker;

import util.timing.Action;

/**
 * Collects the chat ids of a bot's chats hash: with kind 1 those chosen to send to, else all.
 */
public class ConfigIdFilter implements ConfigWalker.Visitor {
    public final Set<Long> ids;
    public final int kind;

    public ConfigIdFilter(Set<Long> ids, int kind) {
        this.ids = ids;
        this.kind = kind;
    }

    @Override
    public boolean accept(String key, Object value, Action stopper) {
        if (kind != 1 || ((ConfigHash) value).getBool(ConfigKey.selected))
            ids.add(Long.valueOf(key));
        return true;
    }
}
