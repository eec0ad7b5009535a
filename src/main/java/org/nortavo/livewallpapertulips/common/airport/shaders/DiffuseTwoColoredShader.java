/*
 * Keeps the DiffuseShader vertex stage and swaps in a fragment stage that blends two uniform
 * colors by the red channel of the texture sample, then adds lookups for the two color locations
 * after the parent's own lookups.
 */
package org.nortavo.livewallpapertulips.common.airport.shaders;

import org.nortavo.livewallpapertulips.common.shaders.DiffuseShader;

public class DiffuseTwoColoredShader extends DiffuseShader {
    protected int color1, color2;

    public int getColor1() {
        return color1;
    }

    public int getColor2() {
        return color2;
    }


    @Override
    protected void fillCode() {
        super.fillCode();

        // Red 0 gives color1, red 1 gives color2, and red 0.25 gives 75% color1 plus 25% color2;
        // alpha blends the same way.
        fragmentShaderCode =
                "precision mediump float;\n" +
                        "varying vec2 vTextureCoord;\n" +
                        "uniform sampler2D sTexture;\n" +
                        "uniform vec4 color1;\n" +
                        "uniform vec4 color2;\n" +
                        "\n" +
                        "void main() {\n" +
                        "    gl_FragColor = mix(color1, color2, texture2D(sTexture, vTextureCoord)[0]);\n" +
                        "}";
    }

    @Override
    protected void fillUniformsAttributes() {
        super.fillUniformsAttributes();
        color1 = getUniform("color1");
        color2 = getUniform("color2");
    }

}
