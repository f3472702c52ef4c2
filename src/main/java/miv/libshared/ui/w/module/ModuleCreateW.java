/*
 * Shows a dialog listing module names from ModuleLists. Picking one dispatches ActionDispatcher
 * code 3, which carries the whole pair; Cancel closes the dialog.
 */
package miv.libshared.ui.w.module;

import android.util.Pair;

import app.modules.ActionDispatcher;

import app.ui.Window;

import module.ui.ModuleLists;

import java.util.List;

import miv.libshared.ui.w.impl.elemw.ListSubWElemW;
import miv.telegbot.R;

public class ModuleCreateW extends Window {
	public ModuleCreateW() {
		setTitle(R.string.create);

		// p.first must be a List, because it is cast to one and fed to the option list.
		Pair p = ModuleLists.getModuleNamesAndIds();
		ListSubWElemW options = new ListSubWElemW((List) p.first);
		addElement(options);
		options.listener = new ActionDispatcher(this, p, 3);

		addRightButton(R.string.cancel);

		show(R.layout.fragment_w_dialog);
	}

}
