/*
 * Single-method callback receiving one int value and returning nothing.
 */
package util.timing;

public interface IntCallback {
    void onInt(int value);
}
