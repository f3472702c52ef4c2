package app.opus;

import app.registry.RegistryEntry;

/**
 * This entry ties the class to the ogg container with audio/opus content. The class is the Ogg Opus
 * parser under another version's name.
 */
public class OpusRegistry extends OggMediaParser {
    public static class OpusOggDecoderInfo extends RegistryEntry {
        public OpusOggDecoderInfo() {
            super(OpusRegistry.class, "ogg", new String[] {"audio/opus"} );
        }
    }
}
