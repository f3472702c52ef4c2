/*
 * Builds the settings dialog: a placeholder line between separators, a Reset button that keeps the
 * dialog open, an optional camera chooser and a keep-screen-on toggle. The chooser appears only
 * when some module's processClass is DeviceCamera. setCamera then takes that module's oldapi
 * ConfigHash into camera and builds a spinner from the index option's choiceTitle. It also
 * registers the dialog with the hash's messager, so that outside index changes move the spinner
 * through onEvent. Selections reach onAction, which writes the chosen position back as the camera
 * index. onDestroy removes the listener, and camera and spinner are the state these methods share.
 */
package miv.telegbot.dialogs;

import app.config.value.ChoiceNumberValue;
import app.configmsg.ChangeValueConfigMsg;
import app.core.App;
import app.diagnostics.PrefKey;
import app.diagnostics.Prefs;
import app.diagnostics.Strings;
import app.modules.ModuleInstance;
import app.modules.ModuleManager;

import android.graphics.Color;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.event.ResponseMessage;

import camera.DeviceCamera;

import miv.libshared.ui.dialogs.DialogCallback;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import miv.libshared.core.config.objects.ConfigHash;
import miv.telegbot.R;

import zalverio.DimenUtil;

import stats.CameraConfig;
import stats.CameraHashes;

import util.timing.EventCallback;

import miv.libshared.ui.dialogs.BaseDialog;
import miv.libshared.ui.dialogs.DialogBuilder;
import miv.libshared.ui.dialogs.SpinnerSelectionListener;
import miv.libshared.ui.dialogs.TitleAdapter;

import miv.libshared.ui.dialogs.SpinnerView;

import miv.libshared.ui.dialogs.AppLinks;
import miv.libshared.ui.dialogs.PrefListeners;

public class SettingsDialog extends BaseDialog implements EventCallback {

	@Override
    public void onDestroy() {
		// camera is null when no camera module was found, in which case nothing was registered.
		ConfigHash camera = this.camera;
		if(camera!=null) {
			// Undoes the addListener in setCamera; without it the messager would keep a listener
			// pointing at this destroyed dialog.
			camera.getMessager().removeListener(this);
		}
		super.onDestroy();
	}

	@Override
	public void onEvent(ResponseMessage info) {
		// spinner stays null until setCamera builds it. Only changes of the camera index move the
		// selection.
		if(spinner!=null
					&&info instanceof ChangeValueConfigMsg) {

			String option_key = ((ChangeValueConfigMsg)info).key;
			if (Strings.looseEquals(option_key, CameraConfig.index.toString())) {
				// Here the index is read back as a Double and truncated with intValue, so 2.0
				// selects position 2.
				spinner.setSelection(
						((Double)camera.get(CameraConfig.index)).intValue());
			}
		}
	}

