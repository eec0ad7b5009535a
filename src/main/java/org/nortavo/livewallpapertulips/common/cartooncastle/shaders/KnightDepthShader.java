/*
 * Reuses KnightAnimatedShader's head and arm chunk in the depth pass, so depth follows the lit
 * pose; the renderer sets both uniforms through the getters.
 */
package org.nortavo.livewallpapertulips.common.cartooncastle.shaders;

/**
 * Depth pass of the knight, with the head and arms of KnightAnimatedShader.
 */
public class KnightDepthShader extends AnimatedDepthShader {
    protected int headRotationZ;
    /**
     * A vec2: the left-arm angle in x, the right in y.
     */
    protected int armRotations;

    public int getHeadRotationZ() {
        return headRotationZ;
    }

    public int getArmRotations() {
        return armRotations;
    }

    @Override
    protected String getAnimationChunk() {
        return KnightAnimatedShader.KNIGHT_CHUNK;
    }

    @Override
    protected void fillUniformsAttributes() {
        super.fillUniformsAttributes();
        headRotationZ = getUniform("headRotationZ");
        armRotations = getUniform("armRotations");
    }
}
