/*
 * Drives the Telegram bot against a local BotApiServer as a private-chat user would, and checks
 * the reply keyboards. say() sends one text and waits for exactly one reply, tracked by the
 * running count sent. It returns that reply's keyboard rows without the empty ones. The tests
 * cover the root modules menu, creating, renaming, starting and deleting a module, and the input
 * menus the PanelConfig settings open. For the camera choice, they also check that an outside
 * change redraws an open menu but not a closed one.
 */
package app.telegram;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import app.modules.ModuleController;

import app.config.value.ChoiceNumberValue;
import app.config.value.NumberValue;
import app.config.value.RangeValue;
import app.config.value.StringValue;
import app.config.value.Value;
import app.core.StartupConfig;
import app.modules.ModuleInstance;
import app.modules.ModuleManager;
import app.modules.ModuleTools;
import app.modules.ModuleType;
import app.modules.ModuleTypeRegistry;
import app.modules.ModulesJobsTest;
import app.process.ProcessRegistry;
import app.schema.ModelColumn;
import config.access.ConfigGetter;

import java.util.List;

import miv.libshared.core.config.objects.ConfigHash;
import miv.telegbot.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.BotApiServer;
import standin.BotApiServer.Sent;

/** The chat menus as a user writing to the bot (Bot API stand-in) sees them. */
@RunWith(RobolectricTestRunner.class)
public class ChatMenusTest {
    /** Settings of each kind the config menu shows. */
    public enum PanelConfig implements ConfigGetter {
        /**
         * One setting of each kind: choice, range, text and number.
         */
        lens(choice()),
        /**
         * Defaults 2 to 8, step 1, allowed range 0 to 10. The test shows the lower bound capped at
         * upper minus 1 (8 − 1 = 7) and the upper bound floored at lower plus 1.
         */
        zone(new RangeValue(2.0, 8.0).setInterval(1.0).setLimitRange(0.0, 10.0).withTitleRes(R.string.height)),
        label(new StringValue().withTitleRes(R.string.token)),
        /**
         * Has a minimum and no maximum, which the prompt shows as "0 - ∞".
         */
        count(new NumberValue().setMinimum(0).withTitleRes(R.string.seconds));

        public final Value value;

        PanelConfig(Value value) {
            this.value = value;
        }

        static Value choice() {
            ChoiceNumberValue value = new ChoiceNumberValue(0);
            value.choiceTitle = new String[]{"Main camera", "Selfie camera"};
            return value.withTitleRes(R.string.camera);
        }

        @Override
        public Value getValue() {
            return value;
        }
    }

    BotApiServer server;
    int sent;

    @Before
    public void setUp() throws Exception {
        // Port 0 lets the system pick a free port, read back with getPort for the bot URL.
        server = new BotApiServer(0);
        StartupConfig.botApiUrl = "http://127.0.0.1:" + server.getPort() + "/bot";
        TelegramBotTest.startBot("123:abc");
    }

    @After
    public void tearDown() throws Exception {
        ModulesJobsTest.endProcesses("Panel");
        server.stop();
    }

    Sent last() {
        // sent counts replies from 1, so the latest is at sent − 1.
        return server.sentMessages().get(sent - 1);
    }

    /** Ann writes; the bot answers with one message: its keyboard's rows but the empty ones. */
    List<List<String>> say(String text) throws InterruptedException {
        server.incomingText(BotApiServer.Sender.privateChat(42, "Ann", "Lee"), text);
        // Waits up to 10 s for reply number sent. The pause and the size check then prove that no
        // second reply followed.
        assertTrue(server.awaitSent(++sent, 10000));
        Thread.sleep(100);
        assertEquals(sent, server.sentMessages().size());
        List<List<String>> rows = last().keyboard();
        rows.removeIf(List::isEmpty);
        return rows;
    }

    @Test
    public void writingShowsTheModulesMenuHideRemovesItAndUnknownTextGetsItAgain() throws Exception {
        List<List<String>> root = say("hi");
        assertEquals("Modules", last().text());
        // The root menu: module creation and hiding, then system and bot rows.
        assertEquals(List.of(List.of("Create", "Modules - Hide"), List.of("System"), List.of("Telegram bot")), root);
        say("Modules - Hide");
        // Hiding replies with a markup that removes the keyboard.
        assertTrue(last().replyMarkup().getAsJsonObject().get("remove_keyboard").getAsBoolean());
        assertEquals(root, say("hello"));
        // Any text that matches no button brings back the root menu.
        assertEquals(root, say("no such button"));
    }

