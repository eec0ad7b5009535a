/*
 * Reuses the fog vertex shader and its lookups, and replaces the fragment stage with an
 * alpha-tested version that reads a separate mask texture.
 */
package com.brinonex.livewallpaperschoolcommon.shaders;

import android.opengl.GLES20;

public class FogEATShader extends FogShader {
    protected void fillCode() {
        super.fillCode();
        // The red channel of sAlpha decides visibility: a texel with red 0.4 is discarded and one
        // with red 0.6 is drawn with fog. The vertex shader comes from the super.fillCode call
        // above.
        fragmentShaderCode = "precision mediump float;\n" +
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

    protected void fillUniformsAttributes() {
        super.fillUniformsAttributes();

        // Only sAlpha is new here; the rest come from the superclass. A location of -1 stops setup
        // with an exception.
        sAlpha = GLES20.glGetUniformLocation(programID, "sAlpha");
        checkGlError("glGetUniformLocation sAlpha");
        if (sAlpha == -1) {
            throw new RuntimeException("Could not get uniform location for sAlpha");
        }

    }

    private int sAlpha;

    public int getsAlpha() {
        return sAlpha;
    }
}
