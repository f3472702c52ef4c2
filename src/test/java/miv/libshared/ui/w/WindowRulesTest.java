/*
 * Checks the window elements both in the launched activity and in windows shown directly: the
 * modules filter spinner, the custom resolution fields, a stepped range slider, the resolution
 * spinner's reselection delay and the module name field. Views are looked up in the activity's
 * content tree with WindowJobsTest's search, and each test starts from a cleared window stack.
 */
package miv.libshared.ui.w;

import static org.junit.Assert.*;

import android.graphics.Color;
import android.util.Range;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;

import app.modules.ModuleController;

import com.google.android.material.slider.RangeSlider;

import java.util.function.Predicate;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import app.diagnostics.PrefKey;
import app.diagnostics.Prefs;
import app.module.ModuleType;
import app.modules.ModuleInstance;
import app.modules.ModuleManager;
import app.modules.ModuleTools;
import app.schema.ModelColumn;
import app.ui.Window;
import app.ui.WindowStack;
import config.keys.ConfigKeys;
import miv.libshared.core.config.objects.ConfigHash;
import miv.libshared.ui.w.impl.elemw.NumberEditElemW;
import miv.libshared.ui.w.impl.elemw.RangeSliderElemW;
import miv.libshared.ui.w.impl.elemw.custom.ResolutionElemW;
import miv.libshared.ui.w.module.ModuleW;
import module.link.ModuleNewLink;
import module.link.PortKind;
import miv.telegbot.R;
import ui.HostActivity;

/** The rules the windows rest on: the saved filter, number field ranges, reselecting, names. */
@RunWith(RobolectricTestRunner.class)
public class WindowRulesTest {
    HostActivity activity;

    @Before
    public void launch() {
        // Also called again inside the filter test to reopen the app with the same preferences.
        WindowStack.windows.clear();
        activity = Robolectric.buildActivity(HostActivity.class).setup().get();
    }

    View find(Predicate<View> test) {
        return WindowJobsTest.find(activity.findViewById(android.R.id.content), test);
    }

    View find(String text) {
        return WindowJobsTest.find(activity.findViewById(android.R.id.content), text);
    }

    @Test
    public void theFilterChoiceIsSavedAndListsOnlyTheModulesItLets() {
        ModuleInstance system = ModuleTools.findByType(ModuleType.System);
        // Only this repeater is linked to the System module's AppLaunch start port; the second
        // repeater, left with its default name, has no such link.
        ModuleInstance launched = new ModuleController(ModuleType.Repeater).create();
        launched.moduleConfig.put(ModelColumn.name, "Launched one");
        ModuleManager.addLink(new ModuleNewLink(launched.id, system.id, "AppLaunch", PortKind.Start));
        new ModuleController(ModuleType.Repeater).create();

        ((Spinner) find(Spinner.class::isInstance)).setSelection(1);
        ShadowLooper.idleMainLooper();
        assertEquals(1, Prefs.preferences.getInt(PrefKey.UI_MODULES_FILTER.toString(), 0));
        // The app opened again shows the saved choice and what it lets through.
        launch();
        // After relaunch, filter position 1 lists the linked module and leaves out the unlinked
        // Repeater 2.
        assertEquals(1, ((Spinner) find(Spinner.class::isInstance)).getSelectedItemPosition());
        assertNotNull(find("\u203A Launched one"));
        assertNull(find("\u203A Repeater 2"));
    }

    ResolutionElemW showResolution(ConfigHash config) {
        // A bare Window holding one element, shown with the dialog layout, is enough to host the
        // resolution spinner.
        Window window = new Window();
        ResolutionElemW element = new ResolutionElemW("Size", config, null);
        window.addElement(element);
        window.show(R.layout.fragment_w_dialog);
        return element;
    }

