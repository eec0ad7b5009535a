package org.nortavo.livewallpapertulips.common.particles.shaders;

import org.nortavo.livewallpapertulips.common.shaders.PointSpriteScaledColoredShader;

/**
 * PointSpriteScaledColoredShader for a sprite sheet: each point shows the frame of tex0 that
 * spriteOffset selects (x, y = frame origin, z, w = frame size in texture units), turned by
 * uRotation radians about the sprite centre.
 */
public class PointSpriteScaledColoredOffsetShader extends PointSpriteScaledColoredShader {
    private int spriteOffset;
    private int uRotation;

    @Override
    protected void fillCode() {
        // The parent's depth-scaled vertex shader stays. The rotated corners of the point reach
        // outside 0..1; clamping keeps the lookup inside the frame, so neighbouring frames never
        // show.
        super.fillCode();
        fragmentShaderCode = "precision mediump float;\n" +
                "uniform sampler2D tex0;\n" +
                "uniform vec4 color;\n" +
                "uniform vec4 spriteOffset;\n" +
                "uniform float uRotation;\n" +
                "\n" +
                "void main()\n" +
                "{\n" +
                "   vec2 p = gl_PointCoord - 0.5;\n" +
                "   float s = sin(uRotation);\n" +
                "   float c = cos(uRotation);\n" +
                "   vec2 uv = clamp(vec2(c * p.x - s * p.y, s * p.x + c * p.y) + 0.5, 0.0, 1.0);\n" +
                "   gl_FragColor = texture2D(tex0, spriteOffset.xy + uv * spriteOffset.zw) * color;\n" +
                "}";
    }

    @Override
    protected void fillUniformsAttributes() {
        super.fillUniformsAttributes();
        spriteOffset = getUniform("spriteOffset");
        uRotation = getUniform("uRotation");
    }

    public int getSpriteOffset() {
        return spriteOffset;
    }

    public int getURotation() {
        return uRotation;
    }
}
