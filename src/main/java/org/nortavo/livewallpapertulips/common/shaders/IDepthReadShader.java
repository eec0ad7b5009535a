package org.nortavo.livewallpapertulips.common.shaders;

/**
 * A shader that compares its fragments with the scene depth; the uniforms describe the camera
 * range used to linearise depth and the width of the fade.
 */
public interface IDepthReadShader {

    int getCameraRange();

    int getTransitionSize();
}
