package app.imagesend;

import android.util.Pair;

import com.pengrad.telegrambot.model.Chat;
import com.pengrad.telegrambot.model.Message;
import com.pengrad.telegrambot.model.Update;

import java.util.LinkedList;

/**
 * Build facts and reflection helpers shared by the app.
 */
public class BuildConstants {
    public static final String VERSION_NAME = "1.0";

    /**
     * The constants of an enum (a module's config schema) that implement the given interface, in
     * declaration order; empty for any other class.
     */
    public static <T> LinkedList<T> findImplementers(Class<?> cls, Class<T> iface) {
        LinkedList<T> list = new LinkedList<>();
        if (cls.isEnum() && iface.isAssignableFrom(cls)) {
            for (Object constant : cls.getEnumConstants())
                list.add(iface.cast(constant));
        }
        return list;
    }

    /**
     * The message an update carries (a new or edited message, or a channel post) and its chat; null
     * when it carries none.
     */
    public static Pair<Message, Chat> extractMessageChat(Update update) {
        Message message = update.message();
        if (message == null)
            message = update.editedMessage();
        if (message == null)
            message = update.channelPost();
        return message == null ? null : new Pair<>(message, message.chat());
    }
}
