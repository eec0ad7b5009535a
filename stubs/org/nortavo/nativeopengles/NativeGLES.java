// Stand-in for the maker's native GL helper, which sets the GPU's variable-rate shading through
// JNI. That is a device feature the Android SDK and this host cannot reach: every call here does
// nothing, so scenes render at the full shading rate.
package org.nortavo.nativeopengles;

public class NativeGLES {

    public void initialize() {
    }

    public void testGlExtensions() {
    }

    public void resetVRS() {
    }

    /**
     * rate: a GL_SHADING_RATE_*_QCOM value.
     */
    public void updateVRS(int rate) {
    }
}
