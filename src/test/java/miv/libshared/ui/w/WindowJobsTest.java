/*
 * Drives the module windows of a launched HostActivity as a user would: views are found by their
 * shown text in the top window, clicked, and the main looper is drained after each click. The
 * static WindowStack is cleared before each launch, and processes started by a test are ended
 * after it. The tests follow a module from creation in the list through renaming, starting,
 * linking and deleting, and check that a setting edit survives a reload of the application.
 */
package miv.libshared.ui.w;

import static org.junit.Assert.*;

import android.content.ClipboardManager;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import java.util.function.Predicate;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import app.config.ConfigPref;
import app.core.App;
import app.module.ModuleKind;
import app.modules.ModuleInstance;
import app.modules.ModuleManager;
import app.modules.ModuleTools;
import app.modules.ModulesJobsTest;
import app.process.ProcessRegistry;
import app.ui.WindowStack;
import miv.libshared.ui.w.module.ModuleRecipientsLinkListW;
import miv.libshared.ui.w.module.ModuleW;
import miv.libshared.ui.w.module.ModulesListW;
import repeater.RepeatConfig;
import ui.HostActivity;

/** The window jobs, driven through the launched app's views as a user would. */
@RunWith(RobolectricTestRunner.class)
public class WindowJobsTest {
    HostActivity activity;

    @Before
    public void launch() {
        // The window stack is static and is shown again by a new activity, so it is cleared first
        // to give each test just the modules list.
        WindowStack.windows.clear();
        activity = Robolectric.buildActivity(HostActivity.class).setup().get();
    }

    @After
    public void tearDown() throws InterruptedException {
        ModulesJobsTest.endProcesses();
    }

    /**
     * Checks the flag under the timer's lock up to 100 times, 10 ms apart, so it returns after
     * about a second even if a save is still scheduled.
     */
    public static void awaitSaved() throws InterruptedException {
        for (int i = 0; i < 100; i++) {
            synchronized (ConfigPref.timer) {
                if (!ConfigPref.saveScheduled)
                    return;
            }
            Thread.sleep(10);
        }
    }

    static View find(View root, Predicate<View> test) {
        if (test.test(root))
            return root;
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            View found = find(((ViewGroup) root).getChildAt(i), test);
            if (found != null)
                return found;
        }
        return null;
    }

    static View find(View root, String text) {
        return find(root, v -> v instanceof TextView && ((TextView) v).getText().toString().equals(text));
    }

    /** Finds the text in the top window. */
    public View top(String text) {
        ViewGroup content = activity.findViewById(android.R.id.content);
        // Each window is a child of the content view and the last child is on top, so only that
        // window is searched.
        return find(content.getChildAt(content.getChildCount() - 1), text);
    }

    /** The edit field of the label that starts with the text, in the top window. */
    public EditText field(String label) {
        ViewGroup content = activity.findViewById(android.R.id.content);
        View view = find(content.getChildAt(content.getChildCount() - 1),
                v -> v instanceof TextView && ((TextView) v).getText().toString().startsWith(label));
        // Relies on the row layout: the label's parent holds, as its second child, a group whose
        // first child is the edit field.
        return (EditText) ((ViewGroup) ((ViewGroup) view.getParent()).getChildAt(1)).getChildAt(0);
    }

    public void click(String text) {
        View view = top(text);
        assertNotNull(text, view);
        view.performClick();
        ShadowLooper.idleMainLooper();
    }

    ModuleInstance createRepeater() {
        click("Create");
        click("\u203A Repeater");
        // Creating a repeater opens its window on top of the stack, and the module is read from
        // that window.
        return ((ModuleW) WindowStack.windows.getLast()).module;
    }

    @Test
    public void theListCreatesAModuleAndOpensItsWindow() {
        assertTrue(WindowStack.windows.getFirst() instanceof ModulesListW);
        assertNotNull(top("\u203A System"));
        click("Create");
        // System is there already; a single-instance type is not offered again.
        assertNull(top("\u203A System"));
        ModuleInstance created = createRepeater();
        assertEquals("Repeater", created.type.type);
        assertNotNull(top("Repeater"));
        // A new activity of the same run shows the open windows again.
        activity = Robolectric.buildActivity(HostActivity.class).setup().get();
        // Both open windows, the list and the module, are added to the new activity's content
        // view.
        assertEquals(2, ((ViewGroup) activity.findViewById(android.R.id.content)).getChildCount());
        click("Back");
        assertNotNull(top("\u203A Repeater"));
    }

    @Test
    public void theModuleWindowRenamesStartsAndDeletes() {
        ModuleInstance module = createRepeater();
        EditText name = field("Name");
        name.setText("Echo");
        // Typing writes straight into the module config with no save step; an emptied field stores
        // an empty string.
        assertEquals("Echo", ModuleTools.getName(module.moduleConfig, null, false));
        name.setText("");
        assertEquals("", module.moduleConfig.getStr(app.schema.ModelColumn.name));

        click("Start");
        // The started process is registered under the type name, a dash and the module id.
        assertNotNull(ProcessRegistry.byName.get("Repeater-" + module.id));
        click("\u203A Recipients");
        assertTrue(WindowStack.windows.getLast() instanceof ModuleRecipientsLinkListW);
        click("Back");

        click("Delete");
        assertNotNull(top("Are you sure?"));
        click("Yes");
        assertNull(ModuleManager.getModule(module.id));
        // After deletion only the modules list is left, and the module is gone from it.
        assertEquals(1, WindowStack.windows.size());
        assertNull(top("\u203A Repeater"));
    }

    @Test
    public void aSettingEditIsWrittenIntoTheModuleAndSaved() throws Exception {
        ModuleInstance module = createRepeater();
        click("\u203A Settings");
        for (String label : new String[]{"Seconds", "Minutes", "Hours", "Days"})
            assertNotNull(field(label));
        // The trailing space limits the match to a label that starts with the word Repeat followed
        // by a space.
        field("Repeat ").setText("3");
        assertEquals(3, module.getModuleHash().getInt(RepeatConfig.repeat));
        awaitSaved();
        // Running the application's onCreate again reloads the modules, so the value read
        // afterward is the saved one.
        App.application.onCreate();
        assertEquals(3, ModuleManager.getModule(module.id).getModuleHash().getInt(RepeatConfig.repeat));
    }

    @Test
    public void detailsAreShownAndCopied() {
        ModuleInstance module = createRepeater();
        click("\u203A Details");
        click("Copy to clipboard");
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        assertTrue(clipboard.getPrimaryClip().getItemAt(0).getText().toString().startsWith("Module Id: " + module.id));
    }

    @Test
    public void theStarterSwitchMakesAndClosesTheModulesClickStarter() {
        ModuleInstance module = createRepeater();
        CompoundButton starter = (CompoundButton) top("Starter");
        starter.setChecked(true);
        // Checking the switch creates a starter module named Starter, linked to this module on its
        // Click port.
        ModuleInstance made = module.controller.findLinked("Click", false, ModuleKind.Starter);
        assertEquals("Starter", ModuleTools.getName(made.moduleConfig, null, false));
        starter.setChecked(false);
        assertNull(ModuleManager.getModule(made.id));
        assertNull(module.controller.findLinked("Click", false, ModuleKind.Starter));
    }
}
