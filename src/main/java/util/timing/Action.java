package util.timing;

/**
 * An action run without arguments: a click, a confirmation, a timeout.
 */
public interface Action {
    void onAction();
}
