/*
 * Checks the button wiring of BaseDialog under Robolectric: a message box's OK closes the dialog,
 * removes its fragment and calls back only when asked to, and a button added after showing works
 * once refreshed, can keep the dialog open, and dismiss still removes the fragment.
 */
package miv.libshared.ui.dialogs;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.widget.Button;

import java.util.ArrayList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import miv.libshared.ui.dialogs.common.MessageBoxDialog;
import miv.telegbot.R;
import ui.HostActivity;

@RunWith(RobolectricTestRunner.class)
public class DialogsTest {
    HostActivity activity;
    /**
     * JUnit makes a new instance for each test method, so each test starts with an empty list of
     * reported which values.
     */
    ArrayList<Integer> confirmed = new ArrayList<>();

    @Before
    public void launch() {
        activity = Robolectric.buildActivity(HostActivity.class).setup().get();
    }

    static Button button(BaseDialog dialog, int textId) {
        for (DialogBuilder.ButtonSpec spec : dialog.builder.buttons) {
            if (spec.textId == textId)
                return spec.button;
        }
        return null;
    }

    @Test
    public void messageBoxOkClosesAndConfirms() {
        // The last argument decides whether OK reports back: true here adds one entry, false below
        // adds none.
        BaseDialog box = BaseDialog.show(MessageBoxDialog.class, (d, which) -> confirmed.add(which), "Saved", true);
        Dialog shown = ShadowDialog.getLatestDialog();
        assertTrue(shown.isShowing());
        assertSame(box, activity.getSupportFragmentManager().findFragmentByTag("MessageBoxDialog"));

        button(box, R.string.ok).performClick();
        // Dismissal goes through the main looper, so it is idled before the dialog and fragment
        // are checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(shown.isShowing());
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("MessageBoxDialog"));
        assertEquals(1, confirmed.size());

        box = BaseDialog.show(MessageBoxDialog.class, (d, which) -> confirmed.add(which), "Saved", false);
        button(box, R.string.ok).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, confirmed.size());
    }

    @Test
    public void buttonKeepsTheDialogOpenWithoutDismissAndRefreshAddsLateButtons() {
        BaseDialog dialog = BaseDialog.show(BaseDialog.class, null);
        DialogBuilder.ButtonSpec copy = dialog.addNeutralButton(R.string.copy_to_clipboard);
        copy.dismiss = false;
        copy.callback = (d, which) -> confirmed.add(which);
        // refreshButton gives the late spec its button, carrying the callback and the dismiss flag
        // set just above; the clicks below go through that button.
        copy.builder.refreshButton(copy);

        copy.button.performClick();
        copy.button.performClick();
        assertEquals(2, confirmed.size());
        assertTrue(dialog.dialog.isShowing());
        // The late spec is also found through the builder's button list, and clicking it there
        // still leaves the dialog open.
        button(dialog, R.string.copy_to_clipboard).performClick();
        assertTrue(dialog.dialog.isShowing());
        dialog.dismiss();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.dialog.isShowing());
        assertFalse(dialog.isAdded());
    }
}
