/*
 * Adds a depth-of-field blend to the coloured gradient shader. It keeps the parent's vertex code
 * and replaces the fragment code, so each fragment mixes its sharp ramp colour with a blurred
 * screen image, weighted by how far its window depth is from focus. fillUniformsAttributes runs
 * the parent's lookups first, then adds the viewport size, blur texture, range and focus.
 */
package com.brinonex.livewallpaperschoolcommon.shaders;

public class ColoredGradientDOFShader extends ColoredGradientShader {

    private int fViewportDimensions;
    private int blur;
    private int range;
    private int focus;

    @Override
    protected void fillCode() {
        // This override sets only the fragment source, so the parent call is what provides
        // vertexShaderCode and the vTextureCoord and vColor it writes.
        super.fillCode();
        // Dividing gl_FragCoord.xy by fViewportDimensions gives 0 to 1 screen coordinates into the
        // blur texture. For range 4 and focus 0.5, a fragment at depth 0.6 takes 40% blur, and one
        // at depth 0.8 gets 1.2, which clamps to fully blurred.
        fragmentShaderCode =
                "precision mediump float;\n" +
                        "varying mediump vec2 vTextureCoord;\n" +
                        "varying mediump vec4 vColor;\n" +
                        "uniform sampler2D sTexture;\n" +
                        "uniform sampler2D sGradient;\n" +
                        "uniform vec2 fViewportDimensions;\n" +
                        "uniform sampler2D blur;\n" +
                        "uniform float range;\n" +
                        "uniform float focus;\n" +
                        "void main() {\n" +
                        "  vec4 base = texture2D(sGradient, vec2(texture2D(sTexture, vTextureCoord).g, 0.5));\n" +
                        "  gl_FragColor = base * vColor;\n" +
                        "  vec2 blurCoords = gl_FragCoord.xy / fViewportDimensions;\n" +
                        "  gl_FragColor = mix(\n" +
                        "       gl_FragColor, texture2D(blur,blurCoords),\n" +
                        "       clamp(range * abs(focus - gl_FragCoord.z), 0.0, 1.0)\n" +
                        "    );\n" +
                        "}\n";
    }

    @Override
    protected void fillUniformsAttributes() {
        super.fillUniformsAttributes();
        fViewportDimensions = getUniform("fViewportDimensions");
        blur = getUniform("blur");
        range = getUniform("range");
        focus = getUniform("focus");
    }

    public int getfViewportDimensions() {
        return fViewportDimensions;
    }

    public int getBlur() {
        return blur;
    }

    public int getRange() {
        return range;
    }

    public int getFocus() {
        return focus;
    }
}
