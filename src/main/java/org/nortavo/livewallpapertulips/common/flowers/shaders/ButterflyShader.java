package org.nortavo.livewallpapertulips.common.flowers.shaders;

import org.nortavo.livewallpapertulips.common.ShaderPreprocessing;

/**
 * Butterflies spaced evenly around their ellipses, bobbing up and down and flapping their wings.
 * uButterflyParams holds, in model units, the wing half-span (x), the lift of a wing tip at full
 * flap (y) and the height of the bobbing (z), and 1 / count (w), which spreads the instances over
 * the turn. uAnimationTime is the flap phase in radians.
 */
public class ButterflyShader extends CirclingInstancesShader {
    protected int uButterflyParams;
    protected int uAnimationTime;

    public ButterflyShader(ShaderPreprocessing[] vertexPreprocessings, ShaderPreprocessing[] fragmentPreprocessings) {
        super(vertexPreprocessings, fragmentPreprocessings);
    }

    public int getuButterflyParams() {
        return uButterflyParams;
    }

    public int getuAnimationTime() {
        return uAnimationTime;
    }

    @Override
    protected void fillCode() {
        // The body lies along y at x = 0, so a wing point rises in proportion to its distance from
        // it. Each instance flaps and bobs with its own phase, taken from its index.
        vertexShaderCode =
                "#version 300 es\n" +
                "precision highp float;\n" +
                "uniform mat4 view_proj_matrix;\n" +
                "uniform vec4 uButterflyParams;\n" +
                "uniform float uAnimationTime;\n" +
                CIRCLE_CHUNK +
                "in vec4 rm_Vertex;\n" +
                "in vec2 rm_TexCoord0;\n" +
                "out vec2 vTexCoord;\n" +
                "\n" +
                "void main(void)\n" +
                "{\n" +
                "    float i = float(gl_InstanceID);\n" +
                "    float angle = uTime + i * uButterflyParams.w * 6.2831853;\n" +
                "    vec3 v = rm_Vertex.xyz;\n" +
                "    v.z += abs(v.x) / uButterflyParams.x * uButterflyParams.y * sin(uAnimationTime + i * 2.1);\n" +
                "    vec3 position = placeOnCircle(v, i, angle);\n" +
                "    position.z += sin(angle * 3.0 + i) * uButterflyParams.z;\n" +
                "    gl_Position = view_proj_matrix * vec4(position, 1.0);\n" +
                "    vTexCoord = rm_TexCoord0;\n" +
                "}";

        fragmentShaderCode =
                "#version 300 es\n" +
                "precision mediump float;\n" +
                "uniform sampler2D sTexture;\n" +
                "/*UNIFORMS*/\n" +
                "\n" +
                "in vec2 vTexCoord;\n" +
                "out vec4 fragColor;\n" +
                "\n" +
                "void main(void)\n" +
                "{\n" +
                "    fragColor = texture(sTexture, vTexCoord);\n" +
                "    if (fragColor.a < 0.5) {\n" +
                "        discard;\n" +
                "    }\n" +
                "    /*POST_FRAGMENT*/;\n" +
                "}";
    }

    @Override
    protected void fillUniformsAttributes() {
        super.fillUniformsAttributes();
        uButterflyParams = getUniform("uButterflyParams");
        uAnimationTime = getUniform("uAnimationTime");
    }
}
