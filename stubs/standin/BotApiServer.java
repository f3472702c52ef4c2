package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import app.diagnostics.Strings;

/**
 * STAND-IN for the Telegram Bot API server, for runs and tests on this machine: an HTTP server on
 * 127.0.0.1 answering, in the Bot API's JSON, the methods the app calls through pengrad's
 * TelegramBot (apiUrl "http://127.0.0.1:PORT/bot", fileApiUrl "http://127.0.0.1:PORT/file/bot").
 * Whoever drives it plays the users (incoming texts and voice notes) and reads what the bot sent.
 */
public class BotApiServer {
    private final HttpServer server;
    private final LinkedList<JsonObject> updates = new LinkedList<>();
    private final Map<Long, JsonObject> chats = new HashMap<>();
    private final Map<Long, String> memberStatus = new HashMap<>();
    /** message id -> chat id of every message still in a chat */
    private final Map<Integer, Long> messageChats = new HashMap<>();
    private final Map<String, byte[]> files = new HashMap<>();
    private final List<Sent> sent = new ArrayList<>();
    private final List<Integer> deleted = new ArrayList<>();
    private int lastUpdateId;
    private int lastMessageId;

    /** A user writing in a chat: a private chat has the user's id and names. */
    public record Sender(long chatId, String type, String title, long userId, String firstName, String lastName) {
        public static Sender privateChat(long userId, String firstName, String lastName) {
            return new Sender(userId, "private", null, userId, firstName, lastName);
        }
    }

    /** A message the bot sent: its chat, id, text and reply_markup as given. */
    public record Sent(long chatId, int messageId, String text, JsonElement replyMarkup) {
        /** The reply keyboard's rows of button texts, empty without one. */
        public List<List<String>> keyboard() {
            List<List<String>> rows = new ArrayList<>();
            if (replyMarkup == null || !replyMarkup.isJsonObject() || !replyMarkup.getAsJsonObject().has("keyboard")) return rows;
            for (JsonElement row : replyMarkup.getAsJsonObject().getAsJsonArray("keyboard")) {
                List<String> texts = new ArrayList<>();
                for (JsonElement button : row.getAsJsonArray()) {
                    texts.add(button.isJsonObject() ? button.getAsJsonObject().get("text").getAsString() : button.getAsString());
                }
                rows.add(texts);
            }
            return rows;
        }
    }

