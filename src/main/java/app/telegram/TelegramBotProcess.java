/*
 * Runs the bot module's polling and routes what it yields. Start (case 0) reads the config,
 * listens to it and starts a client; the client's callbacks (process, onException) only post
 * EventMessages to this process's own queue, so all state (bot, pollFailing, informed, menus, chat
 * entries) is touched by onReply on the process's thread. A new token in the config rebuilds the
 * client. params must be set by the start case before any polling, event or execute call.
 */
package app.telegram;

import android.util.Pair;

import app.configmsg.ChangeValueConfigMsg;
import app.configmsg.ConfigMsg;
import app.core.CommonUtil;
import app.diagnostics.AppLog;
import app.event.Event;
import app.imagesend.BuildConstants;
import app.modules.ModuleLinkHandler;
import app.modules.ModuleLinkRegistry;
import app.process.BaseProcess;
import app.process.ProcessRef;
import app.process.ProcessMsg;
import app.telegram.keys.MessageKey;
import app.telegram.queue.OutgoingMessage;

import com.pengrad.telegrambot.ExceptionHandler;
import com.pengrad.telegrambot.TelegramBot;
import com.pengrad.telegrambot.TelegramException;
import com.pengrad.telegrambot.UpdatesListener;
import com.pengrad.telegrambot.model.Chat;
import com.pengrad.telegrambot.model.Message;
import com.pengrad.telegrambot.model.Update;
import com.pengrad.telegrambot.request.GetUpdates;
import com.pengrad.telegrambot.response.BaseResponse;
import com.pengrad.telegrambot.response.SendResponse;

import java.util.HashMap;
import java.util.List;

import miv.libshared.core.config.objects.ConfigHash;

/**
 * The Telegram bot module's process. It polls the Bot API for as long as it runs (a new token
 * restarts the polling), keeps each chat that writes in the module's chats with the time it last
 * wrote, and hands each update to the modules linked to it; a linked module's process first gets
 * the start info. It executes the OutgoingMessages it is sent.
 */
public class TelegramBotProcess extends ModuleLinkHandler implements UpdatesListener, ExceptionHandler {
    /**
     * Long-poll timeout sent with each GetUpdates request.
     */
    public static final int POLL_SECONDS = 25;

    public ConfigHash params;
    public TelegramBot bot;
    /**
     * Set on POLL_FAILED and cleared by the next UPDATE, so a run of failed polls logs a single
     * warning.
     */
    public boolean pollFailing;
    /** By linked module id, the process that got the start info. */
    public final HashMap<Long, ProcessRef> informed = new HashMap<>();
    /** By chat id, the chat's menus, which get the texts written there. */
    public final HashMap<Long, TelegramChatMenu> menus = new HashMap<>();

    public TelegramBotProcess() {
        tag = "TelegramBotProcess";
    }

    @Override
    public void onStart(ProcessMsg msg) {
        super.onStart(msg);
        // commandProcess less one: 0 is StartProcessMsg (1), 7 is EndProcessMsg (8).
        switch (CommonUtil.decrement(msg.commandProcess)) {
            case 0:
                // Must come first: startPolling reads the token from params.
                params = getConfig();
                params.getMessager().addListener(this);
                // Kept alive while it polls.
                setRetain(true);
                startPolling();
                break;
            case 7:
                // Relies on the start case having set params.
                params.getMessager().removeListener(this);
                stopPolling();
                break;
        }
    }

    @Override
    public void onEvent(ConfigMsg msg) {
        // Only a change of the token key in this module's own hash restarts polling; other keys
        // and other hashes are ignored.
        if (msg instanceof ChangeValueConfigMsg && ((ChangeValueConfigMsg) msg).target == params
                && MessageKey.token.name().equals(((ChangeValueConfigMsg) msg).key))
            startPolling();
    }

    public void startPolling() {
        // Stops any running client first, so a restart never leaves two clients polling.
        stopPolling();
        String token = params.getStr(MessageKey.token);
        // With no token the process stays alive but idle, bot null, until the token is set.
        if (token.isEmpty()) {
            AppLog.warn(tag, "no token");
            return;
        }
        bot = TelegramBotModule.newBot(token);
        // This object serves as both the updates listener and the exception handler.
        bot.setUpdatesListener(this, this, new GetUpdates().timeout(POLL_SECONDS));
    }

    public void stopPolling() {
        if (bot != null) {
            // Nulling bot afterwards makes a second call a no-op.
            bot.removeGetUpdatesListener();
            bot.shutdown();
        }
        bot = null;
    }