    @Test
    public void numberFieldsTintOutOfRangeTextAndKeepTheLastGoodValue() throws Exception {
        ConfigHash config = new ConfigHash(ConfigKeys.class, null);
        ResolutionElemW resolution = showResolution(config);
        // With no width set the spinner starts on position 1, while a set width of 700 selects
        // position 0 in the reselection test.
        assertEquals(1, resolution.spinner.getSelectedItemPosition());
        // A debounced spinner takes no choice within a second of being set.
        Thread.sleep(1100);
        // Calling the listener directly with position 0 puts the custom resolution window on the
        // stack.
        resolution.spinner.getOnItemSelectedListener().onItemSelected(resolution.spinner, null, 0, 0);
        ResolutionElemW.CustomResolutionW custom = (ResolutionElemW.CustomResolutionW) WindowStack.windows.getLast();
        NumberEditElemW width = (NumberEditElemW) custom.elements.get(0);
        NumberEditElemW height = (NumberEditElemW) custom.elements.get(1);
        // The unset width (-1) is out of range: the field starts empty; emptied, it gives -1.
        assertEquals("", width.editText.getText().toString());
        width.editText.setText("700");
        // The window's width follows each valid edit at once; the delta 0 makes the comparison
        // exact.
        assertEquals(700, custom.width, 0);
        width.editText.setText("");
        assertEquals(-1, custom.width, 0);

        width.editText.setText("20000");
        assertEquals(Color.RED, width.tintColor);
        // 20000 is above the allowed maximum: the text turns red and the width keeps its last good
        // value, the -1 from the emptied field.
        assertEquals(-1, custom.width, 0);
        // Losing focus commits the clamped value.
        width.editText.getOnFocusChangeListener().onFocusChange(width.editText, true);
        width.editText.getOnFocusChangeListener().onFocusChange(width.editText, false);
        assertEquals("15360", width.editText.getText().toString());
        assertEquals(-1, width.tintColor);
        assertEquals(15360, custom.width, 0);

        // Text that is not a number is tinted red too, and a valid 600 clears the tint.
        height.editText.setText("abc");
        assertEquals(Color.RED, height.tintColor);
        height.editText.setText("600");
        assertEquals(-1, height.tintColor);
        find("Apply").performClick();
        assertEquals(15360, config.getInt(ConfigKeys.width));
        assertEquals(600, config.getInt(ConfigKeys.height));
        // Apply writes both numbers into the config, and the spinner then shows them as a custom
        // entry.
        assertEquals("Custom 15360×600", resolution.spinner.getSelectedItem());
    }

    @Test
    public void theRangeSliderMovesByItsGivenStep() {
        Window window = new Window();
        RangeSliderElemW zone = new RangeSliderElemW("Zone", new Range<>(0.0, 10.0), 0.5, new Range<>(2.5, 3.5), null);
        window.addElement(zone);
        window.show(R.layout.fragment_w_dialog);
        RangeSlider slider = (RangeSlider) find(RangeSlider.class::isInstance);
        // A 1000 px wide layout lets the touch position map onto the 0 to 10 scale.
        slider.layout(0, 0, 1000, 0);
        slider.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 450, 0, 0));
        // The touch at x 450 of 1000 picks 4.5, a multiple of the 0.5 step; the upper thumb at 3.5
        // is nearer and moves there while 2.5 stays.
        assertEquals(new Range<>(2.5, 4.5), zone.selection);
    }

    @Test
    public void pickingTheSelectedEntryAgainIsReportedOnceASecondHasPassed() throws Exception {
        ConfigHash config = new ConfigHash(ConfigKeys.class, null);
        config.put(ConfigKeys.width, 700);
        ResolutionElemW resolution = showResolution(config);
        assertEquals(0, resolution.spinner.getSelectedItemPosition());
        // Reselecting the current entry right after showing is ignored; after more than a second
        // the same call opens the custom window.
        resolution.spinner.setSelection(0);
        assertFalse(WindowStack.windows.getLast() instanceof ResolutionElemW.CustomResolutionW);
        Thread.sleep(1100);
        resolution.spinner.setSelection(0);
        assertTrue(WindowStack.windows.getLast() instanceof ResolutionElemW.CustomResolutionW);
    }

    @Test
    public void typingTheTypesNameStoresNoNameAndAnUnchangedNameWritesNothing() {
        ModuleInstance first = new ModuleController(ModuleType.Repeater).create();
        ModuleInstance second = new ModuleController(ModuleType.Repeater).create();
        ModuleW window = new ModuleW(second);
        EditText name = (EditText) find(EditText.class::isInstance);
        // Typing the name that would be shown by default stores nothing, so the config still has
        // no name entry.
        name.setText("Repeater 2");
        assertNull(second.moduleConfig.get(ModelColumn.name));
        name.setText("Echo");
        name.setText("Repeater");
        // Going back to the bare type name after a real name stores an empty string, and the shown
        // name falls back to Repeater 2.
        assertEquals("", second.moduleConfig.getStr(ModelColumn.name));
        assertEquals("Repeater 2", ModuleTools.getName(second.moduleConfig, null, false));
        // The other module of the same type is left untouched by this window.
        assertNull(first.moduleConfig.get(ModelColumn.name));
        window.dismiss();
    }
}
