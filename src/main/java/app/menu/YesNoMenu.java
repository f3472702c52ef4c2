/*
 * Asks a question: the title gets a question mark, and the yes and no commands run onYes or a
 * DismissAction on parent. Having two commands, they sit in their own row below the back button.
 */
package app.menu;

import app.core.App;
import app.callbacks.Producer;
import app.telegbot.nav.DismissAction;
import app.core.CommonUtil;

import miv.telegbot.R;

public class YesNoMenu extends MenuBase {
    public YesNoMenu(MenuBase parent, int titleRes, Producer onYes) {
        this(parent, App.getStringById(titleRes), onYes);
    }

    public YesNoMenu(MenuBase parent, String title, Producer onYes) {
        super(parent, CommonUtil.concat(title, "?").toString());

        addCommand(R.string.yes, onYes);
        addCommand(R.string.no, new DismissAction(parent, 5));
    }
}
