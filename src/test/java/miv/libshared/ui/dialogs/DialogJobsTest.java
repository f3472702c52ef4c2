/*
 * Drives the shared dialogs inside a launched HostActivity under Robolectric: each is shown with
 * BaseDialog.show, its buttons are pressed through the builder's button specs, and its rows are
 * found by their shown text. After a click the main looper is drained, so dismissals have run
 * before the test checks the fragment manager, the clipboard, started intents or saved
 * preferences. The static click and find helpers are reused by other test classes.
 */
package miv.libshared.ui.dialogs;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.TextView;

import app.config.ConfigPref;
import app.diagnostics.AppLog;
import app.diagnostics.PrefKey;
import app.diagnostics.Prefs;

import java.util.ArrayList;

import miv.libshared.ui.dialogs.common.ConfirmDialog;
import miv.libshared.ui.dialogs.common.WidthTextViewDialog;
import miv.telegbot.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import standin.Billing;
import ui.HostActivity;

/** The dialogs' jobs in the launched app, each dialog opened as the main menu opens it. */
@RunWith(RobolectricTestRunner.class)
public class DialogJobsTest {
    HostActivity activity;

    @Before
    public void launch() {
        // A fresh activity is created, started and resumed for each test, so shown dialogs have a
        // fragment manager to attach to.
        activity = Robolectric.buildActivity(HostActivity.class).setup().get();
    }

    public static void click(BaseDialog dialog, int textId) {
        // Every button whose text resource matches is clicked.
        for (DialogBuilder.ButtonSpec spec : dialog.builder.buttons)
            if (spec.textId == textId)
                spec.button.performClick();
        // Idling runs whatever the click posted to the main looper, such as a dismissal, before
        // the caller's assertions.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The row or box of the dialog showing the text. */
    public static TextView find(View view, String text) {
        // Depth-first: the view is tested before its children and the first match in child order
        // wins; null when nothing in the tree matches.
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString()))
            return (TextView) view;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            TextView found = find(((ViewGroup) view).getChildAt(i), text);
            if (found != null)
                return found;
        }
        return null;
    }

    public static TextView find(BaseDialog dialog, int textId) {
        // Searches from the dialog window's content root, so rows outside the dialog's container
        // are found too, and compares against the resource text in the dialog's own context.
        return find(dialog.dialog.findViewById(android.R.id.content), dialog.context.getString(textId));
    }

    BaseDialog shown(Class<?> cls) {
        // Dialogs are added under their class's simple name as fragment tag; null means the dialog
        // is not, or no longer, added.
        return (BaseDialog) activity.getSupportFragmentManager().findFragmentByTag(cls.getSimpleName());
    }

    @Test
    public void debugTextsShowTheCensoredModulesAndCopyKeepsTheTextOpen() throws Exception {
        // Waits up to about a second, 100 tries of 10 ms, for a scheduled config save to finish
        // before the modules preference is written.
        for (int i = 0; i < 100 && ConfigPref.saveScheduled; i++)
            Thread.sleep(10);
        Prefs.putString(PrefKey.MODULES, "{\"modules\":{\"7\":{\"type\":\"Bot\",\"params\":{\"token\":\"123:abc\"}}}}");
        BaseDialog debug = BaseDialog.show(DebugListDialog.class, null);
        find(debug, R.string.modules).performClick();
        BaseDialog text = shown(WidthTextViewDialog.class);
        String shownText = text.args.getText();
        // The token is shown as "cen" and the JSON is indented, so a line break must appear.
        assertTrue(shownText, shownText.contains("\"token\": \"cen\"") && shownText.contains("\n"));
        assertFalse(shownText.contains("123:abc"));

        click(text, R.string.copy_to_clipboard);
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(shownText, clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertTrue(text.dialog.isShowing());

        find(debug, R.string.en_locale).performClick();
        assertTrue(Prefs.preferences.getBoolean("SET_EN_LOCALE", false));
    }

    @Test
    public void confirmYesRunsTheCallersActionAndNoDoesNot() {
        ArrayList<Integer> confirmed = new ArrayList<>();
        BaseDialog confirm = BaseDialog.show(ConfirmDialog.class, (d, which) -> confirmed.add(which), "Delete");
        // The message is the given title, a CR LF, then the fixed question.
        assertNotNull(find(confirm.container, "Delete\r\nAre you sure?"));
        click(confirm, R.string.no);
        assertTrue(confirmed.isEmpty());
        assertNull(shown(ConfirmDialog.class));

        confirm = BaseDialog.show(ConfirmDialog.class, (d, which) -> confirmed.add(which), "Delete");
        click(confirm, R.string.yes);
        assertEquals(1, confirmed.size());
        assertFalse(confirm.dialog.isShowing());
    }

    @Test
    public void buyingAsksTheBillingServiceWhichLeavesTheFullVersionUnset() {
        Billing.requests.clear();
        // Cancel sends no request; OK requests full_version but sets no FULL_VERSION preference
        // itself.
        click(BaseDialog.show(BillingDialog.class, null), R.string.cancel);
        assertTrue(Billing.requests.isEmpty());
        click(BaseDialog.show(BillingDialog.class, null), R.string.ok);
        assertEquals("full_version", Billing.requests.get(0));
        assertFalse(Prefs.preferences.contains("FULL_VERSION"));
        assertNull(shown(BillingDialog.class));
    }

    @Test
    public void feedbackEmailCarriesTheLogOnlyWhileTheBoxIsOn() {
        AppLog.info("DialogJobsTest", "feedback marker");
        click(BaseDialog.show(EmailFeedbackDialog.class, null), R.string.send);
        Intent email = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, email.getAction());
        assertTrue(email.getStringExtra(Intent.EXTRA_TEXT).contains("feedback marker"));

        BaseDialog feedback = BaseDialog.show(EmailFeedbackDialog.class, null);
        find(feedback, R.string.add_logs).performClick();
        click(feedback, R.string.send);
        // The box starts on, as the first email carried the log; one click turns it off and the
        // next email has no text extra at all.
        assertNull(shadowOf(activity).getNextStartedActivity().getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void aboutShowsTheAppOpensItsLinkAndSavesSendErrors() {
        BaseDialog about = BaseDialog.show(AboutDialog.class, null);
        find(about.container, "Telegbot").performClick();
        Intent link = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, link.getAction());
        assertEquals("market://details?id=miv.telegbot", link.getDataString());

        CompoundButton box = (CompoundButton) find(about, R.string.send_error_reports);
        assertFalse(box.isChecked());
        box.performClick();
        assertTrue(Prefs.preferences.getBoolean("SEND_ERRORS", false));
    }
}
