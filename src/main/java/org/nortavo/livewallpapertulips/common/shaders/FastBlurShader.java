/*
 * Builds a shader pair for one pass of a three-tap blur. The vertex code computes the coordinates
 * one TexelOffset before and after each vertex's own coordinate. The fragment code averages the
 * three samples of sTexture and scales the result by bloomFactor. The drawing code sets
 * TexelOffset per pass, so a horizontal and a vertical pass in turn blur in both directions.
 */
package org.nortavo.livewallpapertulips.common.shaders;

import org.nortavo.livewallpapertulips.common.BaseShader;

public class FastBlurShader extends BaseShader {

    private int uMVPMatrix;
    private int a_texCoord;
    private int a_position;
    /**
     * Handle for the gain applied after averaging. A value of 1 keeps brightness, and larger
     * values strengthen the glow.
     */
    private int bloomFactor;
    private int sTexture;
    private int TexelOffset;

    /**
     * All three coordinates are computed per vertex. Because the offset is constant, interpolating
     * them across the quad gives the same values as offsetting per fragment.
     */
    @Override
    protected void fillCode() {
      // TexelOffset sets the step in texture coordinates. For a horizontal pass over a 512-wide
      // texture, x would be 1/512, about 0.00195, and y would be 0. A nonzero x and y together
      // sample along a diagonal.
      vertexShaderCode =
            "uniform highp mat4 uMVPMatrix;\n" +
            "varying vec2 TexCoord2; \n" +
            "varying vec2 TexCoord1; \n" +
            "varying vec2 TexCoord0; \n" +
            "uniform vec2 TexelOffset; \n" +
            "attribute vec2 a_texCoord; \n" +
            "attribute vec4 a_position; \n" +
            "void main () \n" +
            "{ \n" +
            "  gl_Position = uMVPMatrix * a_position; \n" +
            "  TexCoord0 = (a_texCoord - TexelOffset); \n" +
            "  TexCoord1 = a_texCoord; \n" +
            "  TexCoord2 = (a_texCoord + TexelOffset); \n" +
            "} \n";

      // Each tap has weight 0.333333, so samples of 0.3, 0.6 and 0.9 average to 0.6, and a
      // bloomFactor of 1.5 makes that 0.9. Only RGB is written.
      fragmentShaderCode =
            "precision highp float;\n" +
            "varying vec2 TexCoord2;\n" +
            "varying vec2 TexCoord1;\n" +
            "varying vec2 TexCoord0;\n" +
            "uniform float bloomFactor;\n" +
            "uniform sampler2D sTexture;\n" +
            "void main ()\n" +
            "{\n" +
            "  gl_FragColor.xyz = (((texture2D (sTexture, TexCoord2).xyz * 0.333333) + ((texture2D (sTexture, TexCoord1).xyz * 0.333333) + (texture2D (sTexture, TexCoord0).xyz * 0.333333))) * bloomFactor);\n" +
            "} \n";
    }

    @Override
    protected void fillUniformsAttributes() {
      // Names must match the shader declarations, including the capitalised TexelOffset uniform.
      uMVPMatrix = getUniform("uMVPMatrix");
      a_texCoord = getAttrib("a_texCoord");
      a_position = getAttrib("a_position");
      bloomFactor = getUniform("bloomFactor");
      sTexture = getUniform("sTexture");
      TexelOffset = getUniform("TexelOffset");
    }

    public int getuMVPMatrix() {
        return uMVPMatrix;
    }

    public int getA_texCoord() {
        return a_texCoord;
    }

    public int getA_position() {
        return a_position;
    }

    public int getBloomFactor() {
        return bloomFactor;
    }

    public int getsTexture() {
        return sTexture;
    }

    public int getTexelOffset() {
        return TexelOffset;
    }
}
