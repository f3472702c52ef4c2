/*
 * Fills the About dialog. It shows the app name, the device id and the version name, each centred
 * with its own text size. After a separator comes a checkbox for sending error reports, and the
 * title id is set to 0.
 */
package miv.libshared.ui.dialogs;

import app.core.App;
import app.diagnostics.DeviceInfo;
import app.diagnostics.PrefKey;
import app.diagnostics.Prefs;

import android.view.Gravity;
import android.widget.TextView;

import miv.telegbot.R;

import app.imagesend.BuildConstants;

public class AboutDialog extends BaseDialog {

	@Override
    public void populateContent() {
		TextView name_tv = addText(Strings.byName("app_name"));
		String url = getUrl();
		// A tap on the name runs a ClickHandler built from an ErrorReportAction for this dialog
		// and the URL returned by getUrl().
		name_tv.setOnClickListener( new ClickHandler(new ErrorReportAction(this), url));
		{
			name_tv.setGravity(Gravity.CENTER);
			name_tv.setTextSize(22);
		}

		TextView device_id_tv = addText(App.getStringById(R.string.device_id)
										 +": "+ DeviceInfo.getDeviceId());
		{
			device_id_tv.setGravity(Gravity.CENTER);
			device_id_tv.setTextSize(14);
		}

		TextView version_tv = addText(App.getStringById(R.string.version)
										 +": "+ BuildConstants.VERSION_NAME);
		{
			version_tv.setGravity(Gravity.CENTER);
			version_tv.setTextSize(16);
		}

		addSeparator();
		
		// The box starts from the stored SEND_ERRORS pref, false when it is absent, and changes go
		// to AppLinks.sendErrorsListener.
		addCheckBox(R.string.send_error_reports,
				Prefs.preferences.getBoolean(PrefKey.SEND_ERRORS.toString(), false),
				AppLinks.sendErrorsListener);
		setTitleId(0);
	}
	
	public int flags = 0;
	public static final int NO_FLAGS = 0;

	public long startTime;
}
