/*
 * Static wrapper over one SharedPreferences instance that must be assigned to preferences before
 * any method runs. It gives a string snapshot of all values and typed one-key writes, which
 * apply() saves to disk in the background.
 */
package app.diagnostics;

import android.content.SharedPreferences;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;

public class Prefs {

    public static SharedPreferences preferences;

    public static HashMap<String, Object> getAllExcluding(HashSet<String> excluded) {
        Map<String, ?> all = preferences.getAll();
        HashMap<String, Object> copy = new HashMap<String, Object>();

        for (Map.Entry<String, ?> entry : all.entrySet())
            if (entry.getKey() != null && !excluded.contains(entry.getKey()))
                copy.put(entry.getKey(), entry.getValue() == null ? "" : entry.getValue().toString().replace("\n", "\n   "));

        return copy;
    }

    public static void putBoolean(PrefKey key, boolean value) {
        preferences.edit().putBoolean(key.toString(), value).apply();
    }

    public static void putInt(PrefKey key, int value) {
        preferences.edit().putInt(key.toString(), value).apply();
    }

    public static void putLong(PrefKey key, long value) {
        preferences.edit().putLong(key.toString(), value).apply();
    }

    public static void putString(Object key, String value) {
        preferences.edit().putString(key.toString(), value).apply();
    }
}
