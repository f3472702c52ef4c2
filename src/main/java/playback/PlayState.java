package playback;

/**
 * What a player is told to do (PLAY, STOP) and what it answers it is doing (PLAING, STOPED).
 * Receivers match by ordinal: STOP is 2, STOPED is 3.
 */
public enum PlayState {
    PLAY,
    PLAING,
    STOP,
    STOPED
}
