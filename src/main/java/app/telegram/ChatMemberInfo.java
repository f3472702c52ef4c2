package app.telegram;

import com.pengrad.telegrambot.model.ChatFullInfo;
import com.pengrad.telegrambot.model.ChatMember;
import com.pengrad.telegrambot.request.GetChat;
import com.pengrad.telegrambot.request.GetChatMember;
import com.pengrad.telegrambot.response.GetChatMemberResponse;
import com.pengrad.telegrambot.response.GetChatResponse;

import miv.libshared.core.config.objects.ConfigHash;

/**
 * A chat the bot knows (its entry in the bot's chats, config) and the bot's membership in it, each
 * loaded from the Bot API on demand; null when it can't be had.
 */
public class ChatMemberInfo {
    public final ChatMembersTracker tracker;
    public final Long id;
    public final ConfigHash config;
    public ChatFullInfo chat;
    public ChatMember member;

    public ChatMemberInfo(ChatMembersTracker tracker, Long id, ConfigHash config) {
        this.tracker = tracker;
        this.id = id;
        this.config = config;
    }

    public void loadChat() {
        GetChatResponse response = tracker.execute(new GetChat(id));
        chat = response == null ? null : response.chat();
    }

    public void loadMember() {
        GetChatMemberResponse response = tracker.execute(new GetChatMember(id, tracker.botId));
        member = response == null ? null : response.chatMember();
    }

    /** A value's text for a label, empty for none. */
    public static String asText(Object value) {
        return value == null ? "" : value.toString();
    }

    /**
     * One chat in a chat list: its id, title, type and the bot's status there. rank orders the list
     * (the most recently used first).
     */
    public static class ChatMemberLabel {
        public final Long id;
        public final String name;
        public final String type;
        public final String status;
        public final int rank;

        public ChatMemberLabel(Long id, String name, String type, String status, int lastUsed) {
            this.id = id;
            this.name = name;
            this.type = type;
            this.status = status;
            this.rank = lastUsed;
        }
    }
}
