package opuspacket;

/**
 * An Opus audio packet; its TOC byte tells its frames' mode and size, stereo or mono, and how many
 * frames it holds.
 */
public class OpusAudioPacket extends OpusPacket {
    /** Samples per frame at 48 kHz for SILK (config 0-11) and CELT (16-31) frame sizes. */
    public static final int[] SILK_FRAME = {480, 960, 1920, 2880};
    public static final int[] CELT_FRAME = {120, 240, 480, 960};

    public OpusAudioPacket(byte[] data) {
        super(data);
    }

    /**
     * The packet's samples at 48 kHz over all its channels: 20 ms of stereo gives 960 x 2 = 1920.
     */
    public int getSampleCount() {
        int toc = data[0] & 0xFF;
        int config = toc >> 3;
        // Hybrid (config 12-15) frames are 10 or 20 ms.
        int frameSize = config < 12 ? SILK_FRAME[config & 3]
                : config < 16 ? SILK_FRAME[config & 1] : CELT_FRAME[config & 3];
        int frames;
        switch (toc & 3) {
            case 0: frames = 1; break;
            case 3: frames = data[1] & 0x3F; break;
            default: frames = 2;
        }
        int channels = (toc & 4) != 0 ? 2 : 1;
        return frames * frameSize * channels;
    }
}
