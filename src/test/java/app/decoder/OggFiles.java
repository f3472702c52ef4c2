package app.decoder;

import android.media.MediaFormat;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;

import org.robolectric.shadows.MediaCodecInfoBuilder;
import org.robolectric.shadows.ShadowMediaCodecList;

/** Test helper: builds real Ogg/Opus files (pages with their CRC, OpusHead, OpusTags, packets). */
public class OggFiles {
    /** The host's part: the device's decoder list has an Opus decoder (it passes its input through). */
    public static void addHostDecoder() {
        ShadowMediaCodecList.addCodec(MediaCodecInfoBuilder.newBuilder().setName("decoder").setCapabilities(
                MediaCodecInfoBuilder.CodecCapabilitiesBuilder.newBuilder()
                        .setMediaFormat(MediaFormat.createAudioFormat("audio/opus", 48000, 2)).build()).build());
    }

    public static int seq;

    /** One Ogg page holding the payload as one packet, with its CRC. */
    public static byte[] page(int serial, boolean first, byte[] payload) {
        return page(serial, first ? 2 : 0, false, payload);
    }

    /**
     * One Ogg page of the header type holding the packets, with its CRC; when open, the last packet
     * (a multiple of 255 bytes) goes on in the next page.
     */
    public static byte[] page(int serial, int type, boolean open, byte[]... packets) {
        ByteArrayOutputStream lacing = new ByteArrayOutputStream();
        ByteArrayOutputStream payload = new ByteArrayOutputStream();
        for (byte[] p : packets) {
            for (int n = p.length; n >= 255; n -= 255)
                lacing.write(255);
            if (!open || p != packets[packets.length - 1])
                lacing.write(p.length % 255);
            payload.write(p, 0, p.length);
        }
        ByteBuffer b = ByteBuffer.allocate(27 + lacing.size() + payload.size()).order(ByteOrder.LITTLE_ENDIAN);
        b.put(ascii("OggS")).put((byte) 0).put((byte) type).putLong(0).putInt(serial)
                .putInt(seq++).putInt(0).put((byte) lacing.size()).put(lacing.toByteArray()).put(payload.toByteArray());
        int crc = 0;
        for (byte x : b.array()) {
            crc ^= (x & 0xFF) << 24;
            for (int k = 0; k < 8; k++)
                crc = crc < 0 ? crc << 1 ^ 0x04C11DB7 : crc << 1;
        }
        return b.putInt(22, crc).array();
    }

    public static byte[] ascii(String s) {
        return s.getBytes(StandardCharsets.US_ASCII);
    }

    public static byte[] head(int rate, int channels) {
        return ByteBuffer.allocate(19).order(ByteOrder.LITTLE_ENDIAN).put(ascii("OpusHead")).put((byte) 1)
                .put((byte) channels).putShort((short) 312).putInt(rate).putShort((short) 0).put((byte) 0).array();
    }

    public static final byte[] TAGS = ByteBuffer.allocate(20).order(ByteOrder.LITTLE_ENDIAN).put(ascii("OpusTags"))
            .putInt(4).put(ascii("test")).putInt(0).array();

    /** An audio packet: its TOC byte, then size - 1 bytes. */
    public static byte[] packet(int toc, int size) {
        byte[] p = new byte[size];
        p[0] = (byte) toc;
        for (int i = 1; i < size; i++)
            p[i] = (byte) (i * 7 + toc);
        return p;
    }

    public static byte[] file(byte[]... pages) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (byte[] p : pages)
            out.write(p, 0, p.length);
        return out.toByteArray();
    }
}
