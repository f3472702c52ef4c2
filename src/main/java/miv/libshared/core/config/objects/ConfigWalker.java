package miv.libshared.core.config.objects;

import java.util.Map;

import util.timing.Action;

/**
 * Visits the entries of a config hash (its model left out) until the visitor returns false or
 * runs the stopper it is given.
 */
public class ConfigWalker {
    public interface Visitor {
        boolean accept(String key, Object value, Action stopper);
    }

    public static void forEach(ConfigHash hash, Visitor visitor) {
        final boolean[] stopped = {false};
        Action stopper = () -> stopped[0] = true;
        for (Map.Entry<Object, Object> entry : hash.entrySetSuper()) {
            if (ConfigHash.MODEL.equals(entry.getKey()))
                continue;
            if (!visitor.accept(entry.getKey().toString(), entry.getValue(), stopper) || stopped[0])
                return;
        }
    }
}
