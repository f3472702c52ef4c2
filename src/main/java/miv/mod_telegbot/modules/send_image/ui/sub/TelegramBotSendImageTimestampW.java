package miv.mod_telegbot.modules.send_image.ui.sub;

import app.diagnostics.Strings;
import app.modules.ModuleInstance;

import miv.libshared.ui.w.module.ModuleSettingsW;

/**
 * The image-sending module's timestamp settings: a settings window over the "timestamp" group of the
 * module's params.
 */
public class TelegramBotSendImageTimestampW extends ModuleSettingsW {
	public static final String KEY = "timestamp";

	public TelegramBotSendImageTimestampW(ModuleInstance module) {
		super(module, Strings.capitalize(KEY), module.getModuleHash().getHash(KEY));
	}
}
