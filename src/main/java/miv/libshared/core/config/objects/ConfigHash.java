package miv.libshared.core.config.objects;

import android.util.Range;

import app.config.value.Value;
import app.configmsg.ChangeValueConfigMsg;
import app.listeners.ConfigListener;

import config.model.ConfigArray;
import config.model.ConfigMessager;
import config.model.ConfigModel;
import config.model.HasMessager;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * A node of the config tree. A typed hash takes only the keys of its model (from its schema class
 * cfgClass) and converts each value put by the key's Value; a lazy hash stores what it is given,
 * and cfgClass is then the schema of its item hashes. The model is kept under the key "model".
 * Each put that changes a value sends a ChangeValueConfigMsg through the hash's messager.
 */
public class ConfigHash extends ConcurrentHashMap<Object, Object> implements HasMessager {
    public static final String MODEL = "model";

    public final Class<?> cfgClass;
    public final boolean lazy;
    public final ConfigMessager messager;

    public ConfigHash(Class<?> cfgClass, ConfigListener listener) {
        this(cfgClass, listener, false);
    }

    public ConfigHash(Class<?> cfgClass, ConfigListener listener, boolean lazy) {
        this.cfgClass = cfgClass;
        this.lazy = lazy;
        this.messager = new ConfigMessager(listener);
        super.put(MODEL, new ConfigModel(this, lazy ? null : cfgClass));
    }

    public Class<?> getCfgClass() {
        return cfgClass;
    }

    @Override
    public ConfigMessager getMessager() {
        return messager;
    }

    public ConfigModel getModel() {
        return (ConfigModel) super.get(MODEL);
    }

    /**
     * Stores value under key, converted by the key's Value unless the hash is lazy. A key without a
     * Value throws. A converted null removes the key.
     */
    @Override
    public Object put(Object key, Object value) {
        ConfigModel model = getModel();
        String name = model.normalizeKey(key);
        if (!lazy) {
            Value type = model.getValue(name);
            if (type == null)
                throw new RuntimeException("ConfigHash no value " + name + " in " + cfgClass);
            value = type.convert(value);
        }
        Object old = value != null ? super.put(name, value) : super.remove(name);
        if (value == null ? old != null : !value.equals(old))
            messager.onConfigMessage(new ChangeValueConfigMsg(this, name));
        return old;
    }

    @Override
    public Object get(Object key) {
        return super.get(getModel().normalizeKey(key));
    }

    public Object getSuper(Object key) {
        return super.get(key);
    }

    public Set<Object> keySetSuper() {
        return super.keySet();
    }

    public Set<Map.Entry<Object, Object>> entrySetSuper() {
        return super.entrySet();
    }

    public Set<Object> keySetNoModel() {
        Set<Object> keys = new HashSet<>(super.keySet());
        keys.remove(MODEL);
        return keys;
    }

    /** The stored value, else the default of the key's Value. */
    private Object read(Object key) {
        Object value = get(key);
        if (value == null) {
            Value type = getModel().getValue(key);
            if (type != null)
                value = type.def;
        }
        return value;
    }

    /** True when key holds nothing or its default. */
    public boolean isDef(Object key) {
        Object value = get(key);
        Value type = getModel().getValue(key);
        return value == null || type != null && value.equals(type.def);
    }

    public int getInt(Object key) {
        return ((Number) read(key)).intValue();
    }

    public long getLong(Object key) {
        return ((Number) read(key)).longValue();
    }

    public double getDouble(Object key) {
        return ((Number) read(key)).doubleValue();
    }

    public boolean getBool(Object key) {
        return (Boolean) read(key);
    }

    public String getStr(Object key) {
        return (String) read(key);
    }

    public Range<Double> getRange(Object key) {
        return (Range<Double>) read(key);
    }

    public void switchBool(Object key) {
        put(key, !getBool(key));
    }

    /**
     * The nested hash or array under key. A typed hash makes a missing one from the key's Value and
     * keeps it; a lazy hash returns null.
     */
    private Object getNested(Object key) {
        Object value = get(key);
        if (value == null && !lazy) {
            Value type = getModel().getValue(key);
            if (type == null)
                return null;
            Object made = type.newInstance(this);
            value = super.putIfAbsent(getModel().normalizeKey(key), made);
            if (value == null)
                value = made;
        }
        return value;
    }

    public ConfigHash getHash(Object key) {
        return (ConfigHash) getNested(key);
    }

    public ConfigArray<ConfigHash> getArray(Object key) {
        return (ConfigArray<ConfigHash>) getNested(key);
    }

    public <T> ConfigArray<T> getArray(Object key, Class<T> itemClass) {
        return (ConfigArray<T>) getNested(key);
    }
}
