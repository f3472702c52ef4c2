package miv.libshared.ui.w.module;

import android.util.Pair;

import app.core.SortOptions;
import app.diagnostics.PrefKey;
import app.diagnostics.Prefs;
import app.modules.ModuleInstance;
import app.ui.ButtonSpec;
import app.ui.Window;

import module.ui.ModuleLists;
import module.ui.ModulesListListener;

import java.util.ArrayList;

import miv.libshared.ui.w.impl.elemw.ListSubWElemW;
import miv.libshared.ui.w.impl.elemw.SpinnerElemW;
import miv.telegbot.R;

/**
 * The app's first window: the modules that pass the saved filter (SortOptions), sorted by label,
 * each opening its module window; the filter choice and Create (ModulesListListener).
 */
public class ModulesListW extends Window {

	public ModulesListW() {
		fill();
		show(R.layout.fragment_w);
	}

	public final void fill() {
		reset();
		setTitle(R.string.modules);
		ModulesListListener listener = new ModulesListListener(this);

		int filter = Prefs.preferences.getInt(PrefKey.UI_MODULES_FILTER.toString(), 0);
		addElement(new SpinnerElemW("", filter, SortOptions.getLabels(), listener));

		ArrayList<Pair<String, ModuleInstance>> modules = ModuleLists.getFilteredModules();
		ListSubWElemW list = new ListSubWElemW();
		for (Pair<String, ModuleInstance> module : modules)
			list.addItem(module.first, null);
		list.listener = i -> new ModuleW(modules.get(i).second);
		addElement(list);

		// Create opens its window over this one, which stays open.
		ButtonSpec create = addLeftButton(R.string.create);
		create.action = listener;
		create.closesWindow = false;
	}

	/** Reads the modules and the filter again and shows them. */
	@Override
	public void refresh() {
		fill();
		super.refresh();
	}

	@Override
	public void onForeground() {
		refresh();
	}
}
