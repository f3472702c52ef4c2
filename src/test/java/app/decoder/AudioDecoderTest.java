package app.decoder;

import static java.util.concurrent.TimeUnit.SECONDS;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static app.decoder.OggFiles.*;

import android.media.MediaCrypto;
import android.media.MediaFormat;
import android.view.Surface;

import app.event.Event;
import app.event.ExternalEvent;
import app.event.ResponseMessage;
import app.modules.ModuleType;
import app.modules.ModuleInstance;
import app.modules.ModuleLinkHandler;
import app.modules.ModuleManager;
import app.modules.ModuleTypeRegistry;
import app.modules.ModulesJobsTest;
import app.process.ProcessLauncher;
import app.process.ProcessRef;
import app.process.ProcessRegistry;
import app.process.ErrorProcessMsg;
import module.link.LinkKind;
import module.link.MediaKind;
import module.link.ModuleLinkParams;
import module.link.ModuleNewLink;
import playback.MediaFrame;
import playback.PlayState;
import playback.PlayStateMsg;

import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.concurrent.LinkedBlockingQueue;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaCodec;

/**
 * The audio decoder module as the app links it: a sender hands it an Ogg/Opus note (the voice
 * playback module's part), a module linked to its raw audio output gets the decoded frames. The
 * host's MediaCodec passes its input through, so the frames show the packets, timestamps and order
 * the project's parser computed.
 */
@RunWith(RobolectricTestRunner.class)
public class AudioDecoderTest {

    /** Keeps what reaches it: frames, play states and the errors of the processes it follows. */
    public static class Probe extends ModuleLinkHandler {
        public final LinkedBlockingQueue<Object> got = new LinkedBlockingQueue<>();

        public Probe() {
            tag = "ProbeProcess";
        }

        @Override
        public void onCommand(ExternalEvent frame) {
            got.add(frame);
        }

        @Override
        public void onReply(Event event) {
            Object key = event.getKey();
            got.add(key instanceof ErrorProcessMsg ? ((ErrorProcessMsg) key).error : key);
        }

        public Object next() throws InterruptedException {
            Object o = got.poll(20, SECONDS);
            if (o == null)
                throw new AssertionError("nothing came");
            return o;
        }
    }

    ProcessRef decoder;
    Probe sender;
    Long sinkId;

    @Before
    public void linkModules() {
        addHostDecoder();
        ModuleType sinkType = new ModuleType(Probe.class, null);
        sinkType.addLink(new ModuleLinkParams(null, LinkKind.Frame).withCodec(MediaKind.Audio_Raw));
        ModuleTypeRegistry.register("Sink", sinkType);
        ModuleInstance module = ModuleManager.createModule(app.module.ModuleType.AudioDecoder);
        sinkId = ModuleManager.createModule("Sink").id;
        ModuleManager.addLink(new ModuleNewLink(sinkId, module.id, "", ""));
        decoder = ModuleManager.startModuleById(module.id).first;
        sender = probe();
    }

    static Probe probe() {
        return (Probe) new ProcessLauncher(Probe.class, "test").start().getProcess();
    }

    Probe sink() throws InterruptedException {
        for (int i = 0; i < 2000 && ProcessRegistry.byName.get("Sink-" + sinkId) == null; i++)
            Thread.sleep(10);
        return (Probe) ProcessRegistry.byName.get("Sink-" + sinkId);
    }

    @After
    public void endProcesses() throws InterruptedException {
        ModulesJobsTest.endProcesses("Sink");
    }

    static MediaFormat ogg() {
        MediaFormat format = new MediaFormat();
        format.setString("container", "ogg");
        return format;
    }

    void play(Probe from, MediaFormat format, byte[] data) {
        decoder.sendMessage(new MediaFrame(format, data, 0), from.selfRef, true);
    }

    void assertFrames(Probe sink, byte[][] packets, long... pts) throws InterruptedException {
        for (int i = 0; i < packets.length; i++) {
            MediaFrame frame = (MediaFrame) sink.next();
            assertArrayEquals("packet " + i, packets[i], frame.data);
            assertEquals("pts " + i, pts[i], frame.pts);
        }
    }

    @Test
    public void aVoiceNoteIsParsedDecodedAndSentToTheLinkedModule() throws Exception {
        // 20 ms mono, two 20 ms frames, 20 ms: stamped by the sum of the durations before each.
        byte[][] audio = {packet(0xF8, 40), packet(0xF9, 60), packet(0xF8, 30)};
        play(sender, ogg(), file(page(7, true, head(48000, 1)), page(9, true, ascii("theora stream head")),
                page(7, false, TAGS), page(9, false, ascii("other stream data")),
                page(7, false, audio[0]), page(7, false, audio[1]), page(9, false, packet(0xF8, 9)),
                page(7, false, audio[2])));

        assertEquals(PlayState.PLAING, sender.next());
        Probe sink = sink();
        MediaFrame first = (MediaFrame) sink.next();
        assertEquals("audio/opus", first.format.getString(MediaFormat.KEY_MIME));
        assertEquals(48000, first.format.getInteger(MediaFormat.KEY_SAMPLE_RATE));
        assertEquals(1, first.format.getInteger(MediaFormat.KEY_CHANNEL_COUNT));
        assertArrayEquals(audio[0], first.data);
        assertFrames(sink, new byte[][] {audio[1], audio[2]}, 20000, 60000);
        assertEquals(PlayState.STOPED, sender.next());

        // The header records a 44.1 kHz input: Opus still decodes, and is stamped, at 48 kHz.
        play(sender, ogg(), file(page(8, true, head(44100, 1)), page(8, false, TAGS), page(8, false, audio[0]),
                page(8, false, audio[1])));
        assertEquals(PlayState.PLAING, sender.next());
        assertEquals(48000, ((MediaFrame) sink.next()).format.getInteger(MediaFormat.KEY_SAMPLE_RATE));
        assertFrames(sink, new byte[][] {audio[1]}, 20000);
        assertEquals(PlayState.STOPED, sender.next());
    }

