/*
 * Hosts a dialog that is built in code inside a fragment with no view of its own. show creates the
 * subclass by reflection, stores its values and listener, and adds it to the activity. When the
 * fragment is created, onCreateView makes a vertical container and lets the subclass fill it
 * through populateContent and the add helpers. It then wraps that container in a scroll view above
 * the builder's button panel in a platform Dialog. Dismissing that Dialog removes the fragment.
 */
package miv.libshared.ui.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Switch;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import app.activity.ActivityInst;
import app.diagnostics.AppLog;
import app.ui.Layouts;

import zalverio.DimenUtil;

/**
 * A dialog in a fragment. When added, populateContent fills container with rows and
 * adds buttons; then a platform Dialog shows them with the title (none when null). Dismissing it
 * removes the fragment. listener is the caller's, told by onConfirmed.
 */
public class BaseDialog extends Fragment implements DialogInterface, DialogInterface.OnDismissListener {
    /**
     * show replaces this with the values passed to it; the default has no values, so getText
     * returns null.
     */
    public DialogArgs args = new DialogArgs();
    public DialogInterface.OnClickListener listener;
    /**
     * Set at the start of onCreateView, so addText, setTitleId and getUrl work only from then on.
     */
    public Context context;
    /**
     * The rows added by the helpers go here; null until onCreateView.
     */
    public ViewGroup container;
    public String title;
    public boolean fullWidth;
    /**
     * Holds the button specs added during populateContent until buildPanel turns them into views.
     */
    public final DialogBuilder builder = new DialogBuilder(this);
    public Dialog dialog;

    /** Opens a dialog of the class over the activity; null when that fails. */
    public static BaseDialog show(Class<? extends BaseDialog> cls, DialogInterface.OnClickListener listener, Object... values) {
        try {
            // Needs a public no-argument constructor; otherwise the exception is logged and show
            // returns null.
            BaseDialog dialog = cls.newInstance();
            dialog.args = new DialogArgs(values);
            dialog.listener = listener;
            // The commit is scheduled, so populateContent has not run yet when show returns the
            // dialog.
            ActivityInst.activity.getSupportFragmentManager().beginTransaction()
                    .add(dialog, cls.getSimpleName())
                    .commit();
            return dialog;
        } catch (Exception e) {
            AppLog.log("ERROR", "BaseDialog", "show " + cls.getSimpleName(), e);
            return null;
        }
    }

    public void populateContent() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
        context = getActivity();
        LinearLayout content = new LinearLayout(context);
        content.setOrientation(LinearLayout.VERTICAL);
        container = content;
        // Runs before the Dialog exists, and title and fullWidth are read just after it, so a
        // subclass sets them here.
        populateContent();

        dialog = new Dialog(context);
        // requestWindowFeature has to come before setContentView, which the platform requires.
        if (title == null)
            dialog.requestWindowFeature(android.view.Window.FEATURE_NO_TITLE);
        else
            dialog.setTitle(title);
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        ScrollView scroll = new ScrollView(context);
        scroll.addView(content);
        // With weight 1 the scroll view takes the height left beside the button panel, so long
        // content scrolls while the buttons stay in view.
        root.addView(scroll, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        root.addView(builder.buildPanel(context), Layouts.matchWrapParams);
        dialog.setContentView(root);
        // Set after setContentView so that the window stretches to the screen width.
        if (fullWidth)
            dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        dialog.setOnDismissListener(this);
        dialog.show();
        // No fragment view: everything shown lives in the Dialog's own window.
        return null;
    }

    @Override
    public void onDismiss(DialogInterface dialogInterface) {
        // Skips the removal once the fragment is detached, where getParentFragmentManager would
        // throw.
        if (isAdded())
            getParentFragmentManager().beginTransaction().remove(this).commit();
    }

    @Override
    public void dismiss() {
        // Before onCreateView there is no Dialog, and the call does nothing.
        if (dialog != null)
            dialog.dismiss();
    }

    @Override
    public void cancel() {
        dismiss();
    }

    /** Tells the caller's listener that the dialog was confirmed. */
    public void onConfirmed() {
        // Always reports BUTTON_POSITIVE, whichever button or row led here.
        if (listener != null)
            listener.onClick(this, BUTTON_POSITIVE);
    }

    /** The dialog's own action, which its DialogCallback runs; by default the caller is told. */
    public void onAction(int which) {
        // The default ignores which.
        onConfirmed();
    }

    /** The app's page in the app store. */
    public String getUrl() {
        return "market://details?id=" + context.getPackageName();
    }

    public TextView addText(String text) {
        TextView view = new TextView(context);
        view.setText(text);
        // 8 dp at the sides, 6 dp above and below.
        DimenUtil.setPaddingDp(view, 8, 6, 8, 6);
        container.addView(view, Layouts.matchWrapParams);
        return view;
    }

    public void addSeparator() {
        View line = new View(context);
        line.setBackgroundColor(Color.GRAY);
        // A grey line the full width and 1 dp high.
        container.addView(line, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DimenUtil.dpToPx(1)));
    }

    public CheckBox addCheckBox(int textId, boolean checked, CompoundButton.OnCheckedChangeListener listener) {
        return addCompound(new CheckBox(context), textId, checked, listener);
    }

    public Switch addToggle(int textId, boolean checked, CompoundButton.OnCheckedChangeListener listener) {
        return addCompound(new Switch(context), textId, checked, listener);
    }

    public <T extends CompoundButton> T addCompound(T button, int textId, boolean checked, CompoundButton.OnCheckedChangeListener listener) {
        button.setText(textId);
        button.setChecked(checked);
        button.setOnCheckedChangeListener(listener);
        container.addView(button, Layouts.matchWrapParams);
        return button;
    }

    public DialogBuilder.ButtonSpec addPositiveButton(int textId) {
        // A button added after the panel is built shows at once but goes after the existing ones,
        // not in neutral, negative, positive order.
        return builder.addButton(BUTTON_POSITIVE, textId);
    }

    public DialogBuilder.ButtonSpec addNegativeButton(int textId) {
        return builder.addButton(BUTTON_NEGATIVE, textId);
    }

    public DialogBuilder.ButtonSpec addNeutralButton(int textId) {
        return builder.addButton(BUTTON_NEUTRAL, textId);
    }

    /** 0 shows no title. */
    public void setTitleId(int textId) {
        // An id of 0 clears the title, so the Dialog is shown with no title bar.
        title = textId == 0 ? null : context.getString(textId);
    }

    /** Padding in dp around the content. */
    public void setContentPadding(int padding) {
        // Replaces any padding the container had.
        DimenUtil.setPaddingDp(container, padding, padding, padding, padding);
    }

    public ListBuilder getListBuilder() {
        return new ListBuilder(this);
    }
}
