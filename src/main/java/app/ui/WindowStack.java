package app.ui;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

import java.util.LinkedList;

import app.activity.ActivityInst;

import miv.telegbot.R;

/**
 * The stack of open windows, the last on top, each shown by a WindowFragment added over the ones
 * below in the activity's content view. Removing the top window brings the one below to the
 * foreground; back removes the top one while another is below it.
 */
public class WindowStack {
    public static final LinkedList<Window> windows = new LinkedList<>();

    public static void show(Window window) {
        windows.remove(window);
        windows.add(window);
        Bundle args = new Bundle();
        args.putString("tag", window.tag);
        ActivityInst.setFragment(WindowFragment.class, args, android.R.id.content, window.tag, true, true);
    }

    public static Window find(String tag) {
        for (Window window : windows) {
            if (window.tag.equals(tag))
                return window;
        }
        return null;
    }

    public static WindowFragment fragmentOf(Window window) {
        if (ActivityInst.activity == null)
            return null;
        Fragment fragment = ActivityInst.findFragment(window.tag);
        return fragment instanceof WindowFragment ? (WindowFragment) fragment : null;
    }

    public static void removeWindow(String tag) {
        Window window = find(tag);
        if (window != null)
            removeWindow(window);
    }

    public static void removeWindow(Window window) {
        boolean top = !windows.isEmpty() && windows.getLast() == window;
        if (!windows.remove(window))
            return;
        WindowFragment fragment = fragmentOf(window);
        if (fragment != null) {
            ActivityInst.activity.getSupportFragmentManager().beginTransaction()
                    .setCustomAnimations(R.anim.back_enter, R.anim.back_exit)
                    .remove(fragment)
                    .commit();
        }
        for (UiElement element : window.elements)
            element.onRemoved();
        if (top && !windows.isEmpty())
            windows.getLast().onForeground();
        if (window.callback != null)
            window.run(window.callback, "callback");
    }

    /** Closes the top window; false when it is the only one (or none is open). */
    public static boolean back() {
        if (windows.size() < 2)
            return false;
        removeWindow(windows.getLast());
        return true;
    }
}
