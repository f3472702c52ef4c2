package app.opus;

import app.registry.RegistryEntry;

/**
 * This entry ties the class to the ogg container with audio/opus content.
 */
public class OpusRegistry extends android.support.v4.media.a_2 {
    public static class OpusOggDecoderInfo extends RegistryEntry {
        public OpusOggDecoderInfo() {
            super(OpusRegistry.class, "ogg", new String[] {"audio/opus"} );
        }
    }
}
