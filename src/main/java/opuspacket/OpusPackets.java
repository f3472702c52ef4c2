/*
 * Turns Ogg packets into Opus packets by their first bytes: "OpusHead" makes an identification
 * header, "OpusTags" a comment header, and anything else an audio packet.
 */
package opuspacket;

import ogg.OggPage;

/**
 * Makes Opus packets from the Ogg packets that OggPageReader reads, by their leading magic.
 */
public class OpusPackets {

    public static boolean isOpusHeader(OggPage page) {
        return startsWith(page.data, OpusPacket.ID_HEAD);
    }

    public static OpusPacket create(OggPage page) {
        if (startsWith(page.data, OpusPacket.ID_HEAD))
            return new OpusHead(page.data);
        if (startsWith(page.data, OpusPacket.ID_TAGS))
            return new OpusTags(page.data);
        return new OpusAudioPacket(page.data);
    }

    public static boolean startsWith(byte[] data, byte[] magic) {
        // A packet shorter than the magic, even an empty one, never matches, so create() makes it
        // an audio packet.
        if (data.length < magic.length)
            return false;
        for (int i = 0; i < magic.length; i++) {
            if (data[i] != magic[i])
                return false;
        }
        return true;
    }
}
