/*
 * Supplies GLSL source for a textured sprite and records where the sprite's inputs live in the
 * linked program. The vertex shader scales the model vertex and adds only the translation column
 * of worldView before projection. Because the vertex is never rotated by the view, the sprite
 * keeps its screen-aligned orientation wherever it is placed. The fragment shader multiplies the
 * texture by a colour that blends from ambientColor to fogColor with distance, rather than
 * replacing the texture with fog. Callers read the locations through the getters once
 * fillUniformsAttributes has run.
 */
package org.nortavo.livewallpapertulips.common.bamboo.shaders;

import org.nortavo.livewallpapertulips.common.BaseShader;

public class FireflyShader extends BaseShader {
    /**
     * Program locations for the GLSL inputs of the same names; they stay 0 until
     * fillUniformsAttributes assigns them.
     */
    private int rm_Vertex;
    private int rm_TexCoord0;
    private int projection;
    private int worldView;
    private int scale;
    private int fogDistance;
    private int fogStartDistance;
    private int sTexture;
    private int fogColor;
    private int ambientColor;

    @Override
    protected void fillCode() {
        // worldView[3].xyz is the fourth column of the matrix, its translation. Fog example: a
        // clip-space length of 75 with start 45 and distance 60 gives (75 - 45) / 60 = 0.5.
        // Lengths of 45 or less give 0, and lengths of 105 or more give 1.
        vertexShaderCode =
                "attribute vec4 rm_Vertex;\r\n" +
                        "attribute vec2 rm_TexCoord0;\r\n" +
                        "\r\n" +
                        "uniform mat4 projection;\r\n" +
                        "uniform mat4 worldView;\r\n" +
                        "//uniform float spriteOffset;\r\n" +
                        "uniform float scale;\r\n" +
                        "\r\n" +
                        "uniform float fogDistance;\r\n" +
                        "uniform float fogStartDistance;\r\n" +
                        "\r\n" +
                        "varying vec2 vTextureCoord;\r\n" +
                        "varying float vFogAmount;\r\n" +
                        "\r\n" +
                        "void main( void )\r\n" +
                        "{\r\n" +
                        "   gl_Position = projection * (rm_Vertex * scale + vec4(worldView[3].xyz, 0));\r\n" +
                        "   vTextureCoord = rm_TexCoord0;\r\n" +
                        "\r\n" +
                        "   vFogAmount = clamp((length(gl_Position) - fogStartDistance) / fogDistance, 0.0, 1.0);\r\n" +
                        "}";

        // The colour is multiplied, so the texture's pattern and alpha survive. At fog 0 the
        // sprite is tinted by ambientColor alone, and at fog 1 by fogColor alone.
        fragmentShaderCode =
                "precision mediump float;\r\n" +
                        "\r\n" +
                        "uniform sampler2D sTexture;\r\n" +
                        "uniform vec4 fogColor;\r\n" +
                        "uniform vec4 ambientColor;\r\n" +
                        "\r\n" +
                        "varying vec2 vTextureCoord;\r\n" +
                        "varying float vFogAmount;\r\n" +
                        "\r\n" +
                        "void main( void )\r\n" +
                        "{\r\n" +
                        "  vec4 base = texture2D(sTexture, vTextureCoord);\r\n" +
                        "  base *= mix(ambientColor, fogColor, vFogAmount);\r\n" +
                        "\r\n" +
                        "  gl_FragColor = base;\r\n" +
                        "}";
    }

    @Override
    protected void fillUniformsAttributes() {
        // The base lookups run first. Each name below must match its GLSL declaration exactly, so
        // renaming a variable in the source means renaming it here too.
        super.fillUniformsAttributes();

        rm_Vertex = getAttrib("rm_Vertex");
        rm_TexCoord0 = getAttrib("rm_TexCoord0");
        projection = getUniform("projection");
        worldView = getUniform("worldView");
        scale = getUniform("scale");
        fogDistance = getUniform("fogDistance");
        fogStartDistance = getUniform("fogStartDistance");
        sTexture = getUniform("sTexture");
        fogColor = getUniform("fogColor");
        ambientColor = getUniform("ambientColor");
    }

    public int getRm_Vertex() {
        return rm_Vertex;
    }

    public int getRm_TexCoord0() {
        return rm_TexCoord0;
    }

    public int getProjection() {
        return projection;
    }

    public int getWorldView() {
        return worldView;
    }

    public int getScale() {
        return scale;
    }

    public int getFogDistance() {
        return fogDistance;
    }

    public int getFogStartDistance() {
        return fogStartDistance;
    }

    public int getsTexture() {
        return sTexture;
    }

    public int getFogColor() {
        return fogColor;
    }

    public int getAmbientColor() {
        return ambientColor;
    }
}
