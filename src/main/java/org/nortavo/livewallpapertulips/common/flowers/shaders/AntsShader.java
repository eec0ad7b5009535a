/*
 * Draws a crowd of ants in one instanced call through CirclingInstancesShader. Each instance
 * starts its loop at an angle taken from a hash of its index, and every ant is shaded as an
 * alpha-tested, colour-tinted cutout.
 */
package org.nortavo.livewallpapertulips.common.flowers.shaders;

import org.nortavo.livewallpapertulips.common.ShaderPreprocessing;

/**
 * Ants walking on the ground, each on its own ellipse from a random starting angle. The texture
 * is alpha-tested and tinted by color.
 */
public class AntsShader extends CirclingInstancesShader {
    /**
     * Uniform location of the tint, which the caller sets through getColor.
     */
    protected int color;

    public AntsShader(ShaderPreprocessing[] vertexPreprocessings, ShaderPreprocessing[] fragmentPreprocessings) {
        super(vertexPreprocessings, fragmentPreprocessings);
    }

    public int getColor() {
        return color;
    }

    @Override
    protected void fillCode() {
        // hash returns a value in [0, 1), so the start offset spans a full turn. All ants share
        // uTime, so they move at the same angular rate and keep their spacing.
        vertexShaderCode =
                "#version 300 es\n" +
                "precision highp float;\n" +
                "uniform mat4 view_proj_matrix;\n" +
                CIRCLE_CHUNK +
                "in vec4 rm_Vertex;\n" +
                "in vec2 rm_TexCoord0;\n" +
                "out vec2 vTexCoord;\n" +
                "\n" +
                "void main(void)\n" +
                "{\n" +
                "    float i = float(gl_InstanceID);\n" +
                "    float angle = uTime + hash(i) * 6.2831853;\n" +
                "    gl_Position = view_proj_matrix * vec4(placeOnCircle(rm_Vertex.xyz, i, angle), 1.0);\n" +
                "    vTexCoord = rm_TexCoord0;\n" +
                "}";

        // Texels with alpha below 0.5 are discarded rather than blended, so ants can be drawn with
        // depth writes in any order. The tint multiplies every channel, alpha included.
        fragmentShaderCode =
                "#version 300 es\n" +
                "precision mediump float;\n" +
                "uniform sampler2D sTexture;\n" +
                "uniform vec4 color;\n" +
                "/*UNIFORMS*/\n" +
                "\n" +
                "in vec2 vTexCoord;\n" +
                "out vec4 fragColor;\n" +
                "\n" +
                "void main(void)\n" +
                "{\n" +
                "    vec4 base = texture(sTexture, vTexCoord);\n" +
                "    if (base.a < 0.5) {\n" +
                "        discard;\n" +
                "    }\n" +
                "    fragColor = base * color;\n" +
                "    /*POST_FRAGMENT*/;\n" +
                "}";
    }

    @Override
    protected void fillUniformsAttributes() {
        // Fills the base locations; without this call rm_Vertex and the circle uniforms would stay
        // unset.
        super.fillUniformsAttributes();
        color = getUniform("color");
    }
}
