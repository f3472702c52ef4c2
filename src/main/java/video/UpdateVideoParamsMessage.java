package video;

import app.process.ProcessRef;
import app.event.Event;
import events.SourceEventType;

public class UpdateVideoParamsMessage extends Event
{
    public final ProcessRef sourceInstance;
    public final VideoSourceParams params;

    /**
     * Without params the service removes this instance's pending entry.
     */
    public UpdateVideoParamsMessage(ProcessRef sourceInstance) {
        super(SourceEventType.UPDATE_VIDEO_PARAMS);
        this.sourceInstance = sourceInstance;
        this.params = null;
    }
    /**
     * With params the service records them, but only if the instance is alive.
     */
    public UpdateVideoParamsMessage(ProcessRef sourceInstance, VideoSourceParams params) {
        super(SourceEventType.UPDATE_VIDEO_PARAMS);
        this.sourceInstance = sourceInstance;
        this.params = params;
    }
}
