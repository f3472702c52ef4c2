/*
 * Builds the main menu list. Debug appears when the DEBUG_MODE pref is set or the build is a debug
 * build. Settings, Feedback and About are always listed, and Buy full version only while the
 * FULL_VERSION pref is false. An Exit action ends with a DialogCallback into onAction, which shuts
 * the app down. A Close positive button follows.
 */
package miv.telegbot.dialogs;

import android.content.Intent;

import app.activity.ActivityInst;
import app.core.App;
import app.diagnostics.Prefs;
import app.process.ProcessRegistry;

import miv.libshared.ui.dialogs.DialogCallback;

import miv.libshared.base.MainService;
import miv.libshared.ui.dialogs.AboutDialog;
import miv.libshared.ui.dialogs.BillingDialog;
import miv.libshared.ui.dialogs.DebugListDialog;
import miv.libshared.ui.dialogs.EmailFeedbackDialog;
import miv.telegbot.R;

import miv.libshared.ui.dialogs.BaseDialog;

import miv.libshared.ui.dialogs.ListBuilder;

import miv.libshared.ui.dialogs.Strings;

public class MainMenuDialog extends BaseDialog {

	@Override
	public void populateContent() {

		ListBuilder list = getListBuilder();

		// These prefs are read by raw string keys rather than PrefKey values.
		if(Prefs.preferences.getBoolean("DEBUG_MODE", false)
				   || Strings.isDebugBuild())
		{ list.addItem(R.string.debug
								,DebugListDialog.class); }

		list.addItem(R.string.settings
					   ,SettingsDialog.class);

		if(!Prefs.preferences.getBoolean("FULL_VERSION",false)){
			list.addItem(R.string.buy_full_version
						   ,BillingDialog.class);
		}

		list.addItem(R.string.email_feedback, EmailFeedbackDialog.class);

		list.addItem(R.string.about
					   ,AboutDialog.class);

		// false and 0 are passed to addAction as is.
		list.addAction(App.getStringById(R.string.exit)
				,false
					   ,0
					   ,new DialogCallback(this));

		title = App.getStringById(R.string.main_menu);
		addPositiveButton(R.string.close);
	}

	/** Exit: the processes (the modules' among them) end, then the service and the activity. */
	@Override
	public void onAction(int which) {
		// Shutdown order: all processes end first, then App.running is cleared, the MainService is
		// stopped and the activity is finished.
		ProcessRegistry.endAll();
		App.running = false;
		context.stopService(new Intent(context, MainService.class));
		ActivityInst.activity.finish();
	}

	public static final int flags = 0;
	
}
