/*
 * Runs the Telegram bot module end to end against a local HTTP server that answers Bot API
 * requests. setUp starts that server on a free port and points StartupConfig.botApiUrl at it
 * before any bot starts. The server's incomingText queues updates for the bot to poll. Results
 * show up in two places: the static got queue, which LinkedProcess fills once it is linked to the
 * bot, and the chats hash in the bot module's config. The bot answers asynchronously, so every
 * check waits with a bounded poll or sleep loop instead of reading at once. tearDown ends the
 * linked processes and stops the server.
 */
package app.telegram;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;

import app.modules.ModuleController;

import app.bot.SendMode;
import app.core.App;
import app.core.StartupConfig;
import app.core.WConst;
import app.event.Event;
import app.modules.ModuleInstance;
import app.modules.ModuleLinkHandler;
import app.modules.ModuleManager;
import app.modules.ModuleType;
import app.modules.ModuleTypeRegistry;
import app.modules.ModulesJobsTest;
import app.process.ProcessRegistry;
import app.telegram.keys.MessageKey;
import app.telegram.queue.OutgoingMessage;
import app.ui.WindowStack;

import com.pengrad.telegrambot.request.SendMessage;
import com.pengrad.telegrambot.response.BaseResponse;
import com.pengrad.telegrambot.response.SendResponse;

import java.util.Arrays;
import java.util.HashSet;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import miv.libshared.core.config.objects.ConfigHash;
import miv.libshared.core.config.objects.ConfigWalker;
import miv.libshared.ui.w.WindowJobsTest;
import miv.libshared.ui.w.module.ModuleW;
import miv.mod_telegbot.ui.custom.TelegramMessageSelectChatsW;
import miv.telegbot.R;

import module.launch.ModuleStarter;
import module.link.LinkKind;
import module.link.ModuleLinkParams;
import module.link.ModuleNewLink;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import standin.BotApiServer;
import standin.BotApiServer.Sender;

/** The Telegram bot module against the Bot API stand-in, from the app's start. */
@RunWith(RobolectricTestRunner.class)
public class TelegramBotTest {
    /** What a module linked to the bot gets (in place of the voice playback, not in the build yet). */
    static final LinkedBlockingQueue<Event> got = new LinkedBlockingQueue<>();

    /**
     * The first test hands this class to a ModuleType, so it is public and static with a
     * no-argument constructor that the module system can call.
     */
    public static class LinkedProcess extends ModuleLinkHandler {
        public LinkedProcess() {
            tag = "LinkedProcess";
        }

        @Override
        public void onReply(Event event) {
            // Every reply is queued in arrival order, so next() sees events in the order the bot
            // sent them.
            got.add(event);
        }
    }

    BotApiServer server;

    @Before
    public void setUp() throws Exception {
        // Port 0 lets the server take a free port; getPort reports it for the URL.
        server = new BotApiServer(0);
        // This must be set before a bot starts so that its polling and sending reach this server.
        StartupConfig.botApiUrl = "http://127.0.0.1:" + server.getPort() + "/bot";
        // got is static and shared by all tests; clearing it stops one test reading events left by
        // another.
        got.clear();
    }

    @After
    public void tearDown() throws Exception {
        // Ends processes of the "Linked" type registered by the first test; the server stops so
        // the next setUp binds a fresh one.
        ModulesJobsTest.endProcesses("Linked");
        server.stop();
    }

    /**
     * The token goes into the module hash before startModule, so the bot process reads it when it
     * starts.
     */
    static ModuleInstance startBot(String token) {
        ModuleInstance bot = new ModuleController(app.module.ModuleType.TelegramBot).create();
        bot.getModuleHash().put(MessageKey.token, token);
        ModuleManager.startModule(new ModuleStarter(bot));
        return bot;
    }

    /**
     * Chats are kept under MessageKey.chats, keyed by chat id; the result is null until the bot
     * has seen that chat, which awaitChat relies on.
     */
    static ConfigHash chat(ModuleInstance bot, long id) {
        return bot.getModuleHash().getHash(MessageKey.chats).getHash(id);
    }

    static Event next() throws InterruptedException {
        // Waits up to 10 seconds and fails with a message rather than handing back null.
        Event event = got.poll(10, TimeUnit.SECONDS);
        assertNotNull("nothing reached the linked module", event);
        return event;
    }

