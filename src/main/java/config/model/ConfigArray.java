package config.model;

import app.configmsg.ChangeValueConfigMsg;
import app.listeners.ConfigListener;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * An array setting. owner is the schema class of its item hashes, configMessager the messager of
 * the hash that holds it: new items report their changes there.
 */
public class ConfigArray<T> extends CopyOnWriteArrayList<T> {
    public final Class<?> owner;
    public final ConfigListener configMessager;

    public ConfigArray(Class<?> owner, ConfigListener configMessager) {
        this.owner = owner;
        this.configMessager = configMessager;
    }

    public void addItem(T item) {
        add(item);
        if (configMessager != null)
            configMessager.onConfigMessage(new ChangeValueConfigMsg(this, null));
    }
}