    /** Runs on the client's thread: the updates go to the process's queue. */
    @Override
    public int process(List<Update> updates) {
        // Runs on the client's thread; each update is queued to this process and handled later in
        // onReply.
        for (Update update : updates)
            selfRef.sendMessage(new EventMessage(BotEvent.UPDATE, update), selfRef, false);
        // Confirms the whole batch, so none of these updates is fetched again.
        return CONFIRMED_UPDATES_ALL;
    }

    @Override
    public void onException(TelegramException e) {
        BaseResponse response = e.response();
        // HTTP 401 means the token was refused and polling stops; any other failure is only
        // reported, and the client keeps polling after its sleep.
        selfRef.sendMessage(new EventMessage(response != null && response.errorCode() == 401
                ? BotEvent.TOKEN_REJECTED : BotEvent.POLL_FAILED, null), selfRef, false);
    }

    @Override
    public void onReply(Event data) {
        // Checked before the cast of the key to BotEvent.
        if (data instanceof OutgoingMessage) {
            execute((OutgoingMessage) data);
            return;
        }
        switch ((BotEvent) data.getKey()) {
            case POLL_FAILED:
                if (!pollFailing)
                    AppLog.warn(tag, "polling failed");
                pollFailing = true;
                break;
            case TOKEN_REJECTED:
                AppLog.warn(tag, "the token was rejected");
                stopPolling();
                break;
            case UPDATE:
                pollFailing = false;
                onUpdate(((EventMessage) data).update);
                break;
        }
    }

    public void onUpdate(Update update) {
        Pair<Message, Chat> pair = BuildConstants.extractMessageChat(update);
        // Null when the update has no message and chat; linked modules still get the update, and
        // any start info sent then carries a null chatId.
        Long chatId = pair == null ? null : pair.second.id();
        if (pair != null)
            chatEntry(chatId, true).put(ConfigKey.lastUsedTime, pair.first.date());
        for (Long id : ModuleLinkRegistry.getLinkedModules(module.id)) {
            ProcessRef told = informed.get(id);
            BaseProcess process = told == null ? null : told.getProcess();
            // Start info is resent when the process that got it has ended or is not the one
            // dispatchModuleEvent last reached. For example, after a linked module restarts,
            // told.getProcess() no longer matches, so the new process gets a ChatEvent before its
            // first update.
            if (process == null || process != cachedProcess(id)) {
                dispatchModuleEvent(id, new ChatEvent(bot, chatId, selfRef));
                // Records the process that dispatchModuleEvent just reached, under the same lock
                // as cachedProcess.
                synchronized (idCache) {
                    informed.put(id, idCache.get(id).second[0]);
                }
            }
            dispatchModuleEvent(id, new EventMessage(BotEvent.UPDATE, update));
        }
        // Each chat's menu is made on its first text and kept for later texts.
        if (update.message() != null && update.message().text() != null)
            menus.computeIfAbsent(chatId, id -> new TelegramChatMenu(selfRef, id)).onText(update.message().text());
    }

    /** The process dispatchModuleEvent last reached for the module, if it still runs. */
    public BaseProcess cachedProcess(Long id) {
        synchronized (idCache) {
            Pair<Long, ProcessRef[]> entry = idCache.get(id);
            return entry == null || entry.second[0] == null ? null : entry.second[0].getProcess();
        }
    }

    /** The chat's entry in the module's chats; with add, made when missing. */
    public ConfigHash chatEntry(Long chatId, boolean add) {
        // A missing chat yields null, which the check below relies on.
        ConfigHash chats = params.getHash(MessageKey.chats);
        ConfigHash chat = chats.getHash(chatId);
        if (chat == null && add)
            chats.put(chatId, chat = new ConfigHash(ConfigKey.class, chats.getMessager()));
        return chat;
    }

    public void execute(OutgoingMessage message) {
        BaseResponse response = null;
        try {
            response = bot.execute(message.request);
            if (!response.isOk())
                AppLog.warn(message.tag, "chat " + message.chatId + ": " + response.description());
            // add is false: lastMessageId is recorded only for chats already in the hash.
            ConfigHash chat = message.chatId == null ? null : chatEntry(message.chatId, false);
            if (response instanceof SendResponse && response.isOk() && chat != null)
                chat.put(ConfigKey.lastMessageId, ((SendResponse) response).message().messageId());
        } catch (RuntimeException e) {
            AppLog.log("WARN", message.tag, "chat " + message.chatId, e);
        }
        // Called on failure too, with a null response when execute threw.
        if (message.onResult != null)
            message.onResult.onResponse(response);
    }
}
