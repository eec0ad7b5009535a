/*
 * Puts an RGBA tint on DiffuseNoMipmapsShader. It keeps the parent's GLSL ES 3.00 vertex stage and
 * replaces only the fragment stage, which multiplies the level-0 texel by the color uniform. For
 * example, a color of (1, 1, 1, 0.5) leaves rgb as it is and halves alpha.
 */
package org.nortavo.livewallpapertulips.common.shaders;

import org.nortavo.livewallpapertulips.common.ShaderPreprocessing;

/**
 * DiffuseNoMipmapsShader tinted by the vec4 color uniform, alpha included.
 */
public class DiffuseNoMipmapsColoredShader extends DiffuseNoMipmapsShader {
    /**
     * Location of the color uniform. The caller sets it through getColor, since drawModel never
     * sets it.
     */
    private int color;

    public DiffuseNoMipmapsColoredShader() {
        super();
    }

    public DiffuseNoMipmapsColoredShader(ShaderPreprocessing[] vertexPreprocessings, ShaderPreprocessing[] fragmentPreprocessings) {
        super(vertexPreprocessings, fragmentPreprocessings);
    }

    @Override
    protected void fillCode() {
        // The parent's call sets both stages. Only the fragment string is overwritten after it, so
        // the inherited vertex stage and its vTextureCoord output stay.
        super.fillCode();
        fragmentShaderCode = "#version 300 es\n" +
                "precision mediump float;\n" +
                "in vec2 vTextureCoord;\n" +
                "uniform sampler2D sTexture;\n" +
                "uniform vec4 color;\n" +
                "out vec4 fragColor;\n" +
                "/*UNIFORMS*/\n" +
                "void main() {\n" +
                "  fragColor = textureLod(sTexture, vTextureCoord, 0.0) * color;\n" +
                "  /*POST_FRAGMENT*/;\n" +
                "}";
    }

    @Override
    protected void fillUniformsAttributes() {
        // The parent lookups run first, so the inherited drawModel still finds rm_Vertex,
        // rm_TexCoord0 and view_proj_matrix.
        super.fillUniformsAttributes();
        color = getUniform("color");
    }

    public int getColor() {
        return color;
    }
}
