package config.model;

import app.config.value.Value;

import config.access.ConfigGetter;

import java.util.HashMap;

import miv.libshared.core.config.objects.ConfigHash;

/**
 * The model of a hash: the Value that types each key, first those of its schema enum, then any put
 * at run time. Written to JSON as {"values": [[key, value], ...]}.
 */
public class ConfigModel extends HashMap {
    public final ConfigValuesList values;

    public ConfigModel(ConfigHash owner, Class<?> schema) {
        values = new ConfigValuesList(owner);
        put("values", values);
        if (schema != null)
            for (Object key : schema.getEnumConstants())
                values.add(new Object[]{key.toString(), ((ConfigGetter) key).getValue()});
    }

    /** Keys are stored by their string form: an enum constant by its name, an id as its digits. */
    public String normalizeKey(Object key) {
        return key.toString();
    }

    public Value getValue(Object key) {
        return values.get(normalizeKey(key));
    }

    public int indexOf(Object key) {
        String name = normalizeKey(key);
        int index = 0;
        for (Object[] pair : values) {
            if (pair[0].equals(name))
                return index;
            index++;
        }
        return -1;
    }

    public Value valueAt(int index) {
        for (Object[] pair : values)
            if (index-- == 0)
                return (Value) pair[1];
        return null;
    }
}
