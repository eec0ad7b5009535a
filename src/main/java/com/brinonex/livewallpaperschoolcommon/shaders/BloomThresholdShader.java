/*
 * Builds a shader pair for a bloom threshold pass. Each fragment maps the green channel of
 * sTexture through the colour ramp in sGradient, then keeps the mapped colour scaled by multiplier
 * where the ramp's red channel is above threshold, and fades to clearColor where it is below.
 * fillCode supplies both sources. fillUniformsAttributes stores the handle of every declared
 * attribute and uniform, and the getters return those handles to the drawing code.
 */
package com.brinonex.livewallpaperschoolcommon.shaders;

import org.nortavo.livewallpapertulips.common.BaseShader;

public class BloomThresholdShader extends BaseShader {
    private int sGradient;
    private int rm_Vertex;
    private int rm_TexCoord0;
    private int view_proj_matrix;
    private int sTexture;
    private int threshold;
    /**
     * Handle for the factor that scales the kept colour; a value above 1 brightens what passes the
     * threshold before any later blur.
     */
    private int multiplier;
    private int clearColor;

    @Override
    protected void fillCode() {
      // The texture coordinate passes through unchanged, so a full-screen quad with 0 to 1
      // coordinates samples the whole source texture once per fragment.
      vertexShaderCode =
            "attribute vec4 rm_Vertex;\r\n" +
            "attribute mediump vec2 rm_TexCoord0;\r\n" +
            "\r\n" +
            "uniform mat4 view_proj_matrix;\r\n" +
            "\r\n" +
            "varying vec2 vTexCoordDiffuse;\r\n" +
            "void main(void)\r\n" +
            "{\r\n" +
            "   gl_Position = view_proj_matrix * rm_Vertex;\r\n" +
            "   //vTexCoordDiffuse = gl_MultiTexCoord0.xy;\r\n" +
            "   vTexCoordDiffuse = rm_TexCoord0;" +
            "   \r\n" +
            "}";

      // Only base.r is treated as brightness. With threshold 0.7 the smoothstep runs from 0.66 to
      // 0.74: lum 0.6 gives a = 1 and pure clearColor, lum 0.8 gives a = 0 and base * multiplier,
      // and lum 0.7 gives an even mix. The 0.04 band softens the cut instead of making a hard
      // step.
      fragmentShaderCode =
            "precision mediump float;\r\n" +
            "\r\n" +
            "uniform sampler2D sTexture;\r\n" +
            "uniform sampler2D sGradient;\r\n" +
            "uniform float threshold;\r\n" +
            "uniform float multiplier;\r\n" +
            "uniform vec4 clearColor;\r\n" +
            "\r\n" +
            "varying vec2 vTexCoordDiffuse;\r\n" +
            "\r\n" +
            "void main(void)\r\n" +
            "{\r\n" +
            "   vec4 base = texture2D(sGradient, vec2(texture2D(sTexture, vTexCoordDiffuse).g, 0.5));\r\n" +
            "\r\n" +
            "//vec3 luminosity = vec3(0.30, 0.59, 0.11);\r\n" +
            "//float lum = dot(luminosity, base);\r\n" +
            "   float lum = base.r;  \r\n" +
            "   \r\n" +
            "   float a = 1.0 - smoothstep(threshold - 0.04, threshold + 0.04, lum);\r\n" +
            "   gl_FragColor = mix(base * multiplier, clearColor, a);\r\n" +
            "}";
    }

    @Override
    protected void fillUniformsAttributes() {
      rm_Vertex = getAttrib("rm_Vertex");
      rm_TexCoord0 = getAttrib("rm_TexCoord0");
      view_proj_matrix = getUniform("view_proj_matrix");
      sTexture = getUniform("sTexture");
      threshold = getUniform("threshold");
      multiplier = getUniform("multiplier");
      clearColor = getUniform("clearColor");
      sGradient = getUniform("sGradient");
    }

    public int getsGradient() {
        return sGradient;
    }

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

    public int getThreshold() {
        return threshold;
    }

    public int getMultiplier() {
        return multiplier;
    }

    public int getClearColor() {
        return clearColor;
    }
}
