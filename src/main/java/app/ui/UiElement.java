package app.ui;

import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import app.diagnostics.AppLog;

import util.timing.Action;

import zalverio.DimenUtil;

/**
 * One part of a window. build adds its views to a parent and returns the group that the next
 * element builds into. A changed element reports it with setModified, which its window sums up.
 */
public abstract class UiElement {
    public Window window;
    /** Run when the element's view is clicked. */
    public Action action;
    /** Params of the added view; null gives matchWrapParams. */
    public LinearLayout.LayoutParams layoutParams;
    /** Paddings in dp. */
    public int horizontalPadding = 12;
    public int verticalPadding = 6;
    public boolean modified;

    public abstract ViewGroup build(ViewGroup parent);

    public void addTo(ViewGroup parent, View view) {
        applyPadding(view);
        if (action != null)
            view.setOnClickListener(v -> run(action, "onClick"));
        parent.addView(view, layoutParams != null ? layoutParams : Layouts.matchWrapParams);
    }

    public void applyPadding(View view) {
        DimenUtil.setPaddingDp(view, horizontalPadding, verticalPadding, horizontalPadding, verticalPadding);
    }

    /** Called when the element leaves its window. */
    public void onRemoved() {
    }

    public void setModified(boolean modified) {
        this.modified = modified;
        if (window != null)
            window.updateModified();
    }

    public String getLogTag() {
        return window == null || window == this ? getClass().getSimpleName()
                : window.simpleName + "." + getClass().getSimpleName();
    }

    /** Runs a click's action; its failure is logged, not thrown into the view. */
    public void run(Action a, String what) {
        try {
            a.onAction();
        } catch (Exception e) {
            AppLog.log("ERROR", getLogTag(), what, e);
        }
    }
}
