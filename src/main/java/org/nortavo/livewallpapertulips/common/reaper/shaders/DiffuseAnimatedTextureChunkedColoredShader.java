/*
 * Tints a grayscale mask in the chunked animated-texture pipeline: the fragment stage copies the
 * texture's red channel to rgb, sets alpha to 1 and multiplies by uColor. fillUniformsAttributes
 * adds the uColor location to the parent's lookups.
 */
package org.nortavo.livewallpapertulips.common.reaper.shaders;

import org.nortavo.livewallpapertulips.common.ShaderPreprocessing;
import org.nortavo.livewallpapertulips.common.shaders.animation.DiffuseAnimatedTextureChunkedShader;

public class DiffuseAnimatedTextureChunkedColoredShader extends DiffuseAnimatedTextureChunkedShader {

    /**
     * Uniform location for the tint, valid after fillUniformsAttributes.
     */
    private int uColor;

    public DiffuseAnimatedTextureChunkedColoredShader(ShaderPreprocessing[] vertexShaderPreprocessings, ShaderPreprocessing[] fragmentShaderPreprocessings) {
        super(vertexShaderPreprocessings, fragmentShaderPreprocessings);
    }

    public int getUColor() {
        return uColor;
    }

    @Override
    protected void fillCode() {
        super.fillCode();
        // Red 0.5 with uColor (1, 0.2, 0, 0.8) gives (0.5, 0.1, 0, 0.8); the output alpha comes
        // only from uColor.a.
        fragmentShaderCode =
                "#version 300 es\n" +
                "precision mediump float;\n" +
                "in vec2 vTextureCoord;\n" +
                "uniform sampler2D sTexture;\n" +
                "uniform vec4 uColor;\n" +
                "out vec4 fragColor;\n" +
                "\n" +
                "void main() {\n" +
                "  fragColor = uColor * vec4(texture(sTexture, vTextureCoord).rrr, 1.0);\n" +
                "}";
    }

    @Override
    protected void fillUniformsAttributes() {
        // The parent's uniforms are looked up first so its locations are cached as well.
        super.fillUniformsAttributes();
        uColor = getUniform("uColor");
    }
}
