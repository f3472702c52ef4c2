/*
 * Single-method callback receiving one double value and returning nothing.
 */
package util.timing;

public interface DoubleCallback {
    void onValue(double value);
}
