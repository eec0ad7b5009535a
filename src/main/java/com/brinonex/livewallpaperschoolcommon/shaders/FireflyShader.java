/*
 * Builds a textured sprite that is scaled and placed at the translation held in the worldView
 * matrix, then tinted by ambient or fog color depending on how far it sits in clip space. fillCode
 * supplies both GLSL sources and fillUniformsAttributes caches the attribute and uniform locations
 * that the getters hand to the drawing code. The locations can only be looked up after the program
 * is built from these sources, so fillCode's strings must declare every name looked up below.
 */
package com.brinonex.livewallpaperschoolcommon.shaders;

import org.nortavo.livewallpapertulips.common.BaseShader;

public class FireflyShader extends BaseShader {
    protected void fillCode() {
        // Only the translation column worldView[3] is applied, so the quad keeps its own axes
        // whatever the view rotation is. The scale also multiplies rm_Vertex.w: with w = 1 and
        // scale = 2 the sum has w = 2. Fog uses the length of the whole clip-space vector, so
        // fogDistance must be nonzero.
        vertexShaderCode = "attribute vec4 rm_Vertex;\r\n" +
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
        // The texel is multiplied by a color that slides from ambientColor to fogColor. With
        // vFogAmount = 0.25 the factor is 75% ambient plus 25% fog, and alpha is tinted the same
        // way.
        fragmentShaderCode = "precision mediump float;\r\n" +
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

    /**
     * The base class's lookups run first, then this shader's own locations; each name must match a
     * declaration in fillCode's sources.
     */
    protected void fillUniformsAttributes() {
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
