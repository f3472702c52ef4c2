/*
 * Lists a module's linked sources as two-line entries, and a tap on an entry dispatches
 * ActionAdapter code 17. onForeground rebuilds the title, list and buttons each time it is called,
 * including once from the constructor before show. A non-closing Connect button, dispatching code
 * 10, appears only when scanCandidates returns true. showExistingSources and showNewSources open
 * selection lists from unlinkedSources and newSources, answered by the remove and edit listeners.
 */
package miv.libshared.ui.w.module;

import android.util.Pair;

import app.core.App;
import app.thread.ActionAdapter;
import app.ui.ButtonSpec;
import app.ui.Window;

import config.model.ConfigTaskDispatcher;

import format.ListFormatter;

import module.proxy.ui.LinksSet;
import module.ui.SourcesEditListener;
import module.ui.SourcesRemoveListener;

import miv.libshared.ui.w.common.SelectListW;
import miv.libshared.ui.w.impl.elemw.ListSubWElemW;
import miv.libshared.ui.w.impl.elemw.custom.DoubleVTextElemW;
import miv.telegbot.R;

public class ModuleSourcesLinkListW extends Window {

	public final LinksSet model;

	public ModuleSourcesLinkListW(LinksSet model) {
		this.model = model;
		// Runs once, before the first onForeground reads getLinks and scanCandidates.
		model.invalidate();
		onForeground();
		show(R.layout.fragment_w_dialog);
	}

	@Override
	public void onForeground() {
		// reset comes first so each rebuild replaces the previous content rather than adding to
		// it.
		this.reset();

		this.title = App.getStringById(R.string.sources) + " " +
				ListFormatter.format(model.owner.labelFor(model.module));

		ListSubWElemW elem = new ListSubWElemW();
		addElement(elem);

		// Pair first becomes the arrowed title and second the subtitle of each row.
		for (Pair link : model.getLinks()) {
			DoubleVTextElemW info = new DoubleVTextElemW(
					elem.withArrow((String) link.first),
					(String) link.second);
			ListSubWElemW.SubItem item = elem.new SubItem(info);
			elem.subItems.add(item);
		}
		elem.listener = new ActionAdapter(this, 17);

		// With no candidates only the Back button remains.
		if (model.scanCandidates()) {
			ButtonSpec leftButton = addLeftButton(R.string.connect);
			leftButton.closesWindow = false;
			leftButton.action = new ConfigTaskDispatcher(this, 10);
		}

		addRightButton(R.string.back);
		refresh();
	}

	public final void showExistingSources() {
		SelectListW sub = new SelectListW();
		for (Pair cand : model.unlinkedSources) {
			// All candidates share the one sub-list; setupLayout follows the filling, and the
			// listener is set only afterwards.
			ListSubWElemW elem = sub.getSubList();
			DoubleVTextElemW info = new DoubleVTextElemW(
					sub.getSubList().withArrow((String) cand.first),
					(String) cand.second);
			ListSubWElemW.SubItem item = elem.new SubItem(info);
			elem.subItems.add(item);
		}

		sub.setTitle(R.string.connect_existing_module);
		sub.setupLayout();
		sub.getSubList().listener = new SourcesRemoveListener(this, sub);
	}

	/**
	 * Mirrors showExistingSources, drawing from newSources and answering through
	 * SourcesEditListener.
	 */
	public final void showNewSources() {
		SelectListW sub = new SelectListW();
		for (Pair cand : model.newSources) {
			ListSubWElemW elem = sub.getSubList();
			DoubleVTextElemW info = new DoubleVTextElemW(
					sub.getSubList().withArrow((String) cand.first),
					(String) cand.second);
			ListSubWElemW.SubItem item = elem.new SubItem(info);
			elem.subItems.add(item);
		}
		sub.setTitle(R.string.connect_new_module);
		sub.setupLayout();
		sub.getSubList().listener = new SourcesEditListener(this, sub);
	}

}
