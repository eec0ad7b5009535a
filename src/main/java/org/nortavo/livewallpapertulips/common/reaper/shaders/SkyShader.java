/*
 * Builds a GLSL program that draws a grayscale texture with a scrolling distortion and an
 * adjustable brightening, and exposes the handles of its extra uniforms. fillCode puts in both
 * shader sources after the base class fills its own. fillUniformsAttributes looks up four more
 * uniforms after the base lookups, and the getters return those handles, which hold 0 until that
 * lookup has run.
 */
package org.nortavo.livewallpapertulips.common.reaper.shaders;

import org.nortavo.livewallpapertulips.common.ShaderPreprocessing;
import org.nortavo.livewallpapertulips.common.shaders.DiffuseColoredShader;

public class SkyShader extends DiffuseColoredShader {
    private int sDisplacement;
    private int uTime;
    private int uLightning;
    private int uLightningExponent;

    public int getSDisplacement() { return sDisplacement;}

    public int getuTime() {return uTime;}

    public int getuLightning() {return uLightning;}

    public int getuLightningExponent() { return uLightningExponent; }

    /**
     * The same handles under the names Kotlin reads as the properties uTime, uLightning and
     * uLightningExponent: it makes no property of a getter with a lower-case letter after "get".
     */
    public int getUTime() { return uTime; }

    public int getULightning() { return uLightning; }

    public int getULightningExponent() { return uLightningExponent; }

    public SkyShader(ShaderPreprocessing[] vertexPreprocessings, ShaderPreprocessing[] fragmentPreprocessings) {
        super(vertexPreprocessings, fragmentPreprocessings);
    }

    @Override
    protected void fillCode() {
        // Both code strings set by the base are replaced below, so only the base method's other
        // effects, if any, remain.
        super.fillCode();

        // The displacement coordinates shift diagonally by uTime on both axes, so for uTime above
        // 0 they leave the 0..1 range and depend on the texture's wrap mode; the main coordinates
        // pass through unchanged.
        vertexShaderCode =
                "uniform mat4 view_proj_matrix;\n" +
                        "attribute vec4 rm_Vertex;\n" +
                        "attribute vec2 rm_TexCoord0;\n" +
                        "varying vec2 vTextureCoord;\n" +
                        "varying vec2 vTextureCoordDisplacement;\n" +
                        "uniform float uTime;\n" +
                        "/*UNIFORMS*/\n" +
                        "\n" +
                        "void main() {\n" +
                        "    gl_Position = view_proj_matrix * rm_Vertex;\n" +
                        "    vTextureCoord = rm_TexCoord0;\n" +
                        "    vTextureCoordDisplacement = rm_TexCoord0 + vec2(uTime, uTime);\n" +
                        "}";

        // The red and blue channels of the displacement sample, times 0.025, shift the lookup by
        // at most 0.025 per axis for channel values in 0..1. Red then becomes gray, and pow adds
        // to each component: gray 0.5, exponent 2 and uLightning 1 give 0.5 + 0.25 = 0.75. Alpha
        // starts at 1, so it becomes 1 + uLightning before the multiply by color.
        fragmentShaderCode =
                "precision mediump float;\n" +
                        "varying vec2 vTextureCoord;\n" +
                        "varying vec2 vTextureCoordDisplacement;\n" +
                        "uniform sampler2D sTexture;\n" +
                        "uniform sampler2D sDisplacement;\n" +
                        "uniform vec4 color;\n" +
                        "uniform float uLightning;\n" +
                        "uniform vec4 uLightningExponent;\n" +
                        "/*UNIFORMS*/\n" +
                        "\n" +
                        "void main() {\n" +
                        "    vec2 offset = texture2D(sDisplacement, vTextureCoordDisplacement).xz * 0.025;\n" +
                        "    vec2 texCoord = vTextureCoord + offset;\n" +
                        "    vec4 grayscale_color = vec4(texture2D(sTexture, texCoord).rrr, 1.0);\n" +
                        "    grayscale_color += pow(grayscale_color, uLightningExponent) * uLightning;\n" +
                        "    gl_FragColor = grayscale_color * color;\n" +
                        "    /*POST_FRAGMENT*/;\n" +
                        "}";
    }

    @Override
    protected void fillUniformsAttributes() {
        // Called first so the base handles are filled before the four handles this shader adds.
        super.fillUniformsAttributes();
        sDisplacement = getUniform("sDisplacement");
        uTime = getUniform("uTime");
        uLightning = getUniform("uLightning");
        uLightningExponent = getUniform("uLightningExponent");
    }
}
