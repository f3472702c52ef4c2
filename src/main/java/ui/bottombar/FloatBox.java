/*
 * Shape with start and end coordinates on three axes, declared Cloneable.
 */
package ui.bottombar;

import shape.ShapeBase;

public class FloatBox extends ShapeBase implements Cloneable {
    public float startX, startY,startZ;
    public float endX, endY,endZ;
}
