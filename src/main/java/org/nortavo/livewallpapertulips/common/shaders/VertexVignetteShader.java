package org.nortavo.livewallpapertulips.common.shaders;

import android.opengl.GLES20;
import android.opengl.GLES30;

import org.nortavo.livewallpapertulips.common.BaseShader;
import org.nortavo.livewallpapertulips.common.FullModel;
import org.nortavo.livewallpapertulips.common.RendererWithExposedMethods;

/**
 * Screen vignette from a mesh: each vertex's rm_AO mixes color0 (0, the edge) into color1 (1, the
 * centre). Drawn over the scene with the ortho matrix and a ZERO, SRC_COLOR blend, so the result
 * multiplies the frame.
 */
public class VertexVignetteShader extends BaseShader {
    private int rm_Vertex;
    private int rm_AO;
    private int view_proj_matrix;
    private int color0;
    private int color1;

    @Override
    protected void fillCode() {
        vertexShaderCode = "uniform mat4 view_proj_matrix;\n" +
                "attribute vec4 rm_Vertex;\n" +
                "attribute float rm_AO;\n" +
                "varying float vAO;\n" +
                "void main() {\n" +
                "  gl_Position = view_proj_matrix * rm_Vertex;\n" +
                "  vAO = rm_AO;\n" +
                "}";

        fragmentShaderCode = "precision mediump float;\n" +
                "uniform vec4 color0;\n" +
                "uniform vec4 color1;\n" +
                "varying float vAO;\n" +
                "void main() {\n" +
                "  gl_FragColor = mix(color0, color1, vAO);\n" +
                "}";
    }

    @Override
    protected void fillUniformsAttributes() {
        rm_Vertex = getAttrib("rm_Vertex");
        rm_AO = getAttrib("rm_AO");
        view_proj_matrix = getUniform("view_proj_matrix");
        color0 = getUniform("color0");
        color1 = getUniform("color1");
    }

    public int getRm_Vertex() {
        return rm_Vertex;
    }

    public int getRM_AO() {
        return rm_AO;
    }

    public int getView_proj_matrix() {
        return view_proj_matrix;
    }

    public int getColor0() {
        return color0;
    }

    public int getColor1() {
        return color1;
    }

    /**
     * The vignette mesh holds position, normal, UV and AO per vertex: 9 floats (36 bytes, AO at
     * 32), or with halfFloats 9 half floats (18 bytes, AO at 16). Only position and AO are read.
     */
    public void drawVignette(RendererWithExposedMethods renderer, FullModel model, boolean halfFloats) {
        model.bindBuffers();
        GLES20.glEnableVertexAttribArray(rm_Vertex);
        GLES20.glEnableVertexAttribArray(rm_AO);
        if (halfFloats) {
            GLES20.glVertexAttribPointer(rm_Vertex, 3, GLES30.GL_HALF_FLOAT, false, 18, 0);
            GLES20.glVertexAttribPointer(rm_AO, 1, GLES30.GL_HALF_FLOAT, false, 18, 16);
        } else {
            GLES20.glVertexAttribPointer(rm_Vertex, 3, GLES20.GL_FLOAT, false, 36, 0);
            GLES20.glVertexAttribPointer(rm_AO, 1, GLES20.GL_FLOAT, false, 36, 32);
        }
        GLES20.glUniformMatrix4fv(view_proj_matrix, 1, false, renderer.getOrthoMatrix(), 0);
        GLES20.glDrawElements(GLES20.GL_TRIANGLES, model.getNumTriangles() * 3, GLES20.GL_UNSIGNED_SHORT, 0);
        checkGlError("glDrawElements " + getClass().getSimpleName());
    }
}
