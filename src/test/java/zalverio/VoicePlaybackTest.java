package zalverio;

import static app.decoder.OggFiles.*;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.media.MediaFormat;
import android.widget.RadioButton;

import app.bot.SendMode;
import app.core.App;
import app.core.StartupConfig;
import app.decoder.AudioDecoderTest.Probe;
import app.modules.ModuleInstance;
import app.modules.ModuleManager;
import app.modules.ModuleType;
import app.modules.ModuleTypeRegistry;
import app.modules.ModulesJobsTest;
import app.process.ProcessRegistry;
import app.telegram.keys.MessageKey;
import module.link.LinkKind;
import module.link.MediaKind;
import module.link.ModuleLinkParams;
import module.link.ModuleNewLink;
import module.link.PortKind;
import playback.MediaFrame;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;
import java.util.stream.Collectors;

import miv.libshared.ui.w.WindowJobsTest;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.BotApiServer;
import standin.BotApiServer.Sender;

/**
 * The voice playback module as the app links it: linked to a bot polling the Bot API stand-in, it
 * fetches each voice note and hands it to the audio decoder module, whose raw output reaches a sink.
 */
@RunWith(RobolectricTestRunner.class)
public class VoicePlaybackTest {
    /**
     * A private chat with id 42 and a group chat with id -100; the group's id is the one later
     * added to the chosen chats.
     */
    static final Sender ANN = Sender.privateChat(42, "Ann", "Lee");
    static final Sender TEAM = new Sender(-100, "group", "Team", 7, "Bo", "Ray");

    BotApiServer server;
    ModuleInstance voice;
    Long sinkId;

    /**
     * Creates the sink, then the decoder, voice and bot modules, linking each to the one made
     * before it; the bot gets its token and is started before the voice module is linked to it in
     * TelegramBot send mode.
     */
    @Before
    public void linkModules() throws Exception {
        server = new BotApiServer(0);
        StartupConfig.botApiUrl = "http://127.0.0.1:" + server.getPort() + "/bot";
        addHostDecoder();
        // The sink is a Probe module type with one frame link that takes raw audio, registered as
        // "Sink" so it can be created by name.
        ModuleType sinkType = new ModuleType(Probe.class, null);
        sinkType.addLink(new ModuleLinkParams(null, LinkKind.Frame).withCodec(MediaKind.Audio_Raw));
        ModuleTypeRegistry.register("Sink", sinkType);
        ModuleInstance decoder = ModuleManager.createModule(app.module.ModuleType.AudioDecoder);
        sinkId = ModuleManager.createModule("Sink").id;
        assertTrue(ModuleManager.addLink(new ModuleNewLink(sinkId, decoder.id, "", "")));
        voice = ModuleManager.createModule(app.module.ModuleType.VoicePlayback);
        assertTrue(ModuleManager.addLink(new ModuleNewLink(decoder.id, voice.id, "", "")));
        ModuleInstance bot = ModuleManager.createModule(app.module.ModuleType.TelegramBot);
        bot.getModuleHash().put(MessageKey.token, "123:abc");
        ModuleManager.startModuleById(bot.id);
        assertTrue(ModuleManager.addLink(new ModuleNewLink(voice.id, bot.id, SendMode.TelegramBot, SendMode.TelegramBot)));
    }

    @After
    public void tearDown() throws Exception {
        ModulesJobsTest.endProcesses("Sink");
        server.stop();
    }