    @Test
    public void aModuleIsCreatedRenamedStartedAndDeleted() throws Exception {
        say("hi");
        assertTrue(say("Create").stream().anyMatch(row -> row.contains("Repeater")));
        assertEquals(List.of(List.of("Repeater - Back"), List.of("Name", "Settings", "Start"), List.of("Delete")),
                say("Repeater"));
        ModuleInstance module = ModuleTools.findByType(app.module.ModuleType.Repeater);
        // A fresh Repeater shows each of its settings at 0.
        assertEquals(List.of(List.of("Settings - Back"), List.of("Repeat: 0"), List.of("Seconds: 0"), List.of("Minutes: 0"),
                List.of("Hours: 0"), List.of("Days: 0")), say("Settings"));
        say("Settings - Back");
        assertEquals(List.of(List.of("Enter name - Cancel")), say("Name"));
        // In name mode, the next text becomes the module name, and the reply shows it.
        say("Door");
        assertEquals("Door", last().text());
        assertEquals("Door", module.moduleConfig.getStr(ModelColumn.name));
        say("Start");
        // Starting registers a process named "Repeater-" plus the module id.
        assertTrue(ProcessRegistry.byName.containsKey("Repeater-" + module.id));
        assertEquals(List.of(List.of("Delete? - Back"), List.of("Yes", "No")), say("Delete"));
        say("No");
        say("Delete");
        // "No" cancels the first delete. After "Yes" the module is gone from the menu and from
        // ModuleManager.
        assertFalse(say("Yes").contains(List.of("Door")));
        assertNull(ModuleManager.getModule(module.id));
    }

    @Test
    public void settingsOpenAnInputMenuPerKindAndBackClosesThem() throws Exception {
        ModuleType type = new ModuleType(TelegramBotTest.LinkedProcess.class, PanelConfig.class);
        // The title resource makes the module's button read "Custom".
        type.titleId = R.string.custom;
        ModuleTypeRegistry.register("Panel", type);
        ConfigHash panel = new ModuleController("Panel").create().getModuleHash();
        say("hi");
        say("Custom");
        // The choice setting shows only its title, the range shows both bounds, the text shows its
        // title, and the number shows its value.
        assertEquals(List.of(List.of("Settings - Back"), List.of("Camera"), List.of("Height: 2 - 8"), List.of("Token"),
                List.of("Seconds: 0")), say("Settings"));
        // A number: its default as a button; typed text parsed.
        assertEquals(List.of(List.of("Enter seconds (0 - ∞) - Cancel"), List.of("Default (0)")), say("Seconds: 0"));
        assertTrue(say("90").contains(List.of("Seconds: 90")));
        assertEquals(List.of(List.of("Camera - Back"), List.of("● Main camera"), List.of("Selfie camera")), say("Camera"));
        // Row 0 is the back button, so row 2 is the second choice, now marked.
        assertEquals(List.of("● Selfie camera"), say("Selfie camera").get(2));
        assertEquals(1, panel.getInt(PanelConfig.lens));
        // A change made elsewhere redraws the choice.
        panel.put(PanelConfig.lens, 0);
        // The outside change produces one extra message, counted here since say() did not send it.
        assertTrue(server.awaitSent(++sent, 10000));
        assertEquals(List.of("● Main camera"), last().keyboard().get(2));
        say("Camera - Back");
        panel.put(PanelConfig.lens, 1);
        Thread.sleep(200);
        // Once the Camera menu is closed, the same kind of change sends nothing.
        assertEquals(sent, server.sentMessages().size());

        // A range: each bound is limited by the other one and the interval.
        say("Height: 2 - 8");
        say("Lower value: 2.0");
        assertEquals("Enter lower value (0 - 7)", last().text());
        // Typing 9 for the lower bound is clamped to 7, one step below the upper bound of 8.
        assertEquals(List.of("Lower value: 7.0"), say("9").get(1));
        say("Upper value: 8.0");
        // The upper bound may go from 8 (lower 7 + step 1) up to the limit of 10.
        assertEquals("Enter upper value (8 - 10)", last().text());
        say("9.5");
        assertTrue(say("Height - Back").contains(List.of("Height: 7 - 9.5")));
        say("Token");
        assertEquals("Enter token", last().text());
        say("abc");
        // Free text typed in the token menu is stored as the label setting.
        assertEquals("abc", panel.getStr(PanelConfig.label));
    }
}
