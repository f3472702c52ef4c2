package app.listeners;

import app.configmsg.ConfigMsg;

/**
 * Gets the change messages of a config hash: ConfigPref (the root's listener) and the messager of
 * each enclosing hash.
 */
public interface ConfigListener {
    void onConfigMessage(ConfigMsg msg);
}
