/*
 * Declares the audio decoder module type. It binds AudioDecoderProcess as the module's process and
 * gives it a title. It has one incoming link that accepts encoded audio frames and one outgoing
 * link that emits raw audio frames.
 */
package app.decoder;

import app.modules.ModuleType;

import miv.telegbot.R;

import module.link.LinkKind;
import module.link.MediaKind;
import module.link.ModuleLinkParams;

public class AudioDecoderEntry extends ModuleType {

    public AudioDecoderEntry() {
        super(AudioDecoderProcess.class, null);
        titleId = R.string.audio_decoder;
        ModuleLinkParams link = new ModuleLinkParams(null, LinkKind.Frame);
        link.withCodec(MediaKind.Audio_Encoded);
        addLink(link);
        link = new ModuleLinkParams(null, LinkKind.Frame);
        link.withCodec(MediaKind.Audio_Raw);
        checkNameUnique(outgoingLinks, link);
        outgoingLinks.add(link);
    }
}
