package app.ui;

import android.view.ViewGroup;

import java.util.LinkedList;

import app.core.App;

import util.timing.Action;

/**
 * A window: a title, elements built one after another into its fragment's content, and buttons
 * on the left and right. show puts it on top of the window stack (WindowStack); a button click
 * runs the button's action and closes it (unless the spec says not to).
 */
public class Window extends UiElement {
    public static int count;

    public final String simpleName = getClass().getSimpleName();
    public final String tag = simpleName + "#" + (++count);
    public String title;
    public final LinkedList<UiElement> elements = new LinkedList<>();
    public final LinkedList<ButtonSpec> leftButtons = new LinkedList<>();
    public final LinkedList<ButtonSpec> rightButtons = new LinkedList<>();
    public int layoutId;
    /** Run once the window is closed. */
    public Action callback;

    public Window() {
        window = this;
    }

    public void setTitle(int resId) {
        title = App.getStringById(resId);
    }

    public void addElement(UiElement element) {
        element.window = this;
        elements.add(element);
    }

    public ButtonSpec addLeftButton(int textId) {
        ButtonSpec spec = new ButtonSpec(textId);
        leftButtons.add(spec);
        return spec;
    }

    public ButtonSpec addRightButton(int textId) {
        ButtonSpec spec = new ButtonSpec(textId);
        rightButtons.add(spec);
        return spec;
    }

    @Override
    public ViewGroup build(ViewGroup parent) {
        for (UiElement element : elements)
            parent = element.build(parent);
        return parent;
    }

    public void show(int layoutId) {
        this.layoutId = layoutId;
        WindowStack.show(this);
    }

    public void dismiss() {
        WindowStack.removeWindow(this);
    }

    /** Drops the elements and buttons, so that the window can be filled again. */
    public void reset() {
        for (UiElement element : elements)
            element.onRemoved();
        elements.clear();
        leftButtons.clear();
        rightButtons.clear();
        modified = false;
    }

    /** Rebuilds the shown views from the elements and buttons. */
    public void refresh() {
        WindowFragment fragment = WindowStack.fragmentOf(this);
        if (fragment != null)
            fragment.rebuild();
    }

    /** Called when the window above it closes. */
    public void onForeground() {
    }

    /** Told whether any element is modified, each time that changes. */
    public void onModifiedChanged(boolean modified) {
    }

    public void updateModified() {
        boolean any = false;
        for (UiElement element : elements)
            any |= element.modified;
        if (any != modified) {
            modified = any;
            onModifiedChanged(any);
        }
    }

    /**
     * The action runs before the window closes, so Apply's edits are in place when the window's
     * closing callback runs.
     */
    public void click(ButtonSpec spec) {
        if (spec.action != null)
            run(spec.action, "button");
        if (spec.closesWindow)
            dismiss();
    }
}