    /** Binds 127.0.0.1 on the port, 0 for any free one. */
    public BotApiServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        server.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread thread = new Thread(r, "BotApiServer");
            thread.setDaemon(true);
            return thread;
        }));
        server.createContext("/", this::handle);
        server.start();
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
        ((ExecutorService) server.getExecutor()).shutdownNow();
    }

    public synchronized int incomingText(Sender from, String text) {
        JsonObject message = incoming(from);
        message.addProperty("text", text);
        return message.get("message_id").getAsInt();
    }

    /** A voice note: its bytes are kept as a file for getFile and the download. */
    public synchronized int incomingVoice(Sender from, byte[] ogg, int durationSeconds) {
        JsonObject message = incoming(from);
        String fileId = "voice" + message.get("message_id").getAsInt();
        files.put(fileId, ogg);
        JsonObject voice = new JsonObject();
        voice.addProperty("file_id", fileId);
        voice.addProperty("file_unique_id", fileId);
        voice.addProperty("duration", durationSeconds);
        voice.addProperty("mime_type", "audio/ogg");
        voice.addProperty("file_size", ogg.length);
        message.add("voice", voice);
        return message.get("message_id").getAsInt();
    }

    /** The bot's status in a chat as getChatMember tells it ("member" until set). */
    public synchronized void setMemberStatus(long chatId, String status) {
        memberStatus.put(chatId, status);
    }

    public synchronized List<Sent> sentMessages() {
        return new ArrayList<>(sent);
    }

    public synchronized List<Integer> deletedMessageIds() {
        return new ArrayList<>(deleted);
    }

    /** Waits until the bot has sent at least count messages; false on timeout. */
    public synchronized boolean awaitSent(int count, long timeoutMillis) throws InterruptedException {
        long end = System.currentTimeMillis() + timeoutMillis;
        while (sent.size() < count) {
            long left = end - System.currentTimeMillis();
            if (left <= 0) return false;
            wait(left);
        }
        return true;
    }

    // Adds the chat and an update with a new message from the sender; the caller fills its content.
    private JsonObject incoming(Sender from) {
        JsonObject chat = new JsonObject();
        chat.addProperty("id", from.chatId());
        chat.addProperty("type", from.type());
        if (from.type().equals("private")) {
            chat.addProperty("first_name", from.firstName());
            // A missing last name becomes a JSON null here, where Telegram leaves the field out.
            chat.addProperty("last_name", from.lastName());
        } else {
            chat.addProperty("title", from.title());
        }
        chats.put(from.chatId(), chat);
        JsonObject user = new JsonObject();
        user.addProperty("id", from.userId());
        user.addProperty("is_bot", false);
        user.addProperty("first_name", from.firstName());
        user.addProperty("last_name", from.lastName());
        JsonObject message = newMessage(chat);
        message.add("from", user);
        JsonObject update = new JsonObject();
        update.addProperty("update_id", ++lastUpdateId);
        update.add("message", message);
        updates.add(update);
        notifyAll();
        return message;
    }

    private JsonObject newMessage(JsonObject chat) {
        JsonObject message = new JsonObject();
        message.addProperty("message_id", ++lastMessageId);
        message.addProperty("date", System.currentTimeMillis() / 1000);
        message.add("chat", chat);
        messageChats.put(lastMessageId, chat.get("id").getAsLong());
        return message;
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        try {
            if (path.startsWith("/file/bot")) {
                // The file URL is <fileApiUrl><token>/<file_path>
                String filePath = path.substring(path.indexOf('/', "/file/".length()) + 1);
                byte[] file = null;
                synchronized (this) {
                    for (Map.Entry<String, byte[]> entry : files.entrySet()) {
                        if (filePath(entry.getKey()).equals(filePath)) file = entry.getValue();
                    }
                }
                send(exchange, file == null ? 404 : 200, file == null ? new byte[0] : file);
                return;
            }
            String[] parts = path.split("/");
            JsonObject answer;
            // Telegram answers 401 for a token it has not issued; here any token shaped
            // bot<digits>:<text> passes, and its digits become the bot id.
            if (parts.length != 3 || !parts[1].matches("bot\\d+:.+")) {
                answer = error(401, "Unauthorized");
            } else {
                String query = exchange.getRequestURI().getRawQuery();
                String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
                Map<String, String> params = Strings.parseQuery(query == null ? body : query + "&" + body);
                answer = call(Long.parseLong(parts[1].substring(3, parts[1].indexOf(':'))), parts[2], params);
            }
            exchange.getResponseHeaders().set("Content-Type", "application/json");
            send(exchange, answer.has("error_code") ? answer.get("error_code").getAsInt() : 200,
                    answer.toString().getBytes(StandardCharsets.UTF_8));
        } catch (InterruptedException e) {
            exchange.close();
        }
    }

    private synchronized JsonObject call(long botId, String method, Map<String, String> params) throws InterruptedException {
        Long chatId = params.containsKey("chat_id") ? parseLong(params.get("chat_id")) : null;
        JsonObject chat = chatId == null ? null : chats.get(chatId);
        switch (method) {
            case "getMe":
                return ok(bot(botId));
            case "getUpdates": {
                // A negative offset, which Telegram reads as counting back from the end of the
                // queue, drops nothing here and returns the queue from its start.
                int offset = Integer.parseInt(params.getOrDefault("offset", "0"));
                int limit = Integer.parseInt(params.getOrDefault("limit", "100"));
                long end = System.currentTimeMillis() + 1000L * Integer.parseInt(params.getOrDefault("timeout", "0"));
                // Calling with an offset confirms, and drops, every update below it
                updates.removeIf(update -> update.get("update_id").getAsInt() < offset);
                while (updates.isEmpty() && System.currentTimeMillis() < end) {
                    wait(end - System.currentTimeMillis());
                }
                JsonArray result = new JsonArray();
                for (JsonObject update : updates) {
                    if (result.size() < limit) result.add(update);
                }
                return ok(result);
            }
            case "sendMessage": {
                if (chat == null) return error(400, "Bad Request: chat not found");
                JsonObject message = newMessage(chat);
                message.add("from", bot(botId));
                message.addProperty("text", params.get("text"));
                String markup = params.get("reply_markup");
                sent.add(new Sent(chatId, lastMessageId, params.get("text"), markup == null ? null : JsonParser.parseString(markup)));
                notifyAll();
                return ok(message);
            }
            case "getFile": {
                byte[] file = files.get(params.get("file_id"));
                if (file == null) return error(400, "Bad Request: invalid file_id");
                // Bots may download files of up to 20 MB.
                if (file.length > 20 << 20) return error(400, "Bad Request: file is too big");
                JsonObject result = new JsonObject();
                result.addProperty("file_id", params.get("file_id"));
                result.addProperty("file_unique_id", params.get("file_id"));
                result.addProperty("file_size", file.length);
                result.addProperty("file_path", filePath(params.get("file_id")));
                return ok(result);
            }
            case "deleteMessage": {
                int messageId = Integer.parseInt(params.getOrDefault("message_id", "0"));
                // Telegram refuses to delete messages older than 48 hours; no age is checked here,
                // only that the id is still in that chat.
                if (chatId == null || !chatId.equals(messageChats.get(messageId))) {
                    return error(400, "Bad Request: message to delete not found");
                }
                messageChats.remove(messageId);
                deleted.add(messageId);
                return ok(new JsonPrimitive(true));
            }
            case "getChat":
                return chat == null ? error(400, "Bad Request: chat not found") : ok(chat);
            case "getChatMember": {
                if (chat == null) return error(400, "Bad Request: chat not found");
                long userId = Long.parseLong(params.getOrDefault("user_id", "0"));
                // For any user but the bot, the user object carries only the id, without the
                // is_bot and first_name fields Telegram always sends, and every user in a chat
                // gets the same status.
                JsonObject user = userId == botId ? bot(botId) : new JsonObject();
                user.addProperty("id", userId);
                JsonObject member = new JsonObject();
                member.add("user", user);
                member.addProperty("status", memberStatus.getOrDefault(chatId, "member"));
                return ok(member);
            }
            default:
                return error(404, "Not Found");
        }
    }

    private static String filePath(String fileId) {
        return "voice/" + fileId + ".oga";
    }

    private static Long parseLong(String value) {
        try {
            return Long.parseLong(value);
        } catch (NumberFormatException e) {
            return null;
        }
    }

    private static JsonObject bot(long botId) {
        JsonObject user = new JsonObject();
        user.addProperty("id", botId);
        user.addProperty("is_bot", true);
        user.addProperty("first_name", "bot" + botId);
        user.addProperty("username", "bot" + botId + "_bot");
        return user;
    }

    private static JsonObject ok(JsonElement result) {
        JsonObject answer = new JsonObject();
        answer.addProperty("ok", true);
        answer.add("result", result);
        return answer;
    }

    private static JsonObject error(int code, String description) {
        JsonObject answer = new JsonObject();
        answer.addProperty("ok", false);
        answer.addProperty("error_code", code);
        answer.addProperty("description", description);
        return answer;
    }

    private static void send(HttpExchange exchange, int status, byte[] body) throws IOException {
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    /** Starts the stand-in on the port given (0 = any free one) and runs until killed. */
    public static void main(String[] args) throws Exception {
        BotApiServer server = new BotApiServer(Integer.parseInt(args[0]));
        System.out.println("Bot API stand-in on http://127.0.0.1:" + server.getPort() + "/bot");
        Thread.currentThread().join();
    }
}
