package app.ui;

import android.content.pm.PackageManager;
import android.util.Pair;

import app.activity.ActivityInst;
import app.core.App;
import app.diagnostics.AppLog;

import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.LinkedList;

import ui.HostActivity;

import util.timing.Action;

/**
 * Runs a callback once the app holds the given permissions: at once when they are granted, else
 * once the user grants them in the activity's request (HostActivity.onRequestPermissionsResult).
 * A request made while no activity is shown is asked when one resumes.
 */
public class PermissionsRequester {
    public static final LinkedList<Pair<String[], Action>> pending = new LinkedList<>();

    public static void requestPermissions(Action callback, String... permissions) {
        if (granted(permissions)) {
            callback.onAction();
            return;
        }
        synchronized (pending) {
            pending.add(new Pair<>(permissions, callback));
        }
        askPending();
    }

    public static boolean granted(String... permissions) {
        for (String permission : permissions) {
            if (App.application.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED)
                return false;
        }
        return true;
    }

    /** Asks the shown activity for the permissions that pending requests wait for. */
    public static void askPending() {
        HostActivity activity = ActivityInst.activity;
        if (activity == null || !ActivityInst.resumed)
            return;
        LinkedHashSet<String> asked = new LinkedHashSet<>();
        synchronized (pending) {
            for (Pair<String[], Action> request : pending)
                Collections.addAll(asked, request.first);
        }
        if (!asked.isEmpty())
            activity.runOnUiThread(() -> activity.requestPermissions(asked.toArray(new String[0]), 1));
    }

    /** The user answered: the requests now granted run, the refused ones are dropped. */
    public static void onResult() {
        LinkedList<Action> ready = new LinkedList<>();
        synchronized (pending) {
            for (Iterator<Pair<String[], Action>> it = pending.iterator(); it.hasNext(); ) {
                Pair<String[], Action> request = it.next();
                if (granted(request.first))
                    ready.add(request.second);
                else
                    AppLog.warn("PermissionsRequester", "refused " + String.join(", ", request.first));
                it.remove();
            }
        }
        for (Action callback : ready)
            callback.onAction();
    }
}