    @Test
    public void theParserFindsTheHeaderKeepsItsStreamAndStampsAudioPacketsOnly() throws Exception {
        // SILK 20 ms stereo; CELT 2.5 ms x 4 frames (code 3), 300 bytes over two segments; SILK
        // 60 ms x 2 frames; again SILK 20 ms.
        byte[][] audio = {packet(0x0C, 50), packet(0x87, 300), packet(0x1D, 20), packet(0x0C, 10)};
        audio[1][1] = 4;
        byte[] junk = ascii("junk Og OgO");
        play(sender, ogg(), file(junk, page(3, true, ascii("vorbis stream head")),
                page(4, false, head(8000, 1)), page(5, true, head(48000, 2)), page(3, false, ascii("vorbis")),
                page(5, false, TAGS), page(5, false, audio[0]), page(5, false, TAGS), page(3, false, audio[3]),
                page(5, false, audio[1]), page(5, false, audio[2]), page(5, false, audio[3])));

        assertEquals(PlayState.PLAING, sender.next());
        Probe sink = sink();
        assertFrames(sink, audio, 0, 20000, 30000, 150000);
        assertEquals(PlayState.STOPED, sender.next());

        // Several packets on one page, the 300-byte one continued on the next page (type 1).
        byte[][] packed = {packet(0x0C, 31), packet(0x0C, 32), packet(0x0C, 300), packet(0x0C, 34)};
        play(sender, ogg(), file(page(6, true, head(48000, 2)), page(6, false, TAGS),
                page(6, 0, true, packed[0], packed[1], Arrays.copyOf(packed[2], 255)),
                page(6, 1, false, Arrays.copyOfRange(packed[2], 255, 300), packed[3])));
        assertEquals(PlayState.PLAING, sender.next());
        assertFrames(sink, packed, 0, 20000, 40000, 60000);
        assertEquals(PlayState.STOPED, sender.next());

        // No Opus header at all: the parse fails as the process's error and the note ends.
        Probe follower = probe();
        decoder.subscribe(follower.selfRef, "follower", new ResponseMessage(), false);
        play(sender, ogg(), file(page(3, true, ascii("vorbis stream head")), page(3, false, packet(0xF8, 9))));
        assertEquals(PlayState.PLAING, sender.next());
        assertEquals("OGG parse", follower.next());
        assertEquals(PlayState.STOPED, sender.next());
    }

    @Test
    public void aNewFormatRestartsDecodingANullOneOrAStopEndsItAndWhatIsMissingIsAnError() throws Exception {
        Probe follower = probe();
        decoder.subscribe(follower.selfRef, "follower", new ResponseMessage(), false);
        MediaFormat raw = MediaFormat.createAudioFormat("audio/raw", 8000, 1);
        play(sender, raw, packet(1, 4));
        assertEquals(PlayState.PLAING, sender.next());
        // Frames of the same format go to the decoder as they are, with their own pts.
        decoder.sendMessage(new MediaFrame(raw, packet(2, 8), 5000), sender.selfRef, true);
        assertFrames(sink(), new byte[][] {packet(2, 8)}, 5000);

        // An equal but new format from another sender stops the first stream, then starts anew.
        Probe other = probe();
        play(other, MediaFormat.createAudioFormat("audio/raw", 8000, 1), packet(3, 4));
        assertEquals(PlayState.STOPED, sender.next());
        assertEquals(PlayState.PLAING, other.next());
        // The voice playback module's stop.
        decoder.sendMessage(new PlayStateMsg(PlayState.STOP), other.selfRef, true);
        assertEquals(PlayState.STOPED, other.next());

        MediaFormat mkv = new MediaFormat();
        mkv.setString("container", "mkv");
        play(sender, mkv, packet(4, 4));
        assertEquals(PlayState.PLAING, sender.next());
        assertEquals("MKV container not found", follower.next());
        play(sender, null, packet(5, 4));
        assertEquals(PlayState.STOPED, sender.next());

        // The phone's decoder refuses the note (6 channels): the error shows and the note ends
        // at once, not after the 10 s the decoder's start may take.
        ShadowMediaCodec.addDecoder("audio/opus", new ShadowMediaCodec.CodecConfig(64, 64, new ShadowMediaCodec.CodecConfig.Codec() {
            @Override public void process(ByteBuffer in, ByteBuffer out) {}
            @Override public void onConfigured(MediaFormat format, Surface s, MediaCrypto c, int flags) {
                throw new IllegalArgumentException("channels");
            }
        }));
        play(sender, ogg(), file(page(2, true, head(48000, 6)), page(2, false, TAGS), page(2, false, packet(0xF8, 9))));
        assertEquals(PlayState.PLAING, sender.next());
        assertEquals("SyraLio audio/opus configure", follower.next());
        assertEquals(PlayState.STOPED, sender.got.poll(5, SECONDS));
    }
}
