package app.configmsg;

/**
 * A value was put: target is the hash (or array) that holds it, key its key in that hash (null
 * for an array item).
 */
public class ChangeValueConfigMsg extends ConfigMsg {
    public final Object target;
    public final String key;

    public ChangeValueConfigMsg(Object target, String key) {
        this.target = target;
        this.key = key;
    }
}
