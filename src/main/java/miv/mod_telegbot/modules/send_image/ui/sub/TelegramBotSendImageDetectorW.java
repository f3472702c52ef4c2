package miv.mod_telegbot.modules.send_image.ui.sub;

import app.diagnostics.Strings;
import app.modules.ModuleInstance;

import miv.libshared.ui.w.module.ModuleSettingsW;

/**
 * The image-sending module's detector settings: a settings window over the "detector" group of the
 * module's params.
 */
public class TelegramBotSendImageDetectorW extends ModuleSettingsW {
	public static final String KEY = "detector";

	public TelegramBotSendImageDetectorW(ModuleInstance module) {
		super(module, Strings.capitalize(KEY), module.getModuleHash().getHash(KEY));
	}
}
