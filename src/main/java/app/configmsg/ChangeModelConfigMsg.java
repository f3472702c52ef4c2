package app.configmsg;

/**
 * A hash's model changed (a Value was put into its values): redraw, nothing to save.
 */
public class ChangeModelConfigMsg extends ConfigMsg {
}
