package org.nortavo.livewallpapertulips.common;

/**
 * GLSL text that BaseShader puts at a marker comment of a shader's source, such as the UNIFORMS
 * or POST_FRAGMENT marker.
 */
public class ShaderPreprocessing {
    public final String marker;
    public final String code;

    public ShaderPreprocessing(String marker, String code) {
        this.marker = marker;
        this.code = code;
    }
}
