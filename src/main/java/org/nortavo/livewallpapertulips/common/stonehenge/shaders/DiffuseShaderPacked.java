/*
 * Draws a FullModel with 8-byte packed vertices through the DiffuseShader program, in the same
 * bind, attribute setup, MVP upload and indexed-draw order as the other stonehenge shaders.
 */
package org.nortavo.livewallpapertulips.common.stonehenge.shaders;

import android.opengl.GLES30;

import org.nortavo.livewallpapertulips.common.FullModel;
import org.nortavo.livewallpapertulips.common.RendererWithExposedMethods;
import org.nortavo.livewallpapertulips.common.ShaderPreprocessing;
import org.nortavo.livewallpapertulips.common.shaders.DiffuseShader;

public class DiffuseShaderPacked extends DiffuseShader {

    public DiffuseShaderPacked(final ShaderPreprocessing[] vertex, final ShaderPreprocessing[] fragment) {
        super(vertex, fragment);
    }

    @Override
    public void drawModel(RendererWithExposedMethods renderer, FullModel fullModel, float x, float y, float z, float rx, float ry, float rz, float sx, float sy, float sz) {
        fullModel.bindBuffers();

        // Positions packed as 2_10_10_10, texture coordinates as half floats
        GLES30.glEnableVertexAttribArray(getRm_Vertex());
        GLES30.glEnableVertexAttribArray(getRm_TexCoord0());
        // Positions are read unnormalized, so x, y and z are 10-bit signed integers from -512 to
        // 511 and w a 2-bit one; at the renderer's 12.121212 scale, 511 becomes about 6194 units.
        // Texture coordinates follow as two half floats at offset 4.
        GLES30.glVertexAttribPointer(getRm_Vertex(), 4, GLES30.GL_INT_2_10_10_10_REV, false, 8, 0);
        GLES30.glVertexAttribPointer(getRm_TexCoord0(), 2,  GLES30.GL_HALF_FLOAT, false, 8, 4);

        renderer.calculateMVPMatrix(x, y, z, rx, ry, rz, sx, sy, sz);
        GLES30.glUniformMatrix4fv(getView_proj_matrix(), 1, false,
                renderer.getMVPMatrix(), 0);
        GLES30.glDrawElements(GLES30.GL_TRIANGLES, fullModel.getNumTriangles()
                    * 3,
                    GLES30.GL_UNSIGNED_SHORT, 0);
        checkGlError("glDrawElements");
    }
}
