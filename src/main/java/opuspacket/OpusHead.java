package opuspacket;

/**
 * The Opus identification header: "OpusHead", version, channel count, pre-skip, input sample rate
 * (little-endian, from byte 12), output gain and mapping family.
 */
public class OpusHead extends OpusPacket {
    public final int channelCount;
    public final long sampleRate;

    public OpusHead(byte[] data) {
        super(data);
        channelCount = data[9] & 0xFF;
        sampleRate = (data[12] & 0xFF) | (data[13] & 0xFF) << 8 | (data[14] & 0xFF) << 16
                | (data[15] & 0xFFL) << 24;
    }
}
