package org.nortavo.livewallpapertulips.common.cartooncastle.shaders;

/**
 * The knight, lit, shadowed and fogged, turning his head and swinging his arms.
 */
public class KnightAnimatedShader extends AnimatedSmShader {

    /**
     * The model stands on the origin facing +y, so his left arm is on the negative-x side. The head
     * (part 1) turns about the model's z axis by headRotationZ radians; each arm (part 2) swings
     * about the shoulder line, parallel to x at SHOULDER (y, z), by armRotations.x for the left
     * and .y for the right, a positive angle raising it forward.
     */
    static final String KNIGHT_CHUNK =
            "uniform float headRotationZ;\n" +
            "uniform vec2 armRotations;\n" +
            "\n" +
            "const vec2 SHOULDER = vec2(0.0, 2.2);\n" +
            "\n" +
            "vec2 rotate2(vec2 v, float a) {\n" +
            "    float c = cos(a);\n" +
            "    float s = sin(a);\n" +
            "    return vec2(v.x * c - v.y * s, v.x * s + v.y * c);\n" +
            "}\n" +
            "\n" +
            "vec4 animate(vec4 vertex, inout vec3 normal) {\n" +
            "    if (rm_Part == 1u) {\n" +
            "        vertex.xy = rotate2(vertex.xy, headRotationZ);\n" +
            "        normal.xy = rotate2(normal.xy, headRotationZ);\n" +
            "    } else if (rm_Part == 2u) {\n" +
            "        float a = vertex.x < 0.0 ? armRotations.x : armRotations.y;\n" +
            "        vertex.yz = rotate2(vertex.yz - SHOULDER, a) + SHOULDER;\n" +
            "        normal.yz = rotate2(normal.yz, a);\n" +
            "    }\n" +
            "    return vertex;\n" +
            "}\n";

    protected int headRotationZ;
    protected int armRotations;

    public int getHeadRotationZ() {
        return headRotationZ;
    }

    public int getArmRotations() {
        return armRotations;
    }

    @Override
    protected String getAnimationChunk() {
        return KNIGHT_CHUNK;
    }

    @Override
    protected void fillUniformsAttributes() {
        super.fillUniformsAttributes();
        headRotationZ = getUniform("headRotationZ");
        armRotations = getUniform("armRotations");
    }
}
