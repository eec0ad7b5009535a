/*
 * Keeps the parent's chunked animated-texture vertex stage and swaps in a GLSL ES 3.00 fragment
 * stage that outputs the texture color and discards fragments whose final alpha is below 0.1,
 * giving cut-out transparency without blending.
 */
package org.nortavo.livewallpapertulips.common.reaper.shaders;

import org.nortavo.livewallpapertulips.common.ShaderPreprocessing;
import org.nortavo.livewallpapertulips.common.shaders.animation.DiffuseAnimatedTextureChunkedShader;

public class AtAnimatedTextureChunkedShader extends DiffuseAnimatedTextureChunkedShader {

    public AtAnimatedTextureChunkedShader(ShaderPreprocessing[] vertexShaderPreprocessings, ShaderPreprocessing[] fragmentShaderPreprocessings) {
        super(vertexShaderPreprocessings, fragmentShaderPreprocessings);
    }

    @Override
    protected void fillCode() {
        // The parent's fillCode runs first to set the vertex source that this variant keeps.
        super.fillCode();
        // The alpha test sits after the POST_FRAGMENT marker, so code placed there that changes
        // fragColor.a also decides the discard; alpha 0.05 is dropped, 0.1 kept.
        fragmentShaderCode =
                "#version 300 es\n" +
                "precision mediump float;\n" +
                "in vec2 vTextureCoord;\n" +
                "uniform sampler2D sTexture;\n" +
                "out vec4 fragColor;\n" +
                "/*UNIFORMS*/\n" +
                "\n" +
                "void main() {\n" +
                "  vec4 color = texture(sTexture, vTextureCoord);\n" +
                "  fragColor = color;\n" +
                "  /*POST_FRAGMENT*/;\n" +
                "  if (fragColor.a < 0.1) {\n" +
                "    discard;\n" +
                "  }\n" +
                "}";
    }
}
