/*
 * Keeps the current host activity in static state and routes fragment changes, fragment lookups
 * and UI-thread work through it. The activity field is assigned directly by callers, while
 * setActivity records resumed and tells each registered ActivityListener the activity when resumed
 * is true and null otherwise. setFragment, findFragment and runOnUiThreadWithCallback read
 * activity at call time and catch and log failures, so a missing activity leads to a logged error,
 * a null result or no work instead of a thrown exception.
 */
package app.activity;

import android.app.Activity;
import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import app.diagnostics.AppLog;
import app.diagnostics.DispatchTask;

import ui.HostActivity;

import util.timing.BoolChangeListener;
import util.timing.BooleanCallback;
import util.timing.ResultCallback;
import util.timing.TimeoutBoolCall;

import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;

import miv.telegbot.R;

public class ActivityInst {
    /**
     * Assigned directly by callers; setActivity never changes it. volatile so a read on any thread
     * sees the latest assignment.
     */
    public static volatile HostActivity activity;
    public static volatile boolean resumed;
    /**
     * setActivity iterates this set while holding its monitor.
     */
    public static final HashSet<ActivityListener> listeners = new HashSet<>();
    public static final List<BooleanCallback> pendingTasks = Collections.synchronizedList(new LinkedList<>());

    public static Class<?> fragmentClass;

    /**
     * resumed is written before the loop, so a listener that reads it already sees the new value.
     * Each listener's exception is logged and the loop goes on to the remaining listeners.
     */
    public static void setActivity(boolean isResumed) {
        resumed = isResumed;
        synchronized (listeners) {
            for (ActivityListener listener : listeners) {
                try {
                    listener.onActivityChanged(isResumed ? activity : null);
                } catch (Exception e) {
                    AppLog.log("ERROR", "ActivityInst", "setActivity", e);
                }
            }
        }
    }

    /**
     * Builds and commits one transaction that shows a new instance of f in container targetId
     * under tag. Any failure is logged with the tag and swallowed, including a null activity, a
     * class without an accessible no-argument constructor, or a commit the fragment manager
     * rejects.
     */
    public static void setFragment(Class<? extends Fragment> f, Bundle args, int targetId, String tag, boolean forward, boolean redraw) {
        try {
            FragmentManager manager = activity.getSupportFragmentManager();
            FragmentTransaction fragmentTransaction = manager.beginTransaction();

            int enter;
            int exit;
            if (forward) {
                enter = R.anim.forward_enter;
                exit = R.anim.forward_exit;
            } else {
                enter = R.anim.back_enter;
                exit = R.anim.back_exit;
            }

            // Custom animations apply to the operations added after them, so they must be set
            // before the add or replace below.
            fragmentTransaction.setCustomAnimations(enter, exit);
            Fragment fragment = f.newInstance();
            if (args != null) {
                fragment.setArguments(args);
            }

            // With redraw the fragment is added on top of whatever the container holds; otherwise
            // replace first removes the fragments already in targetId.
            if (redraw) {
                fragmentTransaction.add(targetId, fragment, tag);
            } else {
                // replace rejects a zero container id, so it is rejected only when redraw is
                // false. The exception is caught below and only logged.
                fragmentTransaction.replace(targetId, fragment, tag);
            }

            // commit is asynchronous: the transaction runs later on the main thread, not before
            // this method returns.
            fragmentTransaction.commit();
        } catch (Exception e) {
            AppLog.log("ERROR", "ActivityInst", "setFragment " + tag, e);
        }
    }

    /**
     * Returns null both when no fragment has the tag and when the lookup throws, for example
     * because activity is null.
     */
    public static Fragment findFragment(String tag) {
        try {
            FragmentManager manager = activity.getSupportFragmentManager();
            return manager.findFragmentByTag(tag);
        } catch (Exception e) {
            AppLog.error("ActivityInst", "findFragment " + tag, e);
        }
        return null;
    }

    /**
     * Same as runOnUiThreadWithCallback with no completion listener.
     */
    public static void runOnUiThread(ResultCallback action) {
        runOnUiThreadWithCallback(action, null);
    }

    /**
     * activity is read once into a local, so a concurrent change cannot make it null between the
     * check and the post. With no activity nothing is posted. If posting throws, the failure is
     * logged and callback receives false.
     */
    public static void runOnUiThreadWithCallback(ResultCallback action, BoolChangeListener callback) {
        try {
            Activity current = activity;

            if (current != null) {
                current.runOnUiThread(new DispatchTask(action, callback, 3));
            }
        } catch (Exception e) {
            AppLog.log("ERROR", "ActivityInst", "runOnUiThread", e);
            if (callback != null) {
                ((TimeoutBoolCall) callback).onChanged(false);
            }
        }
    }

    /**
     * Called by setActivity with the activity, or with null when it is not resumed.
     */
    public interface ActivityListener {
        void onActivityChanged(HostActivity act);
    }

}