    /**
     * A linked module first gets a ChatEvent with key INIT carrying the chat id and the bot, then
     * an EventMessage with key UPDATE carrying the Telegram update.
     */
    @Test
    public void theBotPollsKeepsItsChatsAndServesTheModulesLinkedToIt() throws Exception {
        ModuleType linkedType = new ModuleType(LinkedProcess.class, null);
        linkedType.addLink(new ModuleLinkParams(SendMode.TelegramBot, LinkKind.Depend));
        ModuleTypeRegistry.register("Linked", linkedType);
        ModuleInstance linked = new ModuleController("Linked").create();
        ModuleInstance bot = startBot("123:abc");
        // The link joins the linked module to the bot on the TelegramBot send mode at both ends;
        // addLink returns true when it is made.
        assertTrue(ModuleManager.addLink(new ModuleNewLink(linked.id, bot.id, SendMode.TelegramBot, SendMode.TelegramBot)));

        Sender ann = Sender.privateChat(42, "Ann", "Lee");
        server.incomingText(ann, "hello");
        ChatEvent start = (ChatEvent) next();
        assertEquals(BotEvent.INIT, start.getKey());
        assertEquals(Long.valueOf(42), start.chatId);
        assertEquals("123:abc", start.bot.getToken());
        EventMessage update = (EventMessage) next();
        assertEquals(BotEvent.UPDATE, update.getKey());
        assertEquals("hello", update.update.message().text());
        // The chat's lastUsedTime holds the message's date, in the same int units the update
        // carries.
        assertEquals((int) update.update.message().date(), chat(bot, 42).getInt(ConfigKey.lastUsedTime));

        // It keeps polling; the module's process had its start info already.
        server.incomingText(new Sender(-100, "group", "Team", 7, "Bo", "Ray"), "again");
        update = (EventMessage) next();
        assertEquals("again", update.update.message().text());
        // The group chat, whose id is negative, is stored just like the private one.
        assertNotNull(chat(bot, -100));

        LinkedBlockingQueue<BaseResponse> responses = new LinkedBlockingQueue<>();
        // The message names "Linked" as sender and chat 42 as target; onResult receives the API
        // response, so the test waits on responses instead of sleeping.
        OutgoingMessage message = new OutgoingMessage("Linked", 42L, new SendMessage(42L, "pong"));
        message.onResult = responses::add;
        // telegramRef, delivered with the INIT event, is how a linked module sends through the
        // bot.
        start.telegramRef.sendMessage(message, null, true);
        SendResponse response = (SendResponse) responses.poll(10, TimeUnit.SECONDS);
        assertTrue(response.isOk());
        // The chats got their menus too.
        assertTrue(server.sentMessages().stream().anyMatch(sent -> sent.text().equals("pong")));
        // After a send, the chat entry's lastMessageId equals the id the server gave the sent
        // message.
        assertEquals((int) response.message().messageId(), chat(bot, 42).getInt(ConfigKey.lastMessageId));

        // The chats stay saved for the next run.
        ModulesJobsTest.endProcesses();
        // Ending all processes and running onCreate again rebuilds the modules from saved config,
        // so the values read below must come from storage.
        App.application.onCreate();
        ModuleInstance read = ModuleManager.getModule(bot.id);
        assertEquals((int) update.update.message().date(), chat(read, -100).getInt(ConfigKey.lastUsedTime));
        // keySetNoModel gives the chat ids as strings, hence "42" and "-100".
        assertEquals(new HashSet<>(Arrays.asList("42", "-100")), read.getModuleHash().getHash(MessageKey.chats).keySetNoModel());
    }

    /**
     * Checks every 10 ms, up to 500 times (about 5 seconds), until the bot has stored the chat,
     * then asserts it is there.
     */
    static void awaitChat(ModuleInstance bot, long id) throws InterruptedException {
        for (int i = 0; i < 500 && chat(bot, id) == null; i++)
            Thread.sleep(10);
        assertNotNull(chat(bot, id));
    }

