package app.telegram;

import com.pengrad.telegrambot.model.request.ReplyKeyboardMarkup;
import com.pengrad.telegrambot.model.request.ReplyKeyboardRemove;
import com.pengrad.telegrambot.request.SendMessage;

import app.core.App;
import app.menu.MenuBase;
import app.process.ProcessRef;
import app.telegram.queue.OutgoingMessage;
import app.ui.menu.ModulesMenu;

import miv.telegbot.R;

/**
 * A chat's reply-keyboard menus: the text the user types goes to the menu shown, and the menu it
 * leads to is sent to the chat (its caption, or title, with its keyboard) through the bot's process.
 * Writing while no menu is shown opens the root menu (ModulesMenu); the root's hide button removes
 * the keyboard. Text that matches no button (logged by the menu) gets the same menu again.
 */
public class TelegramChatMenu {
    public static final String TAG = "TelegramChatMenu";

    public final ProcessRef bot;
    public final Long chatId;
    /** The menu shown, null while the keyboard is hidden. */
    public MenuBase menu;
    /** Set while input is handled: the menu is sent once after it, not on each change it makes. */
    public boolean handling;

    public TelegramChatMenu(ProcessRef bot, Long chatId) {
        this.bot = bot;
        this.chatId = chatId;
    }

    public synchronized void onText(String text) {
        if (menu == null) {
            menu = new ModulesMenu(this);
        } else if (menu.parent == null && menu.handleBack(text.trim())) {
            menu = null;
            send(new SendMessage(chatId, App.getStringById(R.string.hide)).replyMarkup(new ReplyKeyboardRemove()));
            return;
        } else {
            handling = true;
            try {
                MenuBase next = menu.handleInput(text);
                if (next != null)
                    menu = next;
            } finally {
                handling = false;
            }
        }
        updateMenu();
    }

    /** Sends the menu shown again, as it reads now (a ChoiceMenu's value changed). */
    public synchronized void updateMenu() {
        if (menu == null || handling)
            return;
        // The keyboard is built first: a menu may set its title while building it.
        ReplyKeyboardMarkup keyboard = menu.buildKeyboard();
        send(new SendMessage(chatId, menu.caption != null ? menu.caption : menu.title).replyMarkup(keyboard));
    }

    public void send(SendMessage message) {
        bot.sendMessage(new OutgoingMessage(TAG, chatId, message), null, false);
    }
}
