/*
 * Declares one int getter for each shadow-mapping uniform, named after the uniforms declared in
 * the ShadowmapChunks shader headers.
 */
package org.nortavo.livewallpapertulips.common.shaders.shadowmaps;

public interface IShadowShader {
    public int getLightVector();
    public int getProjectionMatrix();
    public int getModelMatrix();
    public int getTexelSize();
    public int getShadowBrightnessVS();
    public int getShadowBrightnessFS();
    public int getPcfBiasCorrection();
    public int getLightMatrix();
    public int getSDepth();
}