    /**
     * Works through the screens as a user would. A token the server refuses leaves the process
     * with no bot; a valid token entered afterwards lets chats arrive without pressing Start
     * again.
     */
    @Test
    public void theTokenIsEnteredInTheSettingsAndTheSendToChoicesAreStored() throws Exception {
        WindowJobsTest ui = new WindowJobsTest();
        ui.launch();
        ui.click("Create");
        ui.click("\u203A Telegram bot");
        ModuleInstance bot = ((ModuleW) WindowStack.windows.getLast()).module;
        ui.click("\u203A Settings");
        ui.field("Token").setText("rejected");
        ui.click("Back");
        ui.click("Start");
        // Processes are registered under "TelegramBot-" followed by the module id.
        TelegramBotProcess process = (TelegramBotProcess) ProcessRegistry.byName.get("TelegramBot-" + bot.id);
        for (int i = 0; i < 500 && process.bot != null; i++)
            Thread.sleep(10);
        assertNull(process.bot);

        ui.click("\u203A Settings");
        ui.field("Token").setText("123:abc");
        server.incomingText(Sender.privateChat(42, "Ann", "Lee"), "hello");
        server.incomingText(new Sender(-100, "group", "Team", 7, "Bo", "Ray"), "hi");
        awaitChat(bot, -100);
        // Ann wrote earlier: the list shows her chat second.
        chat(bot, 42).put(ConfigKey.lastUsedTime, 1);

        ui.click("\u203A Send to");
        ui.click("Chosen chats");
        // sendTo 2 means chosen chats; "All chats" sets it to 1.
        assertEquals(2, bot.getModuleHash().getInt(MessageKey.sendTo));
        // The chat list fills in asynchronously, so each pass sleeps and idles the main looper to
        // let posted view updates land.
        for (int i = 0; i < 500 && ui.top("Ann Lee (Private, member)") == null; i++) {
            Thread.sleep(10);
            ShadowLooper.idleMainLooper();
        }
        View ann = ui.top("Ann Lee (Private, member)");
        ViewGroup list = (ViewGroup) ann.getParent();
        // Ann's lastUsedTime was set to 1, the oldest, so the Team entry sits above hers.
        assertTrue(list.indexOfChild(ui.top("Team (Group, member)")) < list.indexOfChild(ann));
        ((CompoundButton) ann).setChecked(true);
        assertTrue(chat(bot, 42).getBool(ConfigKey.selected));
        ui.click("Back");
        // Clicked again while chosen, "Chosen chats" opens the chat choice again.
        ui.click("Chosen chats");
        assertTrue(WindowStack.windows.getLast() instanceof TelegramMessageSelectChatsW);
        ui.click("Back");
        ui.click("All chats");
        assertEquals(1, bot.getModuleHash().getInt(MessageKey.sendTo));
        assertNotNull(ui.top(App.getStringById(R.string.send_to_all_chats_message)));
    }

    /**
     * botId 123 matches the number before the colon in the token 123:abc.
     */
    @Test
    public void chatsAreLoadedWithTheBotsMembershipAndChosenForSending() throws Exception {
        ModuleInstance bot = startBot("123:abc");
        server.incomingText(Sender.privateChat(42, "Ann", "Lee"), "hi");
        server.incomingText(new Sender(-100, "group", "Team", 7, "Bo", "Ray"), "hi");
        server.setMemberStatus(-100, "administrator");
        awaitChat(bot, -100);
        ConfigHash chats = bot.getModuleHash().getHash(MessageKey.chats);
        // Chat 77 exists only in config; the server knows nothing of it.
        chats.put(77L, new ConfigHash(ConfigKey.class, chats.getMessager()));

        ChatMembersTracker tracker = new ChatMembersTracker(bot);
        assertEquals(123, tracker.botId);
        ChatMemberInfo ann = tracker.getMember(42);
        ann.loadChat();
        ann.loadMember();
        assertNull(ann.chat.title());
        assertEquals("Ann", ann.chat.firstName());
        assertEquals("Private", ChatMemberInfo.asText(ann.chat.type()));
        assertEquals("member", ChatMemberInfo.asText(ann.member.status()));
        ChatMemberInfo team = tracker.getMember(-100);
        team.loadChat();
        team.loadMember();
        assertEquals("Team", team.chat.title());
        assertEquals("administrator", ChatMemberInfo.asText(team.member.status()));
        // A chat the API does not know is not loaded, nor is the bot's membership there.
        ChatMemberInfo gone = tracker.getMember(77);
        gone.loadChat();
        gone.loadMember();
        assertNull(gone.chat);
        assertNull(gone.member);

        // Send-to choices: the chosen chats are marked in their entries.
        chats.getHash(-100L).put(ConfigKey.selected, true);
        HashSet<Long> chosen = new HashSet<>();
        // ConfigWalker visits each chat entry, and ConfigIdFilter collects the ids of the selected
        // ones: only -100 here.
        ConfigWalker.forEach(chats, new ConfigIdFilter(chosen, 1));
        assertEquals(new HashSet<>(Arrays.asList(-100L)), chosen);
        chats.getHash(42L).put(ConfigKey.lastMessageId, 5);
        // After the walk, lastMessageId is back to its default, while lastUsedTime, set when the
        // chat was seen, keeps its value.
        ConfigWalker.forEach(chats, WConst.CLEAR_LAST_MSG_ALT);
        assertTrue(chats.getHash(42L).isDef(ConfigKey.lastMessageId));
        assertFalse(chats.getHash(42L).isDef(ConfigKey.lastUsedTime));
    }
}
