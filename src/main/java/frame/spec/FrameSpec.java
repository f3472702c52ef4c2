/*
 * Wraps a single immutable integer value set at construction.
 */
package frame.spec;

import format.ListFormatter;

public final class FrameSpec {

    public final int value;

    public FrameSpec(int i, ListFormatter listFormatter) {
        value = i;
    }
}
