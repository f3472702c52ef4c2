/*
 * OneCall fed by boolean changes: the first state, or "Timeout" after the delay, is dispatched
 * once.
 */
package util.timing;

public class TimeoutBoolCall extends OneCall implements BoolChangeListener {
    public final BoolChangeListener listener;

    public TimeoutBoolCall(long _timeoutMs, BoolChangeListener _listener) {
        super(_timeoutMs);
        this.listener=_listener;
    }

    @Override
    public void onChanged(boolean state) {
        invoke(state);
    }
}
