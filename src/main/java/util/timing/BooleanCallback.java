/*
 * Single-method callback that takes nothing and returns a boolean.
 */
package util.timing;

public interface BooleanCallback {
    boolean call();
}
