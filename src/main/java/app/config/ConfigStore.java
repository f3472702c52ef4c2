/*
 * Commits Prefs.preferences through a fresh editor and logs any exception under the Config tag
 * instead of throwing it. The public static timer and saveScheduled flag are not touched by save
 * itself.
 */
package app.config;

import android.content.SharedPreferences;

import app.diagnostics.AppLog;
import app.diagnostics.Prefs;

import java.util.Timer;

/**
 * ConfigStore
 * 配置持久化：提交 SharedPreferences 的修改。
 */
public class ConfigStore {

    public static final Timer timer = new Timer("Config");
    public static boolean saveScheduled = false;

    public static void save() {
        try {
            SharedPreferences.Editor editor = Prefs.preferences.edit();
            editor.commit();
        } catch (Exception e) {
            AppLog.log("ERROR", "Config", "save", e);
        }
    }
}
