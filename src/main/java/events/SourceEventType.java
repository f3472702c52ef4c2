package events;

/**
 * The events a video source module (VideoSourceService) sends itself: the periodic check, a
 * restart of its source, a consumer's params, and the delayed end once no consumer is left.
 */
public enum SourceEventType {
    CHECK_SOURCE_TIMEOUT,
    RESTART_SOURCE,
    UPDATE_VIDEO_PARAMS,
    DESTROY_SOURCE_TIMEOUT
}
