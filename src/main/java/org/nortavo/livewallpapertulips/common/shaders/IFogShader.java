package org.nortavo.livewallpapertulips.common.shaders;

/**
 * A shader with distance fog.
 */
public interface IFogShader {

    int getFogColor();

    int getFogStartDistance();

    int getFogDistance();
}
