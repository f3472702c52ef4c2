package miv.libshared.ui.w.module;

import app.core.App;
import app.module.ModuleKind;
import app.modules.ActionDispatcher;
import app.modules.ModuleInstance;
import app.modules.ModuleTools;
import app.ui.ButtonSpec;
import app.ui.Window;

import module.proxy.ui.LinksSet;
import module.proxy.ui.ProxyLinkCollector;
import module.ui.ModuleActionHandler;
import module.ui.ModuleDetailsAction;
import module.ui.ModuleNameListener;
import module.ui.RecipientsActionListener;
import module.ui.SourcesActionListener;

import ui.listener.ItemClickListener;

import miv.libshared.ui.w.impl.elemw.CheckBoxElemW;
import miv.libshared.ui.w.impl.elemw.EditElemW;
import miv.libshared.ui.w.impl.elemw.ListSubWElemW;
import miv.telegbot.R;

/**
 * A module's window: its name (ModuleNameListener), settings, details, its sources and recipients,
 * the switch of its "Click" starter (ItemClickListener), Start, and Delete after a confirmation
 * (ActionDispatcher, then MultiCallback 7).
 */
public class ModuleW extends Window {

	public final ModuleInstance module;

	public ModuleW(ModuleInstance module) {
		this.module = module;
		fill();
		show(R.layout.fragment_w);
	}

	public final void fill() {
		reset();
		String name = ModuleTools.getName(module.moduleConfig, module.type, false);
		this.title = name;

		EditElemW nameField = new EditElemW(App.getStringById(R.string.name), name);
		nameField.changeListener = new ModuleNameListener(module);
		addElement(nameField);

		ListSubWElemW list = new ListSubWElemW();
		// A type without a config schema has no settings.
		if (module.type.configSchema != null)
			list.addItem(R.string.settings, new ModuleActionHandler(module, 1));
		list.addItem(R.string.details, new ModuleDetailsAction(module, 1));
		list.addItem(R.string.sources, new SourcesActionListener(new LinksSet(module), 0));
		list.addItem(R.string.recipients, new RecipientsActionListener(new ProxyLinkCollector(module), 0));
		addElement(list);

		// A module with a start link can have its own starter, linked to the starter's "Click".
		if (module.type.hasStartLink()) {
			boolean linked = module.controller.findLinked("Click", false, ModuleKind.Starter) != null;
			CheckBoxElemW starter = new CheckBoxElemW(R.string.starter, linked,
					new ItemClickListener(module, this, R.string.starter));
			starter.useCheckBox = false;
			addElement(starter);
		}

		// Delete and Start keep the window open: Delete asks first, in a window over this one.
		if (!module.type.unremovableByUser) {
			ButtonSpec delete = addLeftButton(R.string.delete);
			delete.action = new ActionDispatcher(this, module, 0);
			delete.closesWindow = false;
		}
		ButtonSpec start = addRightButton(R.string.start);
		start.action = new ModuleActionHandler(module, 0);
		start.closesWindow = false;
		addRightButton(R.string.back);
	}

	/** Back from settings or details: the name and the starter switch are read again. */
	@Override
	public void onForeground() {
		fill();
		refresh();
	}
}
