package org.nortavo.livewallpapertulips.common.cartooncastle.shaders;

/**
 * The eagle, lit, shadowed and fogged, with flapping wings.
 */
public class EagleAnimatedShader extends AnimatedSmShader {

    /**
     * Wing vertices (part 1) turn about the body axis, the model's y axis, by wingsRotation
     * radians, mirrored on the negative-x side so both wings rise and fall together.
     */
    static final String WINGS_CHUNK =
            "uniform float wingsRotation;\n" +
            "\n" +
            "vec4 animate(vec4 vertex, inout vec3 normal) {\n" +
            "    if (rm_Part == 1u) {\n" +
            "        float a = vertex.x < 0.0 ? -wingsRotation : wingsRotation;\n" +
            "        float c = cos(a);\n" +
            "        float s = sin(a);\n" +
            "        vertex.xz = vec2(vertex.x * c - vertex.z * s, vertex.x * s + vertex.z * c);\n" +
            "        normal.xz = vec2(normal.x * c - normal.z * s, normal.x * s + normal.z * c);\n" +
            "    }\n" +
            "    return vertex;\n" +
            "}\n";

    protected int wingsRotation;

    public int getWingsRotation() {
        return wingsRotation;
    }

    @Override
    protected String getAnimationChunk() {
        return WINGS_CHUNK;
    }

    @Override
    protected void fillUniformsAttributes() {
        super.fillUniformsAttributes();
        wingsRotation = getUniform("wingsRotation");
    }
}
