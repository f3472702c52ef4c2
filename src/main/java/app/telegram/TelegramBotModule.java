package app.telegram;

import app.bot.SendMode;
import app.core.StartupConfig;
import app.modules.ModuleType;
import app.telegram.keys.MessageKey;

import com.pengrad.telegrambot.TelegramBot;

import module.link.LinkKind;
import module.link.ModuleLinkParams;

import miv.telegbot.R;

/**
 * The Telegram bot module type: its process polls the Bot API with the module's token, and the
 * modules linked to its TelegramBot output get its updates and send their requests through it.
 */
public class TelegramBotModule extends ModuleType {

    public TelegramBotModule() {
        super(TelegramBotProcess.class, MessageKey.class);
        titleId = R.string.telegram_bot;
        outgoingLinks.add(new ModuleLinkParams(SendMode.TelegramBot, LinkKind.Depend));
        createStartLink();
    }

    /** A client of the Bot API that StartupConfig.botApiUrl names, its files beside it. */
    public static TelegramBot newBot(String token) {
        String api = StartupConfig.botApiUrl;
        return new TelegramBot.Builder(token)
                .apiUrl(api)
                .fileApiUrl(api.substring(0, api.length() - "bot".length()) + "file/bot")
                // after a failed poll, wait before the next one
                .updateListenerSleep(5000)
                .build();
    }
}
