/*
 * Textured shader in GLSL ES 1.00 that scrolls and scales a texture by uUvOffset in the fragment
 * stage; it extends DiffuseShader and adds only the uUvOffset uniform location.
 */
package org.nortavo.livewallpapertulips.common.voxelairplanes.shaders;

import org.nortavo.livewallpapertulips.common.ShaderPreprocessing;
import org.nortavo.livewallpapertulips.common.shaders.DiffuseShader;
import org.nortavo.livewallpapertulips.common.shaders.IDrawableShader;

public class DiffuseScrollingShader extends DiffuseShader implements IDrawableShader {
    public DiffuseScrollingShader() {
        super();
    }

    public DiffuseScrollingShader(ShaderPreprocessing[] preprocessingsVertices, ShaderPreprocessing[] preprocessingsFragment) {
        super(preprocessingsVertices, preprocessingsFragment);
    }

    @Override
    protected void fillCode() {
        // The vertex stage passes UVs through unchanged; all offsetting happens per fragment.
        vertexShaderCode = "" +
                "precision highp float;\n" +
                "uniform mat4 view_proj_matrix;\n" +
                "attribute vec4 rm_Vertex;\n" +
                "attribute vec2 rm_TexCoord0;\n" +
                "varying vec2 vTextureCoord;\n\n" +
                "void main() {\n" +
                "  gl_Position = view_proj_matrix * rm_Vertex;\n" +
                "  vTextureCoord = rm_TexCoord0;\n" +
                "}";

        // The sampling coordinate is vTextureCoord * z + xy, e.g. with z 1 and xy (0.1, 0) the
        // texture shifts by a tenth of its width.
        fragmentShaderCode = "" +
                "precision highp float;\n" +
                "varying vec2 vTextureCoord;\n" +
                "uniform lowp sampler2D sTexture;\n" +
                "uniform vec3 uUvOffset; // xy - offset, z - scale\n" +
                "/*UNIFORMS*/\n\n" +
                "void main() {\n" +
                "    gl_FragColor = texture2D(sTexture, vTextureCoord * uUvOffset.z + uUvOffset.xy);\n" +
                "    /*POST_FRAGMENT*/;\n" +
                "}";
    }

    @Override
    protected void fillUniformsAttributes() {
        // super runs first so the inherited locations are filled before uUvOffset is added; the
        // subclasses' own lookups extend this same chain.
        super.fillUniformsAttributes();

        uUvOffset = getUniform("uUvOffset");
    }

    public int uUvOffset;
}
