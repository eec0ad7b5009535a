/*
 * Fogged shader with an alpha test. It keeps FogShader's vertex shader and replaces the fragment
 * shader with one that reads a second texture, sAlpha. Any fragment whose red channel in sAlpha is
 * below 0.5 is discarded, and every other fragment gets the fogged colour.
 */
package org.nortavo.livewallpapertulips.common.bamboo.shaders;

import android.opengl.GLES20;

public class FogEATShader extends FogShader {
    private int sAlpha;

    @Override
    protected void fillCode() {
        // super.fillCode must run first so that vertexShaderCode is set; only the fragment source
        // is overwritten afterwards.
        super.fillCode();
        fragmentShaderCode =
                "precision mediump float;\n" +
                        "varying vec2 vTextureCoord;\n" +
                        "uniform sampler2D sTexture;\n" +
                        "uniform sampler2D sAlpha;\n" +
                        "varying float vFogAmount;\n" +
                        "uniform vec4 fogColor;// = vec4(0.51, 0.63, 0.83, 1.0);\n" +
                        "void main() {\n" +
                        "  vec4 base = texture2D(sTexture, vTextureCoord);\n" +
                        "  if(texture2D(sAlpha, vTextureCoord).r < 0.5) { discard; }\n" +
                        "  else { gl_FragColor = mix(base, fogColor, vFogAmount); }\n" +
                        "}";
    }

    @Override
    protected void fillUniformsAttributes() {
        // FogShader's lookups run first, then sAlpha, which throws if the program has no active
        // sampler by that name.
        super.fillUniformsAttributes();

        sAlpha = GLES20.glGetUniformLocation(programID, "sAlpha");
        checkGlError("glGetUniformLocation sAlpha");
        if (sAlpha == -1) {
            throw new RuntimeException("Could not get uniform location for sAlpha");
        }
    }

    public int getsAlpha() {
        return sAlpha;
    }
}
