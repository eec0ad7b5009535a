/*
 * Draws a textured surface lit through a color ramp. The green channel of a lightmap picks a
 * position along a gradient texture, and that color multiplies the base texture. fillCode supplies
 * the GLSL, fillUniformsAttributes caches the three samplers, the matrix and three attributes, and
 * the getters return them for binding.
 */
package com.brinonex.livewallpaperschoolcommon.shaders;

import org.nortavo.livewallpapertulips.common.BaseShader;

public class LMGradientShader extends BaseShader {
    @Override
    protected void fillUniformsAttributes() {
        uMVPMatrix = getUniform("uMVPMatrix");
        aPosition = getAttrib("aPosition");
        aTextureCoord = getAttrib("aTextureCoord");
        aLMCoord = getAttrib("aLMCoord");
        sTexture = getUniform("sTexture");
        sLM = getUniform("sLM");
        sGradient = getUniform("sGradient");
    }

    @Override
    protected void fillCode() {
        // The base and lightmap coordinates are passed through unchanged as separate varyings, so
        // the two textures can use different UV layouts.
        vertexShaderCode = "uniform highp mat4 uMVPMatrix;\n" +
                "attribute highp vec4 aPosition;\n" +
                "attribute highp vec2 aTextureCoord;\n" +
                "varying mediump vec2 vTextureCoord;\n" +
                "attribute highp vec2 aLMCoord;\n" +
                "varying mediump vec2 vLMCoord;\n" +
                "varying mediump vec4 vColor;\n" +
                "void main() {\n" +
                "  gl_Position = uMVPMatrix * aPosition;\n" +
                "  vTextureCoord = aTextureCoord;\n" +
                "  vLMCoord = aLMCoord;\n" +
                "}\n";

        // The lightmap value becomes the horizontal coordinate into the gradient, taken at its
        // vertical middle. A green of 0.8 samples the gradient at (0.8, 0.5), and the result
        // multiplies the base texel channel by channel.
        fragmentShaderCode = "precision mediump float;\n" +
                "varying mediump vec2 vTextureCoord;\n" +
                "varying mediump vec2 vLMCoord;\n" +
                "uniform sampler2D sTexture;\n" +
                "uniform sampler2D sLM;\n" +
                "uniform sampler2D sGradient;\n" +
                "void main() {\n" +
                "  vec4 base = texture2D(sGradient, vec2(texture2D(sLM, vLMCoord).g, 0.5));\n" +
                "  gl_FragColor = base * texture2D(sTexture, vTextureCoord);\n" +
                "}\n";
    }

    public int getuMVPMatrix() {
        return uMVPMatrix;
    }

    public int getaPosition() {
        return aPosition;
    }

    public int getaTextureCoord() {
        return aTextureCoord;
    }

    public int getsTexture() {
        return sTexture;
    }

    public int getsGradient() {
        return sGradient;
    }

    public int getsLM() {
        return sLM;
    }

    public int getaLMCoord() {
        return aLMCoord;
    }

    /**
     * These hold the GL locations filled by fillUniformsAttributes.
     */
    private int uMVPMatrix;
    private int aPosition;
    private int aTextureCoord;
    private int sTexture;
    private int sGradient;
    private int sLM;
    private int aLMCoord;
}