    /**
     * Polls every 10 ms, up to 2000 times (about 20 s), then asserts the condition once more so
     * that a timeout fails the test.
     */
    static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 2000 && !done.getAsBoolean(); i++)
            Thread.sleep(10);
        assertTrue(done.getAsBoolean());
    }

    Probe sink() throws InterruptedException {
        // The sink's process appears under "Sink-" plus its module id only once it runs, so this
        // waits for it.
        await(() -> ProcessRegistry.byName.get("Sink-" + sinkId) != null);
        return (Probe) ProcessRegistry.byName.get("Sink-" + sinkId);
    }

    /** A note of count 2.5 ms packets of the given size, each on its own page. */
    static byte[] note(int size, int count) {
        // A 48000 Hz, one-channel header page, then the tags page, then one page per packet; a
        // frame's data is the packet itself, so its size marks which note it came from.
        List<byte[]> pages = new ArrayList<>(Arrays.asList(page(5, true, head(48000, 1)), page(5, false, TAGS)));
        for (int i = 0; i < count; i++)
            pages.add(page(5, false, packet(0x80, size)));
        return file(pages.toArray(new byte[0][]));
    }

    /** The sizes of the frames the sink gets until none comes for a second. */
    List<Integer> played() throws InterruptedException {
        Probe sink = sink();
        List<Integer> sizes = new ArrayList<>();
        Object frame = sink.next();
        // The first frame comes from next; after that, a full second with no frame makes poll
        // return null and ends the loop.
        for (; frame != null; frame = sink.got.poll(1, TimeUnit.SECONDS))
            sizes.add(((MediaFrame) frame).data.length);
        return sizes;
    }

    /** The notes played, by their packet size, in the order they began. */
    List<Integer> notes() throws InterruptedException {
        // All frames of one note share that note's size, so sizes [12, 12, 13, 13] give [12, 13].
        return played().stream().distinct().collect(Collectors.toList());
    }

    @Test
    public void aVoiceNoteSentToTheBotIsFetchedDecodedAndPlayed() throws Exception {
        byte[][] audio = {packet(0x18, 40), packet(0x18, 50), packet(0x18, 60)};
        int id = server.incomingVoice(ANN, file(page(5, true, head(48000, 1)), page(5, false, TAGS),
                page(5, false, audio[0]), page(5, false, audio[1]), page(5, false, audio[2])), 1);

        Probe sink = sink();
        for (int i = 0; i < 3; i++) {
            MediaFrame frame = (MediaFrame) sink.next();
            // The sink gets the packets unchanged and in order, labelled audio/opus at 48000 Hz.
            assertArrayEquals(audio[i], frame.data);
            assertEquals(i * 60000L, frame.pts);
            assertEquals("audio/opus", frame.format.getString(MediaFormat.KEY_MIME));
            assertEquals(48000, frame.format.getInteger(MediaFormat.KEY_SAMPLE_RATE));
        }
        // PLAING, then STOPED: the playback module is free again, and the private note is gone.
        ZalveRioProcess process = (ZalveRioProcess) ProcessRegistry.byName.get("VoicePlayback-" + voice.id);
        await(() -> !process.busy);
        // The private chat's note is the only message deleted.
        await(() -> server.deletedMessageIds().equals(Arrays.asList(id)));
    }

    @Test
    public void notesFromTheAcceptedChatsPlayInTurnAndPrivateOnesAreDeleted() throws Exception {
        // recvFrom 0: only the chat that wrote first.
        server.incomingText(ANN, "hi");
        // The group wrote after the private chat, so under "Start chat" its note 11 does not play.
        server.incomingVoice(TEAM, note(11, 2), 1);
        int ann1 = server.incomingVoice(ANN, note(12, 2), 1);
        int ann2 = server.incomingVoice(ANN, note(13, 2), 1);
        assertEquals(Arrays.asList(12, 13), notes());

        // 2, picked in the module's settings window: only the listed chats.
        voice.getModuleHash().getArray(ZalveRioConfig.recvChatsId, Double.class).add(-100.0);
        pick("Start chat", "Chosen chats");
        // The private chat is not on the list, so only the group's note 15 plays.
        server.incomingVoice(ANN, note(14, 2), 1);
        server.incomingVoice(TEAM, note(15, 2), 1);
        assertEquals(Arrays.asList(15), notes());

        // 1: every chat.
        pick("Chosen chats", "All chats");
        // Under "All chats" a new private chat plays as well; the deletions are then exactly the
        // three played private notes, while the unplayed private note 14 and the group notes stay.
        int bo = server.incomingVoice(Sender.privateChat(43, "Bo", "Ray"), note(16, 2), 1);
        assertEquals(Arrays.asList(16), notes());
        // Group notes stay.
        await(() -> server.deletedMessageIds().equals(Arrays.asList(ann1, ann2, bo)));

        // The pick is saved and kept over a restart.
        WindowJobsTest.awaitSaved();
        // Runs the app's start again; the settings window must still show "All chats" checked.
        App.application.onCreate();
        pick("All chats", "All chats");
    }

    /** In the voice playback module's settings window, the saved choice is checked; the label is picked. */
    void pick(String saved, String label) {
        // Opens the app's window, goes to the voice playback settings, checks that only the saved
        // choice is ticked, then clicks the label.
        WindowJobsTest windows = new WindowJobsTest();
        windows.launch();
        windows.click("\u203A Voice playback");
        windows.click("\u203A Settings");
        assertNotNull(windows.top("Play voice notes from:"));
        for (String choice : new String[]{"Start chat", "All chats", "Chosen chats"})
            assertEquals(choice, choice.equals(saved), ((RadioButton) windows.top(choice)).isChecked());
        windows.click(label);
    }

    @Test
    public void aFailedDownloadMovesOnAndAStartSignalStopsTheNoteUnlessItsLinkKeepsItAlive() throws Exception {
        // (20 << 20) + 1 is 20971521 bytes, one byte over 20 MiB; the first frame seen must come
        // from the next note, size 21.
        server.incomingVoice(ANN, new byte[(20 << 20) + 1], 1);
        server.incomingVoice(ANN, note(21, 40), 3);
        server.incomingVoice(ANN, note(22, 2), 1);
        Probe sink = sink();
        // Note 21 has begun; the start signal then cuts it short, so fewer than 30 of its 40
        // frames arrive and note 22 still plays.
        assertEquals(21, ((MediaFrame) sink.next()).data.length);
        ModuleManager.startModuleById(voice.id);
        List<Integer> sizes = played();
        assertTrue(sizes.toString(), sizes.contains(22) && sizes.stream().filter(size -> size == 21).count() < 30);

        // With keepAlive set on the type's first matching Start link, a start signal no longer
        // stops the note that is playing.
        ModuleTypeRegistry.moduleTypes.get("VoicePlayback").findFirstLink(PortKind.Start, true, true).keepAlive = true;
        server.incomingVoice(ANN, note(23, 40), 3);
        assertEquals(23, ((MediaFrame) sink.next()).data.length);
        ModuleManager.startModuleById(voice.id);
        // One of note 23's 40 frames was read above, so the other 39 must all arrive.
        assertEquals(Collections.nCopies(39, 23), played());
    }
}
