package util.timing;

/**
 * Marks a supplier of the display rotation that the frame buffer reads (CameraOrientation).
 */
public interface ResultListener {
}