	@SuppressWarnings("SameParameterValue")
	private void setCamera(long descriptor) {
		// An unknown descriptor leaves camera null and builds nothing.
		ModuleInstance device = ModuleManager.getModule(descriptor);
		if(device!=null) {
			// camera is set even when the option has no titles below, so onDestroy still sees it,
			// though no listener was added.
			camera = device.getModuleHash().getHash(CameraHashes.oldapi);

			ChoiceNumberValue option = (ChoiceNumberValue) camera.getModel().getValue(CameraConfig.index);
			String[] text_values = option.choiceTitle;
			// Without choice titles there is no chooser and no listener.
			if(text_values!=null) {
				// the camera chooser replaces the content added so far
				container.removeAllViews();
				{
					int current = camera.getInt(CameraConfig.index);

					List<String> list = Arrays.asList(text_values);
					DialogCallback callback = new DialogCallback(this);
					TextView title = new TextView(context);
					SpinnerView spinner_view = new SpinnerView(context);
					LinearLayout title_line = new LinearLayout(context);
					{
						ArrayAdapter<String> spinner_adapter = new TitleAdapter(this, context, android.R.layout.simple_spinner_item, list, title);
						spinner_adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
						spinner_view.setAdapter(spinner_adapter);
						// An index out of range falls back to position 0; with 3 titles, -1 or 3
						// both select 0.
						spinner_view.setSelection(current<0||current >= list.size() ?0: current);
						// A fresh flag, false at first, is shared only with this spinner's
						// selection listener.
						AtomicBoolean selection_flag = new AtomicBoolean();
						spinner_view.setGravity(Gravity.END);
						// Selections go to a SpinnerSelectionListener holding the title, the flag
						// and a DialogCallback for this dialog.
						spinner_view.setOnItemSelectedListener(new SpinnerSelectionListener(this, title, selection_flag, callback));
						spinner_view.setPadding(0, DimenUtil.dpToPx(7), 0, DimenUtil.dpToPx(7));
						title_line.setOrientation(LinearLayout.HORIZONTAL);
						{
							title.setText(R.string.camera);
							title.setSingleLine(true);
							title.setTextColor(Color.BLACK);
							// Weight 0 keeps the title at its own width, while the spinner's
							// frame, with weight 1, takes the rest of the row.
							LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, 0.0f);
							param.gravity = Gravity.CENTER;

							title_line.addView(title, param);
						}
						{
							FrameLayout spinner_container = new FrameLayout(context);

							FrameLayout.LayoutParams frame_params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
							// END gravity pushes the spinner to the far end of its stretched
							// frame.
							frame_params.gravity = Gravity.END;
							// 20 is passed as raw pixels, not through DimenUtil.dpToPx like the other
							// spacings.
							frame_params.setMarginStart(20);
							spinner_container.addView(spinner_view, frame_params);

							title_line.addView(spinner_container, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, 1.0f));
						}
					}
					{
						LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
						// dpToPx(0) gives no side margins; the row gets 3dp above and below.
						int side = DimenUtil.dpToPx(0);
						int vertical = DimenUtil.dpToPx(3);
						param.setMargins(side, vertical,
								side, vertical);
						container.addView(title_line, param);
					}
					// spinner is assigned only once fully built, so onEvent never sees a
					// half-built one.
					spinner = spinner_view;
				}
				
				{
					// Registered after spinner is assigned, so events that arrive are applied to a
					// finished spinner.
					camera.getMessager().addListener(this);
				}
				
			}
		}
	}

	@Override
    public void populateContent() {
		addSeparator();
		addText(App.getStringById(R.string.empty)).setGravity(Gravity.CENTER);
		addSeparator();

		setTitleId(R.string.settings);

		DialogBuilder.ButtonSpec reset_button = addNeutralButton(R.string.reset);
		// Reset leaves the dialog open and runs AppLinks.resetListener.
		reset_button.dismiss = false;
		reset_button.callback = AppLinks.resetListener;
		// re-apply the button when the panel is already built
		DialogBuilder builder = reset_button.builder;
		if (builder.buttonPanel != null) {
			builder.refreshButton(reset_button);
		}

		// The camera row needs a camera module: the one whose source process is DeviceCamera.
		Long descriptor = null;
		// If several modules match, the last one in the iteration order of modules.values() wins.
		for (ModuleInstance module : ModuleManager.modules.values())
			if (module.type.processClass == DeviceCamera.class)
				descriptor = module.id;
		if(descriptor!=null)
			setCamera(descriptor);

		// The toggle is added after setCamera, so it survives the container being cleared. It
		// starts from the KEEP_SCREEN_ON pref, false when absent.
		addToggle(R.string.keep_the_screen_on
				   ,Prefs.preferences.getBoolean(PrefKey.KEEP_SCREEN_ON.toString(), false)
								   ,PrefListeners.keepScreenOnListener);
	}

	/** The chooser's position becomes the camera module's camera index. */
	@Override
	public void onAction(int which) {
		// which is the chosen spinner position, written as the index. camera is non-null here
		// because the chooser exists only after setCamera set it.
		camera.put(CameraConfig.index, which);
	}

	public ConfigHash camera;
	/**
	 * Stays null until setCamera has fully built the chooser, and onEvent relies on that to skip
	 * events.
	 */
	public SpinnerView spinner;

	public static final int NO_FLAGS = 0x00000000;
}
