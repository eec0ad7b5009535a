/*
 * Supplies GLSL for a textured shader whose alpha falls off with each vertex's distance from the
 * model origin, and draws half-float meshes with it. fillCode sets both shader sources, and
 * drawModel binds a FullModel's buffers, wires the attributes, uploads the MVP matrix and issues
 * one indexed draw.
 */
package org.nortavo.livewallpapertulips.common.stonehenge.shaders;

import android.opengl.GLES20;
import android.opengl.GLES30;

import org.nortavo.livewallpapertulips.common.FullModel;
import org.nortavo.livewallpapertulips.common.RendererWithExposedMethods;
import org.nortavo.livewallpapertulips.common.ShaderPreprocessing;
import org.nortavo.livewallpapertulips.common.shaders.DiffuseShader;

public class FadeShader extends DiffuseShader {

    public FadeShader() {
        super();
    }


    public FadeShader(final ShaderPreprocessing[] vertex, final ShaderPreprocessing[] fragment) {
        super(vertex, fragment);
    }

    @Override
    protected void fillCode() {
        // vFade stays 1 up to 0.8 × 5445 = 4356 model units from the origin and reaches 0 at 5445;
        // at 4900 the ratio is about 0.9, smoothstep gives 0.5 and so does vFade. The length
        // includes w, which is 1 for a three-component attribute.
        vertexShaderCode = "uniform mat4 view_proj_matrix;\n" +
                "attribute vec4 rm_Vertex;\n" +
                "varying float vFade;\n" +
                "attribute vec2 rm_TexCoord0;\n" +
                "varying vec2 vTextureCoord;\n" +
                "/*UNIFORMS*/\n" +
                "void main() {\n" +
                "  gl_Position = view_proj_matrix * rm_Vertex;\n" +
                "  vTextureCoord = rm_TexCoord0;\n" +
                "  vFade = 1.0 - smoothstep(0.8, 1.0, length(rm_Vertex) / 5445.0);\n" +
                "  /*POST_VERTEX*/;\n" +
                "}";

        // The sampled alpha is replaced by vFade, so the renderer's blending fades the mesh out
        // toward its edge.
        fragmentShaderCode = "precision mediump float;\n" +
                "varying vec2 vTextureCoord;\n" +
                "varying float vFade;\n" +
                "uniform sampler2D sTexture;\n" +
                "/*UNIFORMS*/\n" +
                "void main() {\n" +
                "  gl_FragColor = texture2D(sTexture, vTextureCoord);\n" +
                "  gl_FragColor.a = vFade;\n" +
                "  /*POST_FRAGMENT*/;\n" +
                "}";

    }

    @Override
    public void drawModel(RendererWithExposedMethods renderer, FullModel fullModel, float x, float y, float z, float rx, float ry, float rz, float sx, float sy, float sz) {
        fullModel.bindBuffers();

        // Enable a handle to the triangle vertices
        GLES20.glEnableVertexAttribArray(getRm_Vertex());
        GLES20.glEnableVertexAttribArray(getRm_TexCoord0());

        // Prepare the triangle coordinate data
        GLES20.glVertexAttribPointer(getRm_Vertex(), 3, GLES30.GL_HALF_FLOAT, false, 12, 0);
        // Same 12-byte layout as DiffuseShaderFp16, with the last two bytes unread; GL_HALF_FLOAT
        // is an ES 3.0 constant, so these GLES20 calls need an ES 3.0 context.
        GLES20.glVertexAttribPointer(getRm_TexCoord0(), 2,  GLES30.GL_HALF_FLOAT, false, 12, 6);

        renderer.calculateMVPMatrix(x, y, z, rx, ry, rz, sx, sy, sz);
        // Apply a ModelView Projection transformation
        GLES20.glUniformMatrix4fv(getView_proj_matrix(), 1, false,
                renderer.getMVPMatrix(), 0);

        // Draw the triangle
        GLES20.glDrawElements(GLES20.GL_TRIANGLES, fullModel.getNumTriangles()
                        * 3,
                GLES20.GL_UNSIGNED_SHORT, 0);
        checkGlError("glDrawElements");
    }
}
