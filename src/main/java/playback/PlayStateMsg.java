package playback;

import app.event.Event;

/**
 * A play command or play state between a player and the source of its frames; its value is the
 * PlayState.
 */
public class PlayStateMsg extends Event {
    public PlayStateMsg(PlayState state) {
        super(state);
    }
}
