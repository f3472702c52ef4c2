package miv.mod_telegbot.modules.send_image.ui.sub;

import app.diagnostics.Strings;
import app.modules.ModuleInstance;

import miv.libshared.ui.w.module.ModuleSettingsW;

/**
 * The image-sending module's timer settings: a settings window over the "timer" group of the
 * module's params.
 */
public class TelegramBotSendImageTimerW extends ModuleSettingsW {
	public static final String KEY = "timer";

	public TelegramBotSendImageTimerW(ModuleInstance module) {
		super(module, Strings.capitalize(KEY), module.getModuleHash().getHash(KEY));
	}
}
