package miv.mod_telegbot.ui.custom;

import android.os.Handler;
import android.os.Looper;

import app.config.KeyOrderComparator;
import app.modules.ActionDispatcher;
import app.modules.ModuleInstance;
import app.telegram.ChatMemberInfo;
import app.telegram.ChatMembersTracker;
import app.thread.ThreadUtils;
import app.ui.Window;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Set;

import miv.libshared.core.config.objects.ConfigWalker;
import miv.libshared.ui.w.impl.elemw.CheckBoxElemW;
import miv.telegbot.R;

/**
 * A check list of the chats of a Telegram bot module, the most recently used first, each with its
 * type and the bot's status there; the chats in chatIds start checked, and each change goes to the
 * listener. The chats are loaded from the Bot API off the main thread, then listed.
 */
public class TelegramMessageSelectChatsW extends Window {

    public interface ChatSelectListener {
        void onSelectionChanged(Long chatId, boolean checked);
    }

    public TelegramMessageSelectChatsW(ModuleInstance botModule, int titleRes, Set<Long> chatIds, ChatSelectListener listener) {
        setTitle(titleRes);
        addRightButton(R.string.back);
        show(R.layout.fragment_w_dialog);
        ThreadUtils.startThread(tag, () -> {
            ChatMembersTracker tracker = new ChatMembersTracker(botModule);
            ArrayList<ChatMemberInfo.ChatMemberLabel> labels = new ArrayList<>();
            ConfigWalker.forEach(tracker.chats, new ActionDispatcher(tracker, labels, 0));
            Collections.sort(labels, KeyOrderComparator.PRIORITY_KEY);
            new Handler(Looper.getMainLooper()).post(() -> {
                for (ChatMemberInfo.ChatMemberLabel label : labels) {
                    addElement(new CheckBoxElemW(label.name + " (" + label.type + ", " + label.status + ")",
                            chatIds.contains(label.id), new ActionDispatcher(listener, label, 0)));
                }
                refresh();
            });
        });
    }
}
