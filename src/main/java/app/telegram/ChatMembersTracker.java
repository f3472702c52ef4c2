package app.telegram;

import app.diagnostics.AppLog;
import app.modules.ModuleInstance;
import app.telegram.keys.MessageKey;

import com.pengrad.telegrambot.TelegramBot;
import com.pengrad.telegrambot.request.BaseRequest;
import com.pengrad.telegrambot.request.GetMe;
import com.pengrad.telegrambot.response.BaseResponse;
import com.pengrad.telegrambot.response.GetMeResponse;

import java.util.HashMap;

import miv.libshared.core.config.objects.ConfigHash;

/**
 * The chats of a Telegram bot module (its chats, by id) with what the Bot API tells of each and of
 * the bot's membership there. Its requests block: make and use it off the main thread.
 */
public class ChatMembersTracker {
    public final TelegramBot bot;
    public final ConfigHash chats;
    /** The bot's user id, 0 when the API does not know the token. */
    public final long botId;
    public final HashMap<Long, ChatMemberInfo> members = new HashMap<>();

    public ChatMembersTracker(ModuleInstance botModule) {
        ConfigHash params = botModule.getModuleHash();
        bot = TelegramBotModule.newBot(params.getStr(MessageKey.token));
        chats = params.getHash(MessageKey.chats);
        GetMeResponse me = execute(new GetMe());
        botId = me == null || me.user() == null ? 0 : me.user().id();
    }

    public ChatMemberInfo getMember(long chatId) {
        ChatMemberInfo info = members.get(chatId);
        if (info == null)
            members.put(chatId, info = new ChatMemberInfo(this, chatId, chats.getHash(chatId)));
        return info;
    }

    /** The request's response, or null when it failed. */
    public <T extends BaseRequest<T, R>, R extends BaseResponse> R execute(BaseRequest<T, R> request) {
        try {
            return bot.execute(request);
        } catch (RuntimeException e) {
            AppLog.log("WARN", "ChatMembersTracker", request.getMethod(), e);
            return null;
        }
    }
}
