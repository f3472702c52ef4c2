package opuspacket;

import java.nio.charset.StandardCharsets;

/**
 * An Opus packet as carried by an Ogg page: the identification header, the comment header or an
 * audio packet.
 */
public abstract class OpusPacket {
    public static final byte[] ID_HEAD = "OpusHead".getBytes(StandardCharsets.US_ASCII);
    public static final byte[] ID_TAGS = "OpusTags".getBytes(StandardCharsets.US_ASCII);

    public final byte[] data;

    public OpusPacket(byte[] data) {
        this.data = data;
    }

    public byte[] getData() {
        return data;
    }
}
