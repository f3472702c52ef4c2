package graphics;

import android.graphics.Matrix;

/**
 * Converts between a GL 4x4 texture matrix (column-major float[16], z left alone) and the 3x3
 * android.graphics.Matrix that acts the same on (x, y).
 */
public class MatrixUtil {

    public static Matrix toMatrix(float[] m) {
        Matrix matrix = new Matrix();
        matrix.setValues(new float[]{
                m[0], m[4], m[12],
                m[1], m[5], m[13],
                m[3], m[7], m[15]});
        return matrix;
    }

    public static float[] toArray(Matrix matrix) {
        float[] v = new float[9];
        matrix.getValues(v);
        return new float[]{
                v[0], v[3], 0, v[6],
                v[1], v[4], 0, v[7],
                0, 0, 1, 0,
                v[2], v[5], 0, v[8]};
    }
}
