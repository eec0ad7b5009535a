/*
 * Basic fogged, textured shader. The vertex shader transforms each vertex with one combined
 * view-projection matrix and derives a fog amount from the length of the resulting clip-space
 * vector. The fragment shader blends the texture colour toward fogColor by that amount.
 * fillUniformsAttributes looks up every uniform and attribute by name and throws RuntimeException
 * for any the linked program lacks. Subclasses call that lookup first, so their sources must still
 * use all seven inputs.
 */
package org.nortavo.livewallpapertulips.common.bamboo.shaders;

import android.opengl.GLES20;

import org.nortavo.livewallpapertulips.common.BaseShader;

public class FogShader extends BaseShader {
    /**
     * Locations in the linked program; they stay 0 until fillUniformsAttributes runs, and
     * subclasses read them through the getters.
     */
    private int rm_Vertex;
    private int rm_TexCoord0;
    private int view_proj_matrix;
    private int fogDistance;
    private int fogStartDistance;
    private int fogColor;
    private int sTexture;

    @Override
    protected void fillCode() {
        // length(gl_Position) covers all four clip-space components, w included. The fog ramps
        // linearly from fogStartDistance over a span of fogDistance, not up to it. With start 45
        // and span 60, a length of 75 gives 0.5, 45 or less gives 0, and 105 or more gives 1.
        // fogDistance must not be zero, because it is the divisor.
        vertexShaderCode =
                "uniform mat4 view_proj_matrix;\n" +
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
        // mix returns base at fog 0 and exactly fogColor at fog 1, alpha included.
        fragmentShaderCode =
                "precision mediump float;\n" +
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

    @Override
    protected void fillUniformsAttributes() {
        // Each location is checked straight after its query. A result of -1 means the program has
        // no active input of that name, which also happens when the GLSL compiler drops an input
        // the shader never uses, and setup then stops with an exception.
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

        // Attributes must be queried with glGetAttribLocation rather than glGetUniformLocation;
        // the wrong call returns -1 and throws here.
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
