/*
 * Builds a shader pair that colours textured, per-vertex-coloured geometry through a colour ramp:
 * the green channel of sTexture selects a colour from sGradient, which is then multiplied by the
 * vertex colour. fillCode supplies both sources, and fillUniformsAttributes stores the handles for
 * all six declared inputs for the getters to return. The DOF and reflection subclasses build on
 * these lookups, so their sources must keep declaring these same names.
 */
package com.brinonex.livewallpaperschoolcommon.shaders;

import org.nortavo.livewallpapertulips.common.BaseShader;

public class ColoredGradientShader extends BaseShader {
    private int uMVPMatrix;
    private int aPosition;
    private int aTextureCoord;
    private int aColor;
    private int sTexture;
    private int sGradient;

    protected void fillCode()
    {
        // aColor is widened with alpha 1, so the vertex colour tints RGB but leaves the ramp's
        // alpha unchanged.
        vertexShaderCode = "uniform highp mat4 uMVPMatrix;\n" +
                "attribute highp vec4 aPosition;\n" +
                "attribute mediump vec2 aTextureCoord;\n" +
                "attribute vec3 aColor;\n" +
                "varying mediump vec2 vTextureCoord;\n" +
                "varying mediump vec4 vColor;\n" +
                "void main() {\n" +
                "  gl_Position = uMVPMatrix * aPosition;\n" +
                "  vTextureCoord = aTextureCoord;\n" +
                "  vColor = vec4(aColor, 1.0);}\n";
        // The green channel is used as the horizontal coordinate at v 0.5, so sGradient works as a
        // one-row ramp. A green of 0.25 picks the colour a quarter of the way along it.
        fragmentShaderCode = "precision mediump float;\n" +
                "varying mediump vec2 vTextureCoord;\n" +
                "varying mediump vec4 vColor;\n" +
                "uniform sampler2D sTexture;\n" +
                "uniform sampler2D sGradient;\n" +
                "void main() {\n" +
                "  vec4 base = texture2D(sGradient, vec2(texture2D(sTexture, vTextureCoord).g, 0.5));\n" +
                "  gl_FragColor = base * vColor;\n" +
                "}\n";
    }

    /**
     * Each name must match a declaration in the sources above.
     */
    protected void fillUniformsAttributes()
    {
        uMVPMatrix = getUniform("uMVPMatrix");
        aPosition = getAttrib("aPosition");
        aTextureCoord = getAttrib("aTextureCoord");
        aColor = getAttrib("aColor");
        sTexture = getUniform("sTexture");
        sGradient = getUniform("sGradient");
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

    public int getaColor() {
        return aColor;
    }

    public int getsTexture() {
        return sTexture;
    }

    public int getsGradient() {
        return sGradient;
    }
}
