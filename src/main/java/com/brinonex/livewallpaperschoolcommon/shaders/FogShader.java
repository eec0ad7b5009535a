/*
 * Draws a textured mesh that fades toward a uniform fog color as its clip-space position gets
 * farther away. fillCode sets the vertex and fragment sources and fillUniformsAttributes reads
 * each location straight from the GL program, throwing if any of them is -1. The getters expose
 * those cached locations to the drawing code. FogEATShader extends this class and keeps the vertex
 * stage and all of these lookups.
 */
package com.brinonex.livewallpaperschoolcommon.shaders;

import android.opengl.GLES20;

import org.nortavo.livewallpapertulips.common.BaseShader;

public class FogShader extends BaseShader {
    protected void fillCode() {
        // The fog factor is clamp((length(gl_Position) - fogStartDistance) / fogDistance, 0, 1).
        // With the sample values in the comments, start 45 and distance 60, a clip vector of
        // length 75 gives (75 - 45) / 60 = 0.5; lengths of 45 or less give 0 and lengths of 105 or
        // more give 1. The length includes the w component.
        vertexShaderCode = "uniform mat4 view_proj_matrix;\n" +
                "\n" +
                "attribute vec4 rm_Vertex;\n" +
                "attribute vec2 rm_TexCoord0;\n" +
                "\n" +
                "varying vec2 vTextureCoord;\n" +
                "varying float vFogAmount;\n" +
                "\n" +
                "uniform float fogDistance;// = 60.0;\n" +
                "uniform float fogStartDistance;// = 45.0;\n" +
                "\n" +
                "void main(){\n" +
                "  gl_Position = view_proj_matrix * rm_Vertex;\n" +
                "  vTextureCoord = rm_TexCoord0;\n" +
                "\n" +
                "  vFogAmount = clamp((length(gl_Position) - fogStartDistance) / fogDistance, 0.0, 1.0);\n" +
                "}";
        // At a fog amount of 0 the texel is drawn as is, and at 1 it is replaced entirely by
        // fogColor, alpha included.
        fragmentShaderCode = "precision mediump float;\n" +
                "\n" +
                "varying vec2 vTextureCoord;\n" +
                "uniform sampler2D sTexture;\n" +
                "\n" +
                "varying float vFogAmount;\n" +
                "\n" +
                "uniform vec4 fogColor;// = vec4(0.51, 0.63, 0.83, 1.0);\n" +
                "\n" +
                "void main() {\n" +
                "  vec4 base = texture2D(sTexture, vTextureCoord);\n" +
                "\n" +
                "  gl_FragColor = mix(base, fogColor, vFogAmount);\n" +
                "}";
    }

    /**
     * Each lookup is followed by checkGlError and a -1 test, so a name missing from the linked
     * program ends setup with a RuntimeException rather than leaving a bad location. The GL linker
     * may also drop a declared but unused uniform, which fails the same way.
     */
    protected void fillUniformsAttributes() {
        view_proj_matrix = GLES20.glGetUniformLocation(programID, "view_proj_matrix");
        checkGlError("glGetAttribLocation view_proj_matrix");
        if (view_proj_matrix == -1) {
            throw new RuntimeException("Could not get attrib location for view_proj_matrix");
        }

        fogDistance = GLES20.glGetUniformLocation(programID, "fogDistance");
        checkGlError("glGetUniformLocation fogDistance");
        if (fogDistance == -1) {
            throw new RuntimeException("Could not get uniform location for fogDistance");
        }

        fogStartDistance = GLES20.glGetUniformLocation(programID, "fogStartDistance");
        checkGlError("glGetUniformLocation fogStartDistance");
        if (fogStartDistance == -1) {
            throw new RuntimeException("Could not get uniform location for fogStartDistance");
        }

        fogColor = GLES20.glGetUniformLocation(programID, "fogColor");
        checkGlError("glGetUniformLocation fogColor");
        if (fogColor == -1) {
            throw new RuntimeException("Could not get uniform location for fogColor");
        }

        sTexture = GLES20.glGetUniformLocation(programID, "sTexture");
        checkGlError("glGetUniformLocation sTexture");
        if (sTexture == -1) {
            throw new RuntimeException("Could not get uniform location for sTexture");
        }

        rm_Vertex = GLES20.glGetAttribLocation(programID, "rm_Vertex");
        checkGlError("glGetAttribLocation rm_Vertex");
        if (rm_Vertex == -1) {
            throw new RuntimeException("Could not get attrib location for rm_Vertex");
        }
        rm_TexCoord0 = GLES20.glGetAttribLocation(programID, "rm_TexCoord0");
        checkGlError("glGetAttribLocation rm_TexCoord0");
        if (rm_TexCoord0 == -1) {
            throw new RuntimeException("Could not get attrib location for rm_TexCoord0");
        }

    }

    /**
     * These fields are private, so subclasses read them through the getters.
     */
    private int view_proj_matrix;
    private int rm_Vertex;
    private int rm_TexCoord0;
    private int fogColor;
    private int sTexture;
    private int fogDistance;
    private int fogStartDistance;

    public int getView_proj_matrix() {
        return view_proj_matrix;
    }

    public int getRm_Vertex() {
        return rm_Vertex;
    }

    public int getRm_TexCoord0() {
        return rm_TexCoord0;
    }

    public int getFogColor() {
        return fogColor;
    }

    public int getsTexture() {
        return sTexture;
    }

    public int getFogDistance() {
        return fogDistance;
    }

    public int getFogStartDistance() {
        return fogStartDistance;
    }
}
