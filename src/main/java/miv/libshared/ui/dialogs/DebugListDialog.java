/*
 * Builds a debug list whose four items each open a WidthTextViewDialog with a text payload. The
 * payloads are the app log, the collected config, the censored modules pref and the process list.
 * A toggle for the English locale follows, and the title is set to the debug string.
 */
package miv.libshared.ui.dialogs;

import app.config.ConfigPref;
import app.diagnostics.AppLog;
import app.diagnostics.JsonPrinter;
import app.diagnostics.PrefKey;
import app.diagnostics.Prefs;
import app.process.ProcessRegistry;

import com.google.gson.internal.LinkedTreeMap;

import miv.libshared.ui.dialogs.common.WidthTextViewDialog;
import miv.telegbot.R;

import monitoring.SystemInfoCollector;

public class DebugListDialog extends BaseDialog {

	@Override
    public void populateContent() {
		ListBuilder list = getListBuilder();

		// Each payload is computed when the list is built, not when the item is tapped.
		list.addItem(R.string.logger, WidthTextViewDialog.class
					,AppLog.getLog());

		list.addItem(R.string.config, WidthTextViewDialog.class
					,SystemInfoCollector.getConfig());

		// The stored modules value is parsed, censored and printed again. A missing pref passes
		// null to the censor.
		list.addItem(R.string.modules, WidthTextViewDialog.class
					,ConfigPref.censorToJson(JsonPrinter.GSON.fromJson(Prefs.preferences.getString(PrefKey.MODULES.toString(), null), LinkedTreeMap.class))
				);

		// false is passed to getProcesses as is.
		list.addItem(R.string.processes, WidthTextViewDialog.class
					,ProcessRegistry.getProcesses(false));

		// The toggle starts from the SET_EN_LOCALE pref, false when it is absent, and changes go
		// to PrefListeners.enLocaleListener.
		addToggle(R.string.en_locale, Prefs.preferences.getBoolean(PrefKey.SET_EN_LOCALE.toString(), false)
										 ,PrefListeners.enLocaleListener);

		setTitleId(R.string.debug);
	}

	public static final int flags = 0;
}
