/*
 * Wraps a flat mesh around a circle: the vertex stage treats each vertex's x as arc length, turns
 * it into an angle with lengthToRadius, and places the vertex on a circle of radius R while
 * keeping z. The fragment stage fills with a uniform color whose alpha is scaled by the texture's
 * red channel, then premultiplies rgb by that alpha. fillUniformsAttributes caches the three extra
 * uniform locations, which callers read through the getters.
 */
package org.nortavo.livewallpapertulips.common.reaper.shaders;

import org.nortavo.livewallpapertulips.common.ShaderPreprocessing;
import org.nortavo.livewallpapertulips.common.shaders.DiffuseShader;

public class BendShader extends DiffuseShader {

    /**
     * These hold uniform locations, not values, and are valid only after fillUniformsAttributes
     * has run.
     */
    private int color;
    private int radius;
    private int lengthToRadius;

    public int getColor() {
        return color;
    }

    public int getRadius() {
        return radius;
    }

    public int getLengthToRadius() {
        return lengthToRadius;
    }

    public BendShader(ShaderPreprocessing[] vertexShaderPreprocessings, ShaderPreprocessing[] fragmentShaderPreprocessings) {
        super(vertexShaderPreprocessings, fragmentShaderPreprocessings);
    }

    @Override
    protected void fillCode() {
        // Both sources are written here without calling the parent's fillCode; theta = x *
        // lengthToRadius, so x 0 lands at (0, R) and x 0.5 with lengthToRadius PI lands at (R, 0).
        vertexShaderCode =
                "uniform mat4 view_proj_matrix;\n" +
                "attribute vec4 rm_Vertex;\n" +
                "attribute vec2 rm_TexCoord0;\n" +
                "varying vec2 vTextureCoord;\n" +
                "uniform float R;\n" +
                "uniform float lengthToRadius;\n" +
                "/*UNIFORMS*/\n" +
                "\n" +
                "void main() {\n" +
                "    float theta = rm_Vertex.x * lengthToRadius;\n" +
                "\n" +
                "    gl_Position = view_proj_matrix * vec4(R * sin(theta), R * cos(theta), rm_Vertex.z, 1.0);\n" +
                "    vTextureCoord = rm_TexCoord0;\n" +
                "}";

        // The output is premultiplied: texture red 0.5 with color.a 0.8 gives alpha 0.4 and rgb
        // scaled by 0.4.
        fragmentShaderCode =
                "precision mediump float;\n" +
                "varying vec2 vTextureCoord;\n" +
                "uniform sampler2D sTexture;\n" +
                "uniform vec4 color;\n" +
                "/*UNIFORMS*/\n" +
                "\n" +
                "void main() {\n" +
                "    float alpha = texture2D(sTexture, vTextureCoord).r * color.a;\n" +
                "    gl_FragColor = color;\n" +
                "    /*POST_FRAGMENT*/;\n" +
                "    gl_FragColor = vec4(gl_FragColor.rgb * alpha, alpha);\n" +
                "}";
    }

    @Override
    protected void fillUniformsAttributes() {
        // The parent's lookups run first so its uniforms are cached too; the radius location is
        // found under the name R.
        super.fillUniformsAttributes();
        color = getUniform("color");
        radius = getUniform("R");
        lengthToRadius = getUniform("lengthToRadius");
    }
}
