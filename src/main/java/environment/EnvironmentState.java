package environment;

/**
 * What a video source module tells its running source: READY, the combined params changed, so
 * the source checks them and reopens if they differ from those it runs with.
 */
public enum EnvironmentState {
    READY
}
