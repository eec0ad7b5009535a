/*
 * Swaps both of DiffuseShader's GLSL stages for GLSL ES 3.00 versions that use in/out instead of
 * attribute/varying. Every name is kept (rm_Vertex, rm_TexCoord0, view_proj_matrix, sTexture), so
 * the inherited location lookups and drawModel work unchanged. The marker comments stay in the
 * same places as in the parent's code.
 */
package org.nortavo.livewallpapertulips.common.shaders;

import org.nortavo.livewallpapertulips.common.ShaderPreprocessing;

/**
 * Diffuse shader that always samples mip level 0, for textures loaded without a mip chain (sky
 * domes, palettes). GLSL ES 3.00: preprocessing for it writes fragColor, not gl_FragColor.
 */
public class DiffuseNoMipmapsShader extends DiffuseShader {

    public DiffuseNoMipmapsShader() {
        super();
    }

    public DiffuseNoMipmapsShader(ShaderPreprocessing[] vertexPreprocessings, ShaderPreprocessing[] fragmentPreprocessings) {
        super(vertexPreprocessings, fragmentPreprocessings);
    }

    @Override
    protected void fillCode() {
        // Both strings are set here without calling super.fillCode(). A #version line must be the
        // first line of a GLSL source, so the 1.00 strings could not be reused with a prefix.
        vertexShaderCode = "#version 300 es\n" +
                "uniform mat4 view_proj_matrix;\n" +
                "in vec4 rm_Vertex;\n" +
                "in vec2 rm_TexCoord0;\n" +
                "out vec2 vTextureCoord;\n" +
                "/*UNIFORMS*/\n" +
                "void main() {\n" +
                "  gl_Position = view_proj_matrix * rm_Vertex;\n" +
                "  vTextureCoord = rm_TexCoord0;\n" +
                "  /*POST_VERTEX*/;\n" +
                "}";

        // textureLod with lod 0.0 reads the base level at any distance, so the GPU never picks a
        // mip level the texture lacks.
        fragmentShaderCode = "#version 300 es\n" +
                "precision mediump float;\n" +
                "in vec2 vTextureCoord;\n" +
                "uniform sampler2D sTexture;\n" +
                "out vec4 fragColor;\n" +
                "/*UNIFORMS*/\n" +
                "void main() {\n" +
                "  fragColor = textureLod(sTexture, vTextureCoord, 0.0);\n" +
                "  /*POST_FRAGMENT*/;\n" +
                "}";
    }
}
