/*
 * Draws a lens-dust overlay whose diffuse texture is shifted by a bokeh offset, gated by a mask,
 * and faded toward a vignette color by a per-vertex AO value. fillCode sets both stages,
 * fillUniformsAttributes caches three attributes and six uniforms, and the getters hand them out.
 * LensDustAOPortraitShader keeps this vertex stage and these lookups and changes only the fragment
 * stage.
 */
package com.brinonex.livewallpaperschoolcommon.shaders;

import org.nortavo.livewallpapertulips.common.BaseShader;

public class LensDustAOShader extends BaseShader {
    protected void fillCode() {
        // The offset is added to the diffuse coordinate only, so the mask stays fixed on the
        // geometry while the dust texture slides. The vAO value is interpolated across each
        // triangle.
        vertexShaderCode = "precision highp float;\r\n" +
            "attribute vec4 rm_Vertex;\r\n" +
            "attribute vec2 rm_TexCoord0;\r\n" +
            "attribute float rm_AO;\r\n" +
            "\r\n" +
            "uniform mat4 view_proj_matrix;\r\n" +
            "uniform vec2 vBokehOffset;\r\n" +
            "\r\n" +
            "varying vec2 vTexCoordDiffuse;\r\n" +
            "varying vec2 vTexCoord2;\r\n" +
            "varying float vAO;\r\n" +
            "void main(void)\r\n" +
            "{\r\n" +
            "   gl_Position = view_proj_matrix * rm_Vertex;\r\n" +
            "   vTexCoordDiffuse = rm_TexCoord0 + vBokehOffset;\r\n" +
            "   vTexCoord2 = rm_TexCoord0;\r\n" +
             "   vAO = rm_AO;\r\n" +
            "}";
        // When vAO is 0 the fragment is uVignetteColor, and when it is 1 it is mask + base * mask
        // + uColorOffset. For example, a mask of 0.5, a base of 1.0 and a zero offset give 0.5 +
        // 0.5 = 1.0.
        fragmentShaderCode = "precision highp float;\r\n" +
            "\r\n" +
            "uniform sampler2D sTexture;\r\n" +
            "uniform sampler2D sMask;\r\n" +
            "uniform vec4 uVignetteColor;\r\n" +
            "uniform vec4 uColorOffset;\r\n" +
            "\r\n" +
            "varying vec2 vTexCoordDiffuse;\r\n" +
            "varying vec2 vTexCoord2;\r\n" +
            "varying float vAO;\r\n" +
            "\r\n" +
            "void main(void)\r\n" +
            "{\r\n" +
            "   vec4 base = texture2D(sTexture, vTexCoordDiffuse);\r\n" +
            "   vec4 mask = texture2D(sMask, vTexCoord2);\r\n" +
            "   \r\n" +
            "   gl_FragColor = mix(uVignetteColor, mask + (base * mask + uColorOffset), vAO);\r\n" +
            "}";
    }

    /**
     * Every name here must be declared and used in the sources above, including the per-vertex
     * rm_AO.
     */
    protected void fillUniformsAttributes() {
        rm_Vertex = getAttrib("rm_Vertex");
        rm_TexCoord0 = getAttrib("rm_TexCoord0");
        rm_AO = getAttrib("rm_AO");

        view_proj_matrix = getUniform("view_proj_matrix");
        sTexture = getUniform("sTexture");
        sMask = getUniform("sMask");
        vBokehOffset = getUniform("vBokehOffset");
        uColorOffset = getUniform("uColorOffset");
        uVignetteColor = getUniform("uVignetteColor");
    }

    private int rm_Vertex;
    private int rm_TexCoord0;
    private int rm_AO;

    private int view_proj_matrix;
    private int sTexture;
    private int sMask;
    private int vBokehOffset;
    private int uVignetteColor;
    private int uColorOffset;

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

    public int getRm_AO() {
        return rm_AO;
    }

    public int getuVignetteColor() {
        return uVignetteColor;
    }

    public int getuColorOffset() {
        return uColorOffset;
    }
}
