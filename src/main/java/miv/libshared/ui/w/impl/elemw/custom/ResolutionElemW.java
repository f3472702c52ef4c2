/*
 * Offers a spinner of preset resolutions parsed from a fixed table, preceded by a "custom" entry;
 * a choice is dispatched through an ActionDispatcher with code 2. rebuildResolutions parses the
 * table, drops sizes too large for JPEG and finds the entry matching the configured width and
 * height. The constructor calls it before assigning items, so labels is already filled, and items
 * then shares the labels list itself. CustomResolutionW is a separate dialog that edits width and
 * height directly.
 */
package miv.libshared.ui.w.impl.elemw.custom;

import app.config.value.NumberValue;
import app.core.App;
import app.diagnostics.AppLog;
import app.modules.ActionDispatcher;
import app.thread.ActionAdapter;
import config.keys.ConfigKeys;
import config.model.ConfigModel;
import config.model.ConfigTaskDispatcher;

import java.util.LinkedList;

import miv.libshared.core.config.objects.ConfigHash;
import miv.libshared.ui.w.impl.WApply;
import miv.libshared.ui.w.impl.elemw.NumberEditElemW;
import miv.libshared.ui.w.impl.elemw.SpinnerElemW;
import miv.telegbot.R;

public class ResolutionElemW extends SpinnerElemW {

	public final ConfigHash config;
	/**
	 * Parallel to labels, but shifted by one: after addFirst, labels[i + 1] describes
	 * resolutions[i].
	 */
	public final LinkedList<int[]> resolutions = new LinkedList<>();
	public final LinkedList<String> labels = new LinkedList<>();
	public int matchIndex;
	public final Object format;

	public ResolutionElemW(String label, ConfigHash config, Object format) {
		super(label);
		this.config = config;
		this.format = format;
		rebuildResolutions();
		this.selectedIndex = this.initialIndex = matchIndex;
		this.items = labels;
		this.selectionListener = new ActionDispatcher(this, config, 2);
		this.debounce = true;
	}

	public final void rebuildResolutions() {
		resolutions.clear();
		labels.clear();

		// -1 means that no preset matches the configured size yet.
		this.matchIndex = -1;

		int width = config.getInt(ConfigKeys.width);
		// A stored -1 is treated as unset and replaced by 640×360 for matching only.
		if (width == -1)
			width = 640;// default

		int height = config.getInt(ConfigKeys.height);
		if (height == -1)
			height = 360;// default

		// Each entry has the form "name W×H". It is split on the space and then on the
		// multiplication sign; a malformed entry is logged and skipped.
		for (String res : "0.23M 640×360,qHD 960×540,0.73M 1138×640,HD 1280×720,HD+ 1600×900,FullHD 1920×1080,QWXGA 2048×1152,WQHD 2560×1440,WQXGA+ 3200×1800,4K 3840×2160,5K 5120×2880,8K 7680×4320,16K 15360×8640".split(",")) {
			int[] resolution = null;
			try {
				String[] parts = res.split(" ");
				if (parts.length >= 2) {
					String[] split = parts[1].split("×");
					if (split.length >= 2) {
						resolution = new int[]{Integer.parseInt(split[0]), Integer.parseInt(split[1])};
					}
				}
			} catch (Exception e) {
				AppLog.log("ERROR", getLogTag(), "res " + res, e);
			}
			if (resolution == null)
				continue;

			// JPEG limited to 1920×1080
			if ("JPEG".equals(format) && (resolution[0] > 1920 || resolution[1] > 1080)) {
				resolution = null;
			}
			if (resolution != null) {
				// Only the first match is kept; it is recorded as the label's position before the
				// custom entry is inserted.
				if (this.matchIndex == -1 && resolution[0] == width && resolution[1] == height) {
					this.matchIndex = this.labels.size();
				}
				this.labels.add(res);
				this.resolutions.add(resolution);
			}
		}

		// When nothing matched, the custom label shows the raw stored width and height, not the
		// 640×360 defaults.
		this.labels.addFirst(App.getStringById(R.string.custom) +
				(this.matchIndex == -1 ? " " + config.getInt(ConfigKeys.width) + "×" + config.getInt(ConfigKeys.height) : ""));
		// Shifts the match past the custom entry. For example, with 1280×720 configured, HD is
		// found at 3 and becomes 4; with no match, 0 selects the custom entry.
		this.matchIndex = this.matchIndex != -1 ? this.matchIndex + 1 : 0;
	}

	/**
	 * Dialog with width and height fields seeded from the config and limited to each model value's
	 * range. The width field reports through ConfigTaskDispatcher code 8, and the height field
	 * through ActionAdapter code 15.
	 */
	public static class CustomResolutionW extends WApply {
		public final ConfigHash config;
		public double width, height;

		public CustomResolutionW(ConfigHash config) {
			this.config = config;

			setTitle(R.string.custom_resolution);

			ConfigModel configModel = config.getModel();
			NumberValue widthValue = (NumberValue) configModel.getValue(ConfigKeys.width);
			this.width = config.getInt(ConfigKeys.width);

			NumberEditElemW wField = new NumberEditElemW(App.getStringById(R.string.width), width, new ConfigTaskDispatcher(this, 8));
			wField.hintSet = true;
			// The model default must be a Double, or this cast throws ClassCastException.
			wField.setRange(widthValue.getRange(), ((Double) widthValue.def).doubleValue());
			addElement(wField);

			NumberValue heightValue = (NumberValue) configModel.getValue(ConfigKeys.height);
			this.height = config.getInt(ConfigKeys.height);

			NumberEditElemW hField = new NumberEditElemW(App.getStringById(R.string.height), height, new ActionAdapter(this, 15));
			hField.hintSet = true;
			hField.setRange(heightValue.getRange(), ((Double) heightValue.def).doubleValue());
			addElement(hField);

			show(R.layout.fragment_w_dialog);
		}

	}
}
