package config.model;

import app.configmsg.ConfigMsg;
import app.diagnostics.AppLog;
import app.listeners.ConfigListener;
import app.process.BaseProcess;

import java.util.concurrent.CopyOnWriteArrayList;

import util.timing.EventCallback;

/**
 * A hash's messager: hands each change message to the hash's listeners, then to the parent (the
 * enclosing hash's messager, or ConfigPref at the root). A process listener gets the message in
 * its own queue (onEvent(ConfigMsg)); a callback gets it at once.
 */
public class ConfigMessager implements ConfigListener {
    public final ConfigListener parent;
    public final CopyOnWriteArrayList<Object> listeners = new CopyOnWriteArrayList<>();

    public ConfigMessager(ConfigListener parent) {
        this.parent = parent;
    }

    public void addListener(EventCallback callback) {
        listeners.addIfAbsent(callback);
    }

    public void addListener(BaseProcess process) {
        listeners.addIfAbsent(process);
    }

    public void removeListener(Object listener) {
        listeners.remove(listener);
    }

    @Override
    public void onConfigMessage(ConfigMsg msg) {
        for (Object listener : listeners) {
            try {
                if (listener instanceof BaseProcess)
                    ((BaseProcess) listener).selfRef.sendMessage(msg, null, false);
                else
                    ((EventCallback) listener).onEvent(msg);
            } catch (Exception e) {
                AppLog.log("ERROR", "ConfigMessager", "listener " + listener, e);
            }
        }
        if (parent != null)
            parent.onConfigMessage(msg);
    }
}
