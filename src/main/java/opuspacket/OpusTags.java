package opuspacket;

/**
 * The Opus comment header ("OpusTags"): vendor and user comments, which playback does not use.
 */
public class OpusTags extends OpusPacket {
    public OpusTags(byte[] data) {
        super(data);
    }
}
