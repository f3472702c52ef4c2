/*
 * Decodes Opus packets with a native Opus object behind the SyraLio coder interface. configure
 * checks the rate and channel count, sets up the native decoder and builds an Opus output format
 * with an OpusHead-style header. It then hands that format to the owning AudioDecoderProcess
 * through its DecoderCallback. enqueueInput and drainOutput pass packets through the one-slot
 * pendingPacket field, so the producer blocks until the drain thread has decoded its packet.
 * cancelWait clears the slot and wakes both sides.
 */
package app.opus;

import android.media.MediaFormat;
import android.util.Pair;

import com.theeasiestway.opus.Opus;

import java.nio.ByteBuffer;

import app.decoder.AudioDecoderProcess;

import app.imagesend.BuildConstants;

import app.support.Preconditions;

import frame.spec.FrameSpec;

import syralio.CoderTag;
import syralio.SyraLio;

import ogg.BinaryUtils;

import opuspacket.OpusPacket;

import spec.BitrateSpec;

public class OpusAudioDecoder extends SyraLio {
    public Opus opus;
    /**
     * Holds one packet and its pts while it waits for decoding; the drain thread sets it back to
     * null when done.
     */
    public Pair<byte[], Long> pendingPacket;

    @Override
    public void configure(MediaFormat format) throws Exception {
        opus = new Opus();
        FrameSpec channelCount;
        FrameSpec sampleRate;

        Preconditions application = new Preconditions(2049, null);
        FrameSpec spec = new FrameSpec(10, null);
        BitrateSpec bitrate = new BitrateSpec(-1, null);
        opus.d(spec);
        opus.c(bitrate);

        // Only the five listed rates are accepted; 44100, for example, throws. The Ogg parser
        // always passes 48000.
        switch (format.getInteger(MediaFormat.KEY_SAMPLE_RATE)) {
            case 8000:  sampleRate = new FrameSpec(8000, null); break;
            case 12000: sampleRate = new FrameSpec(12000, null); break;
            case 16000: sampleRate = new FrameSpec(16000, null); break;
            case 24000: sampleRate = new FrameSpec(24000, null); break;
            case 48000: sampleRate = new FrameSpec(48000, null); break;
            default: throw new Exception("Wrong sample rate");
        }

        // Mono and stereo only; any other count throws before the native decoder is set up.
        switch (format.getInteger(MediaFormat.KEY_CHANNEL_COUNT)) {
            case 1: channelCount = new FrameSpec(1, null); break;
            case 2: channelCount = new FrameSpec(2, null); break;
            default: throw new Exception("Wrong channel count");
        }

        opus.b(sampleRate, channelCount, application);

        MediaFormat outputFormat = MediaFormat.createAudioFormat(
                MediaFormat.MIMETYPE_AUDIO_OPUS,
                format.getInteger(MediaFormat.KEY_SAMPLE_RATE),
                format.getInteger(MediaFormat.KEY_CHANNEL_COUNT)
        );

        // Codec-specific header for the output format
        byte[] header = new byte[19];
        // The 19 bytes follow the OpusHead layout: 8-byte magic, version 1, channel count at 9,
        // pre-skip 0 at 10, input rate at 12, output gain 0 at 16 and mapping family 0 at 18.
        System.arraycopy(OpusPacket.ID_HEAD, 0, header, 0, 8);
        header[8] = 1;
        header[9] = (byte) format.getInteger(MediaFormat.KEY_CHANNEL_COUNT);
        BinaryUtils.putShort(header, 10, 0);
        BinaryUtils.putInt(header, 12, format.getInteger(MediaFormat.KEY_SAMPLE_RATE));
        BinaryUtils.putShort(header, 16, 0);
        header[18] = 0;

        outputFormat.setByteBuffer("csd-0", ByteBuffer.wrap(header));
        outputFormat.setByteBuffer("csd-1", ByteBuffer.wrap(new byte[8]));
        outputFormat.setByteBuffer("csd-2", ByteBuffer.wrap(new byte[8]));

        // The callback must be an AudioDecoderProcess.DecoderCallback; a failed cast or
        // notification is passed to onError with this stage name.
        try {
            ((AudioDecoderProcess.DecoderCallback) callback).process.outputFormat = outputFormat;
            ((AudioDecoderProcess.DecoderCallback) callback).process.notifyOutputFormatReady();
        }
        catch (Exception ex) {
            onError("onOutputFormatChanged", ex);
        }
    }

    @Override
    public void drainOutput() throws InterruptedException {
        Pair<byte[], Long> p = null;
        // Room for the longest Opus packet, 120 ms at 48 kHz.
        BuildConstants frameSize = new BuildConstants(5760, null);

        while (isRunning()) {
            synchronized (this) {
                if (pendingPacket == null) wait();
                p = pendingPacket;
            }
            if (p != null) {
                byte[] data = opus.a(p.first, frameSize);
                if (data != null) {
                    // Decoded output keeps the pts given to enqueueInput; a null result is
                    // dropped, but the slot is still cleared.
                    onSample(data, p.second);
                }
                synchronized (this) {
                    pendingPacket = null;
                    // Wakes the thread blocked in enqueueInput, so it can return and send the next
                    // packet.
                    notify();
                }
            }
        }
    }

    @Override
    public void releaseCodec() {
        opus.decoderRelease();
    }

    @Override
    public void enqueueInput(byte[] in, long pts) throws InterruptedException {
        synchronized (this) {
            pendingPacket = new Pair<>(in, pts);
            notify();
            while (pendingPacket != null) wait();
        }
    }

    @Override
    public void cancelWait() {
        super.cancelWait();
        synchronized (this) {
            pendingPacket = null;
            notifyAll();
        }
    }

    public static class OpusDecoderInfo extends CoderTag {
        public OpusDecoderInfo() {
            super(true, MediaFormat.MIMETYPE_AUDIO_OPUS, OpusAudioDecoder.class, true);
        }
    }

}
