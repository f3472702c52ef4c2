/*
 * Opens the main menu of a launched HostActivity with a menu key-up event and checks its rows, the
 * dialogs they open, and the Settings and Exit entries. Dialogs are looked up by their class's
 * simple name as fragment tag, and clicks and row searches reuse DialogJobsTest's helpers. Exit
 * ends module processes and the activity, so after each test the static process registry is
 * reopened and emptied.
 */
package miv.telegbot.dialogs;

import static miv.libshared.ui.dialogs.DialogJobsTest.click;
import static miv.libshared.ui.dialogs.DialogJobsTest.find;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.view.KeyEvent;
import android.view.WindowManager;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.modules.ModuleController;

import app.diagnostics.PrefKey;
import app.diagnostics.Prefs;
import app.module.ModuleType;
import app.modules.ModuleManager;
import app.process.BaseProcess;
import app.process.ProcessRegistry;
import module.launch.ModuleStarter;

import java.util.ArrayList;
import java.util.Arrays;

import miv.libshared.base.MainService;
import miv.libshared.ui.dialogs.AboutDialog;
import miv.libshared.ui.dialogs.BillingDialog;
import miv.libshared.ui.dialogs.EmailFeedbackDialog;
import miv.telegbot.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import ui.HostActivity;
import miv.libshared.ui.dialogs.BaseDialog;

/** The main menu of the launched app, opened with the menu key, and its entries. */
@RunWith(RobolectricTestRunner.class)
public class MainMenuTest {
    HostActivity activity;

    @Before
    public void launch() {
        activity = Robolectric.buildActivity(HostActivity.class).setup().get();
    }

    @After
    public void reopenProcesses() {
        // Resets the static registry under its lock so the next test starts with it open and with
        // no names or counters.
        synchronized (ProcessRegistry.lock) {
            ProcessRegistry.open = true;
            ProcessRegistry.byName.clear();
            ProcessRegistry.counters.clear();
        }
    }

    BaseDialog shown(Class<?> cls) {
        return (BaseDialog) activity.getSupportFragmentManager().findFragmentByTag(cls.getSimpleName());
    }

    BaseDialog menu() {
        // Only the key-up event is sent; the menu is then found by its fragment tag.
        activity.onKeyUp(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_MENU));
        return shown(MainMenuDialog.class);
    }

    static ArrayList<String> rows(BaseDialog dialog) {
        ArrayList<String> rows = new ArrayList<>();
        for (int i = 0; i < dialog.container.getChildCount(); i++)
            rows.add(((TextView) dialog.container.getChildAt(i)).getText().toString());
        return rows;
    }

    @Test
    public void theMenuKeyOpensTheMenuWhoseEntriesOpenTheirDialogs() {
        BaseDialog menu = menu();
        assertEquals(Arrays.asList("Settings", "Buy full version", "Email feedback", "About", "Exit"), rows(menu));
        int[] entries = {R.string.settings, R.string.buy_full_version, R.string.email_feedback, R.string.about};
        Class<?>[] dialogs = {SettingsDialog.class, BillingDialog.class, EmailFeedbackDialog.class, AboutDialog.class};
        for (int i = 0; i < entries.length; i++) {
            // Each entry opens its dialog over the menu; it is dismissed so the menu, still
            // showing, serves the next entry.
            find(menu, entries[i]).performClick();
            BaseDialog dialog = shown(dialogs[i]);
            assertTrue(dialog.dialog.isShowing());
            dialog.dismiss();
        }
        assertTrue(menu.dialog.isShowing());
        click(menu, R.string.close);
        assertNull(shown(MainMenuDialog.class));
    }

    @Test
    public void debugShowsWithDebugModeAndBuyHidesOnceTheFullVersionIsSet() {
        // With both flags on, the menu built next has Debug as its first row and no Buy row.
        Prefs.preferences.edit().putBoolean("DEBUG_MODE", true).putBoolean("FULL_VERSION", true).apply();
        BaseDialog menu = menu();
        assertEquals(Arrays.asList("Debug", "Settings", "Email feedback", "About", "Exit"), rows(menu));
    }

    @Test
    public void settingsKeepTheScreenOnAndResetLeavesTheDialogOpen() {
        find(menu(), R.string.settings).performClick();
        BaseDialog settings = shown(SettingsDialog.class);
        // No camera module: the placeholder stays.
        assertNotNull(find(settings, R.string.empty));
        CompoundButton keepOn = (CompoundButton) find(settings, R.string.keep_the_screen_on);
        keepOn.performClick();
        assertTrue(Prefs.preferences.getBoolean(PrefKey.KEEP_SCREEN_ON.toString(), false));
        int flags = activity.getWindow().getAttributes().flags;
        // Switching the box on sets the keep-screen-on flag on the activity's window at once,
        // besides saving the preference.
        assertTrue((flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);

        // Reset undoes the box, the stored value and the window flag, and does not dismiss the
        // dialog.
        click(settings, R.string.reset);
        assertFalse(keepOn.isChecked());
        assertFalse(Prefs.preferences.getBoolean(PrefKey.KEEP_SCREEN_ON.toString(), true));
        assertEquals(0, activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        assertTrue(settings.dialog.isShowing());
    }

    @Test
    public void exitEndsTheModulesProcessesAndTheActivity() throws InterruptedException {
        // startModule returns a pair whose first part gives access to the running process.
        BaseProcess process = ModuleManager.startModule(new ModuleStarter(new ModuleController(ModuleType.Repeater).create())).first.getProcess();
        find(menu(), R.string.exit).performClick();
        // The process ends on its own thread.
        for (int i = 0; i < 500 && !process.finishing; i++)
            Thread.sleep(10);
        // The wait above polls up to about five seconds, 500 tries of 10 ms, so this fails if the
        // process never began finishing.
        assertTrue(process.finishing);
        assertTrue(ProcessRegistry.byUniqueName.isEmpty());
        // Exit also stops the main service, seen as the next stopped service, and finishes the
        // activity.
        assertEquals(MainService.class.getName(), shadowOf(activity).getNextStoppedService().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }
}
