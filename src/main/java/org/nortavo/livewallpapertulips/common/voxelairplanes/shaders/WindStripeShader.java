/*
 * Draws a flat, single-color square with no vertex buffers: the vertex shader picks one of four
 * fixed corners by gl_VertexID, and draw uploads the combined matrix and issues a four-vertex
 * strip.
 */
package org.nortavo.livewallpapertulips.common.voxelairplanes.shaders;

import android.opengl.GLES30;

import org.nortavo.livewallpapertulips.common.BaseShader;
import org.nortavo.livewallpapertulips.common.RendererWithExposedMethods;

public class WindStripeShader extends BaseShader {
    @Override
    protected void fillCode() {
        // Corners span -50..50 in x and y at z 0, so the square is 100 units wide before scaling;
        // the strip order forms two triangles covering it.
        vertexShaderCode = "" +
                "#version 300 es\n" +
                "precision highp float;\n" +
                "uniform mat4 view_proj_matrix;\n" +
                "\n" +
                "void main() {\n" +
                "    const vec3 vertices[4] = vec3[4](vec3(-50.0f, -50.0f, 0.0f),\n" +
                "                                      vec3( 50.0f, -50.0f, 0.0f),\n" +
                "                                      vec3(-50.0f,  50.0f, 0.0f),\n" +
                "                                      vec3( 50.0f,  50.0f, 0.0f));\n" +
                "    gl_Position = view_proj_matrix * vec4(vertices[gl_VertexID], 1.0f);\n" +
                "}";

        fragmentShaderCode = "" +
                "#version 300 es\n" +
                "precision mediump float;\n" +
                "uniform vec4 uColor;\n" +
                "out vec4 color;\n" +
                "\n" +
                "void main() {\n" +
                "    color = uColor;\n" +
                "}";
    }

    /**
     * draw never sets uColor, so the caller must supply it.
     */
    public int view_proj_matrix, uColor;

    @Override
    protected void fillUniformsAttributes() {
        view_proj_matrix = getUniform("view_proj_matrix");
        uColor = getUniform("uColor");
    }

    public void draw(RendererWithExposedMethods scene,
                     float transX, float transY, float transZ,
                     float rotX, float rotY, float rotZ,
                     float scaleX, float scaleY, float scaleZ) {
        // The matrix upload goes to the program in use, so this shader's program must be active
        // before draw.
        scene.calculateMVPMatrix(transX, transY, transZ, rotX, rotY, rotZ, scaleX, scaleY, scaleZ);
        GLES30.glUniformMatrix4fv(view_proj_matrix, 1, false, scene.getMVPMatrix(), 0);

        GLES30.glDrawArrays(GLES30.GL_TRIANGLE_STRIP, 0, 4);
        checkGlError("glDrawArrays");
    }
}
