package org.nortavo.livewallpapertulips.common;

/**
 * Helpers for the column-major float matrices of android.opengl.Matrix.
 */
public class MatrixUtils {

    /**
     * Scales a 3-component vector to unit length in place; a zero vector is left as it is.
     */
    public static void normalize(float[] v) {
        float length = (float) Math.sqrt(v[0] * v[0] + v[1] * v[1] + v[2] * v[2]);
        if (length > 0.0f) {
            v[0] /= length;
            v[1] /= length;
            v[2] /= length;
        }
    }

    /**
     * Writes the normal matrix of a 4x4 matrix, the inverse transpose of its upper 3x3, into a
     * column-major 3x3 array.
     */
    public static void mat3normalFromMat4(float[] out, float[] m) {
        float a00 = m[0], a01 = m[1], a02 = m[2];
        float a10 = m[4], a11 = m[5], a12 = m[6];
        float a20 = m[8], a21 = m[9], a22 = m[10];
        float b01 = a22 * a11 - a12 * a21;
        float b11 = -a22 * a10 + a12 * a20;
        float b21 = a21 * a10 - a11 * a20;
        float det = a00 * b01 + a01 * b11 + a02 * b21;
        if (det == 0.0f) {
            return;
        }
        det = 1.0f / det;
        out[0] = b01 * det;
        out[1] = b11 * det;
        out[2] = b21 * det;
        out[3] = (-a22 * a01 + a02 * a21) * det;
        out[4] = (a22 * a00 - a02 * a20) * det;
        out[5] = (-a21 * a00 + a01 * a20) * det;
        out[6] = (a12 * a01 - a02 * a11) * det;
        out[7] = (-a12 * a00 + a02 * a10) * det;
        out[8] = (a11 * a00 - a01 * a10) * det;
    }
}
