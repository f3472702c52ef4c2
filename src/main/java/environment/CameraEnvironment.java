package environment;

import app.process.StartProcessMsg;

import miv.libshared.core.config.objects.ConfigHash;

import video.VideoSourceFrameBuffer;
import video.VideoSourceRegistry;

/**
 * The start message a video source module (VideoSourceService) gives its source process: the
 * consumers' combined params, the frame buffer to feed and the module's params hash. Its sender is
 * the video source module, which the source reports to.
 */
public class CameraEnvironment extends StartProcessMsg {
    public final VideoSourceRegistry videoSources;
    public final VideoSourceFrameBuffer frameBuffer;
    public final ConfigHash config;

    public CameraEnvironment(VideoSourceRegistry videoSources, VideoSourceFrameBuffer frameBuffer, ConfigHash config) {
        super(null);
        this.videoSources = videoSources;
        this.frameBuffer = frameBuffer;
        this.config = config;
    }
}
