/*
 * Keeps the instanced vertex shader of InstancedTexturePositionsShader and swaps in a GLSL ES 3.00
 * fragment shader that multiplies the texture sample by a color uniform, whose location is looked
 * up after the parent's.
 */
package org.nortavo.livewallpapertulips.common.flowers.shaders;

import org.nortavo.livewallpapertulips.common.ShaderPreprocessing;

public class InstancedTexturePositionsColoredShader extends InstancedTexturePositionsShader {

    private int color;

    public int getColor() {
        return color;
    }

    public InstancedTexturePositionsColoredShader(ShaderPreprocessing[] aPreprocessingVertex, ShaderPreprocessing[] aPreprocessingFragment) {
        super(aPreprocessingVertex, aPreprocessingFragment);
    }

    public InstancedTexturePositionsColoredShader() {
    }

    @Override
    protected void fillCode() {
        // super runs first so the parent's vertex source is in place, and only the fragment source
        // is then replaced. The fragment input vTexCoord must match a vertex output by name and
        // type for the program to link.
        super.fillCode();
        fragmentShaderCode =
                "#version 300 es\n"+
                "precision mediump float;\n"+
                "uniform sampler2D sTexture;\n"+
                        "uniform vec4 color;\n"+
                        "/*UNIFORMS*/\n"+
                "\n"+
                        "in mediump vec2 vTexCoord;\n"+
                        "out vec4 fragColor;\n"+
                "\n"+
                        "void main(void)\n"+
                "{\n"+
                "  fragColor = texture(sTexture, vTexCoord) * color;\n"+
                        "  /*POST_FRAGMENT*/;\n"+
                "}";
    }

    @Override
    protected void fillUniformsAttributes() {
        super.fillUniformsAttributes();
        // Runs after super, so the parent's locations are set before color is added.
        color = getUniform("color");
    }
}
