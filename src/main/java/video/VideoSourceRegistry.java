package video;

import android.util.Pair;

import app.diagnostics.Resolution;
import app.process.ProcessRef;

import java.util.HashMap;

/**
 * Handed to each source process in its SourceArgs.
 */
public class VideoSourceRegistry
{
    /**
     * The default request, and the lower bound for every combined value.
     */
    public static final VideoSourceParams DEFAULT_PARAMS = new VideoSourceParams(new Resolution(640, 360), 5.0);
    // updated values
    public volatile VideoSourceParams current = DEFAULT_PARAMS;
    // pending params by source instance tag
    public final HashMap<String, Pair<VideoSourceParams, ProcessRef>> pending = new HashMap<>();
}
