/*
 * Reuses PointSpriteShader's vertex stage and program setup, and swaps in a fragment stage that
 * multiplies the tex0 sample at gl_PointCoord by an RGBA color. The parent's lookups run before
 * the color location is read.
 */
package org.nortavo.livewallpapertulips.common.shaders;

/**
 * PointSpriteShader tinted by the vec4 color uniform; sprites keep the fixed size uThickness.
 */
public class PointSpriteColoredShader extends PointSpriteShader {
    private int color;

    @Override
    protected void fillCode() {
        super.fillCode();
        // gl_PointCoord runs from 0 to 1 across each point sprite. The whole sprite texture is
        // therefore mapped onto every point, then tinted componentwise, alpha included.
        fragmentShaderCode = "precision mediump float;\n" +
                "uniform sampler2D tex0;\n" +
                "uniform vec4 color;\n" +
                "\n" +
                "void main()\n" +
                "{\n" +
                "   gl_FragColor = texture2D(tex0, gl_PointCoord) * color;\n" +
                "}";
    }

    @Override
    protected void fillUniformsAttributes() {
        // The parent runs first so its locations are set before color is added.
        super.fillUniformsAttributes();
        color = getUniform("color");
    }

    public int getColor() {
        return color;
    }
}
