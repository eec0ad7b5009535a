/*
 * Draws a lens-dust overlay in which a dust texture, shifted by a bokeh offset, is added on top of
 * a mask. fillCode provides the sources and fillUniformsAttributes caches two attributes and four
 * uniforms for the getters. LensDustPortraitShader keeps the vertex stage and lookups and changes
 * only the fragment stage.
 */
package com.brinonex.livewallpaperschoolcommon.shaders;

import org.nortavo.livewallpapertulips.common.BaseShader;

public class LensDustShader extends BaseShader {
    protected void fillCode() {
        // The texture coordinate passes through unchanged; the bokeh shift is applied per fragment
        // instead.
        vertexShaderCode = "attribute vec4 rm_Vertex;\r\n" +
            "attribute vec2 rm_TexCoord0;\r\n" +
            "\r\n" +
            "uniform mat4 view_proj_matrix;\r\n" +
            "\r\n" +
            "varying vec2 vTexCoordDiffuse;\r\n" +
            "void main(void)\r\n" +
            "{\r\n" +
            "   gl_Position = view_proj_matrix * rm_Vertex;\r\n" +
            "   //vTexCoordDiffuse = gl_MultiTexCoord0.xy;\r\n" +
            "   vTexCoordDiffuse = rm_TexCoord0;   \r\n" +
            "}";
        // The result mask + base * mask equals mask * (1 + base). A mask of 0.4 and a base of 0.5
        // give 0.6, and with a full mask and base the sum reaches 2 before the framebuffer clamps
        // it.
        fragmentShaderCode = "precision mediump float;\r\n" +
            "\r\n" +
            "uniform sampler2D sTexture;\r\n" +
            "uniform sampler2D sMask;\r\n" +
            "\r\n" +
            "varying vec2 vTexCoordDiffuse;\r\n" +
            "uniform vec2 vBokehOffset;\r\n" +
            "\r\n" +
            "void main(void)\r\n" +
            "{\r\n" +
            "   vec4 base = texture2D(sTexture, vTexCoordDiffuse + vBokehOffset);\r\n" +
            "   vec4 mask = texture2D(sMask, vTexCoordDiffuse);\r\n" +
            "   \r\n" +
            "   gl_FragColor = mask + base * mask;\r\n" +
            "}";
    }

    /**
     * vBokehOffset is declared only in the fragment source but is looked up from the same linked
     * program.
     */
    protected void fillUniformsAttributes() {
        rm_Vertex = getAttrib("rm_Vertex");
        rm_TexCoord0 = getAttrib("rm_TexCoord0");

        view_proj_matrix = getUniform("view_proj_matrix");
        sTexture = getUniform("sTexture");
        sMask = getUniform("sMask");
        vBokehOffset = getUniform("vBokehOffset");
    }

    private int rm_Vertex;
    private int rm_TexCoord0;

    private int view_proj_matrix;
    private int sTexture;
    private int sMask;
    private int vBokehOffset;

    public int getRm_Vertex() {
        return rm_Vertex;
    }

    public int getRm_TexCoord0() {
        return rm_TexCoord0;
    }

    public int getView_proj_matrix() {
        return view_proj_matrix;
    }

    public int getsTexture() {
        return sTexture;
    }

    public int getsMask() {
        return sMask;
    }

    public int getvBokehOffset() {
        return vBokehOffset;
    }
}
