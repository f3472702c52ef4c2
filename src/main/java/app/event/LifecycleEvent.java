package app.event;

/**
 * Tells subscribers that a process paused (1) or resumed (2); the state is its value.
 */
public class LifecycleEvent extends Event {
    public LifecycleEvent(int state) {
        super(state);
    }
}
