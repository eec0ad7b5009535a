/*
 * Keeps the vertex code built by the parent chain and replaces only the fragment code. That code
 * turns the texture's red channel into a hard-edged blend weight: it subtracts the x of
 * uBrightnessContrast, multiplies by its y and clamps the result to 0..1.
 */
package org.nortavo.livewallpapertulips.common.airport.shaders;

/**
 * The same as DiffuseTwoColoredShader but uses brightness & contrast to rasterize the texture
 */
public class DiffuseTwoColoredSdfShader  extends DiffuseTwoColoredShader {
    /**
     * Location of the vec2 uniform: x is the threshold subtracted from the sample, and y is the
     * gain applied after it.
     */
    protected int uBrightnessContrast;

    public int getBrightnessContrast() {
        return uBrightnessContrast;
    }

    @Override
    protected void fillCode() {
        super.fillCode();

        // Example: with (0.5, 8), a sample of 0.5 gives 0 and pure color2, 0.5625 gives an even
        // mix, and 0.625 or more clamps to 1 and pure color1. mix(color2, color1, a) gives color1
        // full weight at a = 1, the reverse of the parent's argument order.
        fragmentShaderCode =
                "precision mediump float;\n" +
                        "varying vec2 vTextureCoord;\n" +
                        "uniform sampler2D sTexture;\n" +
                        "uniform vec4 color1;\n" +
                        "uniform vec4 color2;\n" +
                        "uniform vec2 uBrightnessContrast;\n" +
                        "\n" +
                        "void main() {\n" +
                        "    float a = texture2D(sTexture, vTextureCoord)[0];\n" +
                        "    a = (a - uBrightnessContrast.x) * uBrightnessContrast.y;\n" +
                        "    a = clamp(a, 0.0, 1.0);\n" +
                        "    gl_FragColor = mix(color2, color1, a);\n" +
                        "}";
    }

    @Override
    protected void fillUniformsAttributes() {
        super.fillUniformsAttributes();
        uBrightnessContrast = getUniform("uBrightnessContrast");
    }

}
