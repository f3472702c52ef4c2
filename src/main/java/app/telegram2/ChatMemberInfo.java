package app.telegram2;

/**
 * A chat the bot knows and the bot's membership in it. (Only its list label so far; the Telegram
 * issue adds the chat itself.)
 */
public class ChatMemberInfo {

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
