/*
 * Draws a FullModel stored with half-float vertices through the DiffuseShader program: it binds
 * the model's buffers, points position and texture-coordinate attributes into them, uploads the
 * renderer's MVP matrix and draws getNumTriangles() × 3 indices as 16-bit values, which caps a
 * model at 65536 addressable vertices.
 */
package org.nortavo.livewallpapertulips.common.stonehenge.shaders;

import android.opengl.GLES30;

import org.nortavo.livewallpapertulips.common.FullModel;
import org.nortavo.livewallpapertulips.common.RendererWithExposedMethods;
import org.nortavo.livewallpapertulips.common.ShaderPreprocessing;
import org.nortavo.livewallpapertulips.common.shaders.DiffuseShader;

public class DiffuseShaderFp16 extends DiffuseShader {

    public DiffuseShaderFp16(final ShaderPreprocessing[] vertex, final ShaderPreprocessing[] fragment) {
        super(vertex, fragment);
    }

    @Override
    public void drawModel(RendererWithExposedMethods renderer, FullModel fullModel, float x, float y, float z, float rx, float ry, float rz, float sx, float sy, float sz) {
        fullModel.bindBuffers();

        // Enable a handle to the triangle vertices
        GLES30.glEnableVertexAttribArray(getRm_Vertex());
        GLES30.glEnableVertexAttribArray(getRm_TexCoord0());

        // Prepare the triangle coordinate data
        GLES30.glVertexAttribPointer(getRm_Vertex(), 3, GLES30.GL_HALF_FLOAT, false, 12, 0);
        // Each 12-byte vertex holds three half-float position values at offset 0 and two
        // half-float texture coordinates at offset 6; bytes 10 and 11 are not read.
        GLES30.glVertexAttribPointer(getRm_TexCoord0(), 2,  GLES30.GL_HALF_FLOAT, false, 12, 6);

        renderer.calculateMVPMatrix(x, y, z, rx, ry, rz, sx, sy, sz);
        // Apply a ModelView Projection transformation
        GLES30.glUniformMatrix4fv(getView_proj_matrix(), 1, false,
                renderer.getMVPMatrix(), 0);

        // Draw the triangle
        GLES30.glDrawElements(GLES30.GL_TRIANGLES, fullModel.getNumTriangles()
                * 3,
                GLES30.GL_UNSIGNED_SHORT, 0);

        checkGlError("glDrawElements");
    }
}
