/*
 * Lists a module's linked recipients as two-line entries; a tap on an entry dispatches
 * ActionAdapter code 16. onForeground rebuilds the title, entries and buttons, and the constructor
 * calls it once before show. A Connect button is added only when scanCandidates returns true; it
 * keeps the window open and dispatches code 9. showExistingRecipients and showNewRecipients open
 * selection lists built from unlinkedLabels and newLabels, handled by the remove and edit
 * listeners.
 */
package miv.libshared.ui.w.module;

import android.util.Pair;

import app.core.App;
import app.thread.ActionAdapter;
import app.ui.ButtonSpec;
import app.ui.Window;

import config.model.ConfigTaskDispatcher;

import format.ListFormatter;

import module.proxy.ui.ProxyLinkCollector;
import module.ui.RecipientsEditListener;
import module.ui.RecipientsRemoveListener;

import miv.libshared.ui.w.common.SelectListW;
import miv.libshared.ui.w.impl.elemw.ListSubWElemW;
import miv.libshared.ui.w.impl.elemw.custom.DoubleVTextElemW;
import miv.telegbot.R;

public class ModuleRecipientsLinkListW extends Window {

	public final ProxyLinkCollector model;

	public ModuleRecipientsLinkListW(ProxyLinkCollector model) {
		this.model = model;
		// Called once, before the first onForeground reads getLinks and scanCandidates.
		model.invalidate();
		onForeground();
		show(R.layout.fragment_w_dialog);
	}

	@Override
	public void onForeground() {
		// Starts from reset so each return to the foreground rebuilds the whole content from the
		// model.
		this.reset();

		this.title = App.getStringById(R.string.recipients) + " " +
				ListFormatter.format(model.owner.labelFor(model.module));

		ListSubWElemW elem = new ListSubWElemW();
		addElement(elem);

		// In each pair, first becomes the arrowed title and second the subtitle.
		for (Pair link : model.getLinks()) {
			DoubleVTextElemW info = new DoubleVTextElemW(
					elem.withArrow((String) link.first),
					(String) link.second);
			ListSubWElemW.SubItem item = elem.new SubItem(info);
			elem.subItems.add(item);
		}
		elem.listener = new ActionAdapter(this, 16);

		// The button is added only when scanCandidates returns true, so the window may show only
		// Back.
		if (model.scanCandidates()) {
			ButtonSpec leftButton = addLeftButton(R.string.connect);
			leftButton.closesWindow = false;
			leftButton.action = new ConfigTaskDispatcher(this, 9);
		}

		addRightButton(R.string.back);
		refresh();
	}

	public final void showExistingRecipients() {
		SelectListW sub = new SelectListW();
		for (Pair cand : model.unlinkedLabels) {
			// Every candidate goes into the same sub-list; setupLayout runs only after all items
			// are added, and the listener is attached after that.
			ListSubWElemW elem = sub.getSubList();
			DoubleVTextElemW info = new DoubleVTextElemW(
					sub.getSubList().withArrow((String) cand.first),
					(String) cand.second);
			ListSubWElemW.SubItem item = elem.new SubItem(info);
			elem.subItems.add(item);
		}
		sub.setTitle(R.string.connect_existing_module);
		sub.setupLayout();
		sub.getSubList().listener = new RecipientsRemoveListener(this, sub);
	}

	/**
	 * Same construction as showExistingRecipients, but it draws from newLabels and answers through
	 * RecipientsEditListener.
	 */
	public final void showNewRecipients() {
		SelectListW sub = new SelectListW();
		for (Pair cand : model.newLabels) {
			ListSubWElemW elem = sub.getSubList();
			DoubleVTextElemW info = new DoubleVTextElemW(sub.getSubList().withArrow((String) cand.first), (String) cand.second);
			ListSubWElemW.SubItem item = elem.new SubItem(info);
			elem.subItems.add(item);
		}
		sub.setTitle(R.string.connect_new_module);
		sub.setupLayout();
		sub.getSubList().listener = new RecipientsEditListener(this, sub);
	}

}
