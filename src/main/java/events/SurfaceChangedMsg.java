package events;

import app.event.ExternalEvent;

/**
 * Tells a video source's subscribers that frames now come from a new surface texture (the camera
 * was opened again); it precedes that surface's first frame.
 */
public class SurfaceChangedMsg extends ExternalEvent {
}
