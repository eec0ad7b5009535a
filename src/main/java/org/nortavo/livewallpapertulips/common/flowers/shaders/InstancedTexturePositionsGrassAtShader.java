/*
 * Alpha-tested variant of the instanced grass shader: it keeps the parent's vertex shader and
 * replaces the fragment shader, so texels with alpha below 0.3 are discarded and the rest are
 * tinted by the vDiffuseColor input.
 */
package org.nortavo.livewallpapertulips.common.flowers.shaders;

import org.nortavo.livewallpapertulips.common.ShaderPreprocessing;

public class InstancedTexturePositionsGrassAtShader extends InstancedTexturePositionsGrassShader {
    public InstancedTexturePositionsGrassAtShader(ShaderPreprocessing[] aPreprocessingVertex, ShaderPreprocessing[] aPreprocessingFragment) {
        super(aPreprocessingVertex, aPreprocessingFragment);
    }

    public InstancedTexturePositionsGrassAtShader() {
    }

    @Override
    protected void fillCode() {
        // The parent's vertex shader must output vTexCoord and vDiffuseColor, since this fragment
        // source reads both.
        super.fillCode();
        // The cut is strict: a texel alpha of 0.29 is discarded, while 0.3 is kept and multiplied
        // by vDiffuseColor, alpha included. Discarded fragments write neither color nor depth.
        fragmentShaderCode =
                "#version 300 es\n"+
                        "precision mediump float;\n"+
                        "uniform sampler2D sTexture;\n"+
                        "/*UNIFORMS*/\n"+
                        "\n"+
                        "in vec2 vTexCoord;\n"+
                        "in vec4 vDiffuseColor;\n"+
                        "out vec4 fragColor;\n"+
                        "\n"+
                        "void main(void)\n"+
                        "{\n"+
                        "    vec4 base = texture(sTexture, vTexCoord);\n"+
                        "    if (base.a < 0.3) {\n"+
                        "        discard;\n"+
                        "    } else {\n"+
                        "        fragColor = vDiffuseColor * base;\n"+
                        "    }\n"+
                        "    /*POST_FRAGMENT*/;\n"+
                        "}";
    }
}
