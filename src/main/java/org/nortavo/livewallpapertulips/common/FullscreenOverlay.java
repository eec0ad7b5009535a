/*
 * Draws a textured rectangle as a four-vertex triangle strip from client-side arrays, using the
 * renderer's orthographic matrix and the given diffuse shader and texture.
 */
package org.nortavo.livewallpapertulips.common;

import android.opengl.GLES20;
import android.opengl.Matrix;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import org.nortavo.livewallpapertulips.common.shaders.IDiffuseShader;

public class FullscreenOverlay {

    /**
     * Each vertex has five floats, position x, y, z and then u, v, which makes 20 bytes. The UV
     * offset of 3 counts floats for the buffer position, not bytes.
     */
    protected static final int TRIANGLE_VERTICES_DATA_STRIDE_BYTES = 5 * 4;
    protected static final int TRIANGLE_VERTICES_DATA_POS_OFFSET = 0;
    protected static final int TRIANGLE_VERTICES_DATA_UV_OFFSET = 3;

    private final FloatBuffer bufferVertices;
    private final RendererWithExposedMethods renderer;

    protected final float[] viewMatrix = new float[16];

    public FullscreenOverlay(RendererWithExposedMethods renderer) {
        // 4 vertices times 5 floats times 4 bytes gives 80 bytes.
        bufferVertices = ByteBuffer
                        .allocateDirect(4 * 4 * 5)
                        .order(ByteOrder.nativeOrder())
                        .asFloatBuffer()
                        .put(new float[]{    -1.0f, -1.0f, -5.0f, 0.0f, 0.0f,
                                             1.0f, -1.0f, -5.0f, 1.0f, 0.0f,
                                            -1.0f,  1.0f, -5.0f, 0.0f, 1.0f,
                                             1.0f,  1.0f, -5.0f, 1.0f, 1.0f});
        bufferVertices.position(0);

        this.renderer = renderer;
    }

    public void draw(IDiffuseShader shaderProginfo, int textureId) {

        // Client-side attribute pointers only read from these arrays while no GL_ARRAY_BUFFER is
        // bound.
        renderer.unbindBuffers();

        shaderProginfo.use();
        renderer.setTexture2D(0, textureId, shaderProginfo.getSTexture());

        Matrix.setLookAtM(viewMatrix, 0, 0.0f, 0.0f, 0.0f, 0.0f, 0.0f, 10f, 0f, 1.0f, 0.0f);

        bufferVertices.position(TRIANGLE_VERTICES_DATA_POS_OFFSET);
        GLES20.glVertexAttribPointer(shaderProginfo.getRm_Vertex(), 3, GLES20.GL_FLOAT, false, TRIANGLE_VERTICES_DATA_STRIDE_BYTES, bufferVertices);
        // Position 3 makes the UV pointer start 12 bytes into each vertex.
        bufferVertices.position(TRIANGLE_VERTICES_DATA_UV_OFFSET);
        GLES20.glEnableVertexAttribArray(shaderProginfo.getRm_Vertex());
        GLES20.glVertexAttribPointer(shaderProginfo.getRm_TexCoord0(), 2, GLES20.GL_FLOAT, false, TRIANGLE_VERTICES_DATA_STRIDE_BYTES, bufferVertices);
        GLES20.glEnableVertexAttribArray(shaderProginfo.getRm_TexCoord0());

        GLES20.glUniformMatrix4fv(shaderProginfo.getView_proj_matrix(), 1, false, renderer.getOrthoMatrix(), 0);

        // The strip order bottom-left, bottom-right, top-left, top-right forms two triangles that
        // cover the rectangle.
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
        renderer.checkGlError("glDrawArrays FullscreenQuad");
    }
}
