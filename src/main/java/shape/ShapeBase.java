package shape;

/**
 * The base of the shape value classes (FloatBox).
 */
public class ShapeBase {
}
