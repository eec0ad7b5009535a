/*
 * Reuses EagleAnimatedShader's wing chunk in the depth pass, so the depth follows the lit wing
 * pose when both shaders get the same wingsRotation angle.
 */
package org.nortavo.livewallpapertulips.common.cartooncastle.shaders;

/**
 * Depth pass of the eagle, with the wings of EagleAnimatedShader.
 */
public class EagleDepthShader extends AnimatedDepthShader {
    protected int wingsRotation;

    public int getWingsRotation() {
        return wingsRotation;
    }

    @Override
    protected String getAnimationChunk() {
        return EagleAnimatedShader.WINGS_CHUNK;
    }

    @Override
    protected void fillUniformsAttributes() {
        super.fillUniformsAttributes();
        wingsRotation = getUniform("wingsRotation");
    }
}
