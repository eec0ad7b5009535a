/*
 * Ground shader variant with an alpha test. It keeps GroundDecoShader's vertex shader and swaps in
 * a fragment shader that adds the scrolling normal-map highlight, applies fog, and then discards
 * fragments whose red channel in sAlpha is below 0.5. Unlike GroundShader's fragment shader, it
 * applies no ambientColor or lightCoef.
 */
package org.nortavo.livewallpapertulips.common.bamboo.shaders;

public class GroundDecoEATShader extends GroundDecoShader {
    private int sAlpha;

    @Override
    protected void fillCode() {
        // super.fillCode sets the vertex source the decoration variant needs; only the fragment
        // source is replaced here.
        super.fillCode();
        // Highlight example: normal samples of 0.5 and 0.6 sum to 1.1, and subtracting 0.8 leaves
        // 0.3, which is added to red, green and blue while 1.0 is added to alpha. Sums of 0.8 or
        // less add nothing to the colour.
        fragmentShaderCode =
                "precision mediump float;\r\n" +
                        "\r\n" +
                        "uniform sampler2D sTexture;\r\n" +
                        "uniform sampler2D sAlpha;\r\n" +
                        "uniform sampler2D normal;\r\n" +
                        "uniform vec4 fogColor;\r\n" +
                        "\r\n" +
                        "varying vec2 vTextureCoord;\r\n" +
                        "varying float vFogAmount;\r\n" +
                        "\r\n" +
                        "varying vec2 vTextureCoord0;\r\n" +
                        "varying vec2 vTextureCoord1;\r\n" +
                        "\r\n" +
                        "void main( void )\r\n" +
                        "{\r\n" +
                        "  vec4 base = texture2D(sTexture, vTextureCoord);\r\n" +
                        "  float fAlpha = texture2D(sAlpha, vTextureCoord).r;\r\n" +
                        "\r\n" +
                        "  float vAccumulatedNormal = texture2D(normal, vTextureCoord0).r;\r\n" +
                        "  vAccumulatedNormal += texture2D(normal, vTextureCoord1).r;\r\n" +
                        "  vAccumulatedNormal -= 0.8; // Same as * 2.0 - 2.0\r\n" +
                        "  vAccumulatedNormal = clamp(vAccumulatedNormal, 0.0, 1.0);\r\n" +
                        "\r\n" +
                        "  base += vec4(vAccumulatedNormal,vAccumulatedNormal,vAccumulatedNormal, 1.0);\r\n" +
                        "\r\n" +
                        "  base = mix(base, fogColor, vFogAmount);\r\n" +
                        "  if(fAlpha < 0.5) {\r\n" +
                        "     discard;\r\n" +
                        "  }\r\n" +
                        "  else { gl_FragColor = base; }\r\n" +
                        "}";

    }

    @Override
    protected void fillUniformsAttributes() {
        super.fillUniformsAttributes();

        // Runs after all the inherited lookups, and the sAlpha location is stored through the
        // setter.
        setsAlpha(getUniform("sAlpha"));
    }

    public int getsAlpha() {
        return sAlpha;
    }

    public void setsAlpha(int sAlpha) {
        this.sAlpha = sAlpha;
    }
}
