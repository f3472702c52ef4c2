package app.access;

import java.util.concurrent.ConcurrentHashMap;

/**
 * The access rule of each setting that has one, keyed by its schema class and key.
 */
public class AccessRules {
    public static final ConcurrentHashMap<String, Object> rules = new ConcurrentHashMap<>();

    public static void register(Class<?> schema, Object key, Object rule) {
        rules.put(schema.getName() + "." + key, rule);
    }
}
