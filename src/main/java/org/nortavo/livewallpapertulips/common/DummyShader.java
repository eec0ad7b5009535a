package org.nortavo.livewallpapertulips.common;

import org.nortavo.livewallpapertulips.common.shaders.IDiffuseShader;

/**
 * Plain textured geometry with no tint. The vertex stage passes rm_TexCoord0 on as vTextureCoord;
 * subclasses that replace only the fragment stage read that varying and sTexture.
 */
public class DummyShader extends BaseShader implements IDiffuseShader {
    private int rm_Vertex;
    private int rm_TexCoord0;
    private int view_proj_matrix;
    private int sTexture;

    @Override
    protected void fillCode() {
        vertexShaderCode = "uniform mat4 view_proj_matrix;\n" +
                "attribute vec4 rm_Vertex;\n" +
                "attribute vec2 rm_TexCoord0;\n" +
                "varying mediump vec2 vTextureCoord;\n" +
                "void main() {\n" +
                "  gl_Position = view_proj_matrix * rm_Vertex;\n" +
                "  vTextureCoord = rm_TexCoord0;\n" +
                "}";

        fragmentShaderCode = "precision mediump float;\n" +
                "varying mediump vec2 vTextureCoord;\n" +
                "uniform sampler2D sTexture;\n" +
                "void main() {\n" +
                "  gl_FragColor = texture2D(sTexture, vTextureCoord);\n" +
                "}";
    }

    @Override
    protected void fillUniformsAttributes() {
        view_proj_matrix = getUniform("view_proj_matrix");
        rm_Vertex = getAttrib("rm_Vertex");
        rm_TexCoord0 = getAttrib("rm_TexCoord0");
        sTexture = getUniform("sTexture");
    }

    @Override
    public int getRm_Vertex() {
        return rm_Vertex;
    }

    @Override
    public int getRm_TexCoord0() {
        return rm_TexCoord0;
    }

    @Override
    public int getView_proj_matrix() {
        return view_proj_matrix;
    }

    @Override
    public int getSTexture() {
        return sTexture;
    }
}
