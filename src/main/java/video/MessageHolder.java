package video;

import app.modules.ModuleType;

import module.link.LinkKind;
import module.link.MediaKind;
import module.link.ModuleLinkParams;

import stats.CameraHashes;

/**
 * The module type of a video source: a VideoSourceService module, with the camera settings as its
 * params, that starts its processClass as the source and sends GL frames (Video_EGL) to the
 * modules linked to it. message describes the kind of source.
 */
public class MessageHolder extends ModuleType {
    public String message;

    public MessageHolder() {
        super(VideoSourceService.class, CameraHashes.class);
        ModuleLinkParams frames = new ModuleLinkParams(null, LinkKind.Frame).withCodec(MediaKind.Video_EGL);
        checkNameUnique(outgoingLinks, frames);
        outgoingLinks.add(frames);
    }
}
