package config.model;

import app.config.value.Value;
import app.configmsg.ChangeModelConfigMsg;

import java.util.concurrent.ConcurrentLinkedQueue;

import miv.libshared.core.config.objects.ConfigHash;

/**
 * A model's [key, Value] pairs in schema order. Values put at run time (stat false) are saved with
 * the hash; schema values (stat true) are not.
 */
public class ConfigValuesList extends ConcurrentLinkedQueue<Object[]> {
    public final ConfigHash owner;

    public ConfigValuesList(ConfigHash owner) {
        this.owner = owner;
    }

    public Value get(String key) {
        for (Object[] pair : this)
            if (pair[0].equals(key))
                return (Value) pair[1];
        return null;
    }

    public void put(String key, Value value) {
        put(key, value, value.stat);
    }

    /**
     * Replaces the Value of key in place, or adds it last; the owner's listeners get a
     * ChangeModelConfigMsg.
     */
    public void put(String key, Value value, boolean stat) {
        value.stat = stat;
        synchronized (this) {
            Object[] found = null;
            for (Object[] pair : this)
                if (pair[0].equals(key))
                    found = pair;
            if (found != null)
                found[1] = value;
            else
                add(new Object[]{key, value});
        }
        owner.getMessager().onConfigMessage(new ChangeModelConfigMsg());
    }
}
