package video;

import app.diagnostics.Resolution;

public class VideoSourceParams
{
    // Setup values
    public Resolution size;
    public double fps;

    /**
     * Width and height are swapped when needed so width >= height. This makes 360x640 and 640x360
     * the same request.
     */
    public VideoSourceParams(Resolution size, double fps) {
        // prefer horizontal resolution
        this.size = size.height > size.width ? new Resolution(size.height, size.width) : size;
        this.fps = fps;
    }

    /**
     * A null other never matches, and fps must be exactly equal.
     */
    public boolean matches(VideoSourceParams other)
    {
        return other != null &&
               other.fps == fps &&
               other.size.sameSizeAs(size);
    }

    public String toString() {
        return "VideoSourceParams{" +
                "size=" + size +
                ", fps=" + fps +
                '}';
    }
}
