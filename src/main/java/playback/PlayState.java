package playback;

/**
 * What a player is told to do (PLAY, STOP) and what it answers it is doing (PLAING, STOPED).
 */
public enum PlayState {
    PLAY,
    PLAING,
    STOP,
    STOPED
}
