/*
 * Single-method callback receiving a new boolean state; TimeoutBoolCall implements it.
 */
package util.timing;

public interface BoolChangeListener {
    void onChanged(boolean state);
}
