package org.nortavo.livewallpapertulips.common;

/**
 * What shaders, overlays, render passes and particle systems call on the renderer they draw for.
 */
public interface RendererWithExposedMethods {

    /**
     * Builds the model matrix from translation, rotation in degrees and scale, and the MVP matrix
     * from it with the current view and projection.
     */
    void calculateMVPMatrix(float x, float y, float z, float rx, float ry, float rz, float sx, float sy, float sz);

    float[] getMVPMatrix();

    float[] getViewMatrix();

    float[] getModelMatrix();

    float[] getProjectionMatrix();

    float[] getOrthoMatrix();

    void checkGlError(String op);

    void setTexture2D(int unit, int textureId, int samplerLocation);

    void unbindBuffers();

    void invalidateDepthAttachment();

    void invalidateDepthDefault();
}
