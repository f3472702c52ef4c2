package app.ui;

import util.timing.Action;

/**
 * A window button: its label, the action it runs, and whether a click also closes the window
 * (closesWindow, the default). Connect-style buttons that open a picker over their window clear
 * it.
 */
public class ButtonSpec {
    public final int textId;
    public Action action;
    public boolean closesWindow = true;

    public ButtonSpec(int textId) {
        this.textId = textId;
    }
}
