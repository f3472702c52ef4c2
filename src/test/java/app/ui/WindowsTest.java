/*
 * Tests the window layer of the UI under Robolectric. Windows stack in the static
 * WindowStack.windows list and place their views in the activity's content frame, in stack order,
 * so tests locate them by text with the recursive find helper. launch builds a HostActivity and
 * then removes every window it opened, so each test begins with an empty stack. Further tests
 * cover the keep-screen-on preference and how ActivityInst tracks the resumed activity.
 */
package app.ui;

import static org.junit.Assert.*;

import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import java.util.ArrayList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import app.activity.ActivityInst;
import app.diagnostics.PrefKey;
import app.diagnostics.Prefs;
import miv.libshared.ui.w.common.ConfirmW;
import miv.libshared.ui.w.common.MessageW;
import miv.libshared.ui.w.impl.elemw.EditElemW;
import miv.telegbot.R;
import ui.HostActivity;

@RunWith(RobolectricTestRunner.class)
public class WindowsTest {
    ActivityController<HostActivity> controller;
    HostActivity activity;

    @Before
    public void launch() {
        // The static stack outlives each test's activity, so it is cleared before the new activity
        // is built.
        WindowStack.windows.clear();
        controller = Robolectric.buildActivity(HostActivity.class).setup();
        activity = controller.get();
        // These tests stack their own windows: the first window (the modules list) is closed.
        while (!WindowStack.windows.isEmpty())
            WindowStack.removeWindow(WindowStack.windows.getLast());
    }

    /**
     * Depth-first search returning the first TextView (buttons and edit fields included, as
     * subclasses) whose text matches exactly; null if none does.
     */
    static View find(View root, String text) {
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString()))
            return root;
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = find(((ViewGroup) root).getChildAt(i), text);
                if (found != null)
                    return found;
            }
        }
        return null;
    }

    ViewGroup content() {
        // Each shown window adds its root view to this frame, so child 0 is the bottom window.
        return activity.findViewById(android.R.id.content);
    }

    @Test
    public void theSavedKeepScreenOnIsAppliedWhenTheActivityResumes() {
        Prefs.putBoolean(PrefKey.KEEP_SCREEN_ON, true);
        // The saved flag is applied on resume, so pausing and resuming is what puts it into the
        // window's attributes.
        controller.pause().resume();
        assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
    }

    @Test
    public void confirmYesRunsTheActionAndCloses() {
        // One-element arrays let the lambdas record that they ran.
        boolean[] ran = {false};
        // ConfirmW shows itself on construction; Yes runs the action and closes the window.
        new ConfirmW("Delete the module", () -> ran[0] = true, null);
        assertNotNull(find(content(), "Delete the module"));
        assertNotNull(find(content(), "Are you sure?"));
        find(content(), "Yes").performClick();
        assertTrue(ran[0]);
        assertNull(find(content(), "Delete the module"));
        assertTrue(WindowStack.windows.isEmpty());
    }

    @Test
    public void windowsStackAndBackClosesTheTopOne() {
        ArrayList<String> calls = new ArrayList<>();
        Window below = new Window() {
            @Override
            public void onForeground() {
                calls.add("foreground");
            }
        };
        below.setTitle(R.string.modules);
        below.show(R.layout.fragment_w);
        MessageW top = new MessageW("Hello");
        top.callback = () -> calls.add("closed");
        assertEquals(2, content().getChildCount());
        assertNotNull(find(content().getChildAt(1), "Hello"));

        // Back closes only the top window: the one below gets onForeground before the closed
        // window's callback runs, giving the recorded order.
        activity.onBackPressed();
        assertEquals(1, content().getChildCount());
        assertNotNull(find(content(), "Modules"));
        assertEquals("[foreground, closed]", calls.toString());
        assertFalse(activity.isFinishing());
        // the last window stays; back then leaves the activity
        activity.onBackPressed();
        assertEquals(1, WindowStack.windows.size());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void buttonsCloseUnlessDisabledAndRefreshRebuildsThem() {
        Window window = new Window();
        ButtonSpec connect = window.addLeftButton(R.string.connect);
        int[] clicks = {0};
        connect.action = () -> clicks[0]++;
        // Buttons close their window by default, as Back does below; false keeps this window open
        // after the action.
        connect.closesWindow = false;
        window.show(R.layout.fragment_w_dialog);

        find(content(), "Connect").performClick();
        assertEquals(1, clicks[0]);
        assertTrue(WindowStack.windows.contains(window));

        // reset drops the button specs but leaves the shown views alone until refresh rebuilds
        // them from the new specs.
        window.reset();
        window.addRightButton(R.string.back);
        assertNotNull(find(content(), "Connect"));
        window.refresh();
        assertNull(find(content(), "Connect"));
        find(content(), "Back").performClick();
        assertFalse(WindowStack.windows.contains(window));
        assertEquals(0, content().getChildCount());
    }

    @Test
    public void windowIsToldWhenItsElementsAreModifiedOrNot() {
        ArrayList<Boolean> told = new ArrayList<>();
        Window window = new Window() {
            @Override
            public void onModifiedChanged(boolean modified) {
                told.add(modified);
            }
        };
        EditElemW name = new EditElemW("Name", "cam");
        window.addElement(name);
        window.show(R.layout.fragment_w);
        EditText field = (EditText) find(content(), "cam");

        // onModifiedChanged fires only when the modified state flips: cam2 gives true, cam3
        // changes nothing, and returning to the initial cam gives false.
        field.setText("cam2");
        field.setText("cam3");
        field.setText("cam");
        assertEquals("[true, false]", told.toString());
    }

    @Test
    public void activityInstFollowsTheActivity() {
        ArrayList<Object> seen = new ArrayList<>();
        // The listener receives null on pause and the activity on resume; removing it in finally
        // keeps the static list clean for later tests.
        ActivityInst.ActivityListener listener = seen::add;
        ActivityInst.listeners.add(listener);
        try {
            controller.pause();
            controller.resume();
        } finally {
            ActivityInst.listeners.remove(listener);
        }
        assertSame(activity, ActivityInst.activity);
        assertEquals(2, seen.size());
        assertNull(seen.get(0));
        assertSame(activity, seen.get(1));
    }
}
