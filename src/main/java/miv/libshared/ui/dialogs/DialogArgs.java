package miv.libshared.ui.dialogs;

/**
 * The values a dialog is opened with; the first is its text.
 */
public class DialogArgs {
    public final Object[] values;

    public DialogArgs(Object... values) {
        this.values = values;
    }

    public Object get(int index) {
        return values[index];
    }

    /** The first value as text; null when there is none. */
    public String getText() {
        return values != null && values.length > 0 && values[0] != null ? values[0].toString() : null;
    }
}
