package org.nortavo.livewallpapertulips.common;

import android.opengl.GLES20;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import org.nortavo.livewallpapertulips.common.shaders.IDiffuseShader;

/**
 * Something drawn over the scene in the renderer's orthographic space, where x and y run from -1
 * to 1 across the screen.
 */
public class Overlay {

    /**
     * Each vertex is x, y, z, u, v: 5 floats, 20 bytes.
     */
    protected static final int QUAD_STRIDE_BYTES = 5 * 4;
    /**
     * In floats, as a FloatBuffer position.
     */
    protected static final int QUAD_UV_OFFSET = 3;

    protected final RendererWithExposedMethods renderer;

    public Overlay(RendererWithExposedMethods renderer) {
        this.renderer = renderer;
    }

    /**
     * A new texture, bound, filtered linearly and clamped to its edges, for pixels drawn in code.
     */
    static int createTexture() {
        int[] textures = new int[1];
        GLES20.glGenTextures(1, textures, 0);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textures[0]);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
        return textures[0];
    }

    /**
     * A direct buffer for a quad of 4 vertices (bottom-left, bottom-right, top-left, top-right).
     */
    protected static FloatBuffer createQuadBuffer() {
        return ByteBuffer.allocateDirect(4 * QUAD_STRIDE_BYTES).order(ByteOrder.nativeOrder()).asFloatBuffer();
    }

    /**
     * Fills the quad from left, bottom, right, top at z = -5. The texture's first row is at the
     * top, so v is 1 at the bottom edge.
     */
    protected static void fillQuad(FloatBuffer quad, float left, float bottom, float right, float top) {
        quad.position(0);
        quad.put(new float[]{
                left, bottom, -5.0f, 0, 1,
                right, bottom, -5.0f, 1, 1,
                left, top, -5.0f, 0, 0,
                right, top, -5.0f, 1, 0
        });
        quad.position(0);
    }

    /**
     * Draws the quad with the shader and texture in use, from client-side arrays, so no buffer
     * may be bound.
     */
    protected void drawQuad(IDiffuseShader shader, FloatBuffer quad) {
        renderer.unbindBuffers();
        quad.position(0);
        GLES20.glVertexAttribPointer(shader.getRm_Vertex(), 3, GLES20.GL_FLOAT, false, QUAD_STRIDE_BYTES, quad);
        GLES20.glEnableVertexAttribArray(shader.getRm_Vertex());
        quad.position(QUAD_UV_OFFSET);
        GLES20.glVertexAttribPointer(shader.getRm_TexCoord0(), 2, GLES20.GL_FLOAT, false, QUAD_STRIDE_BYTES, quad);
        GLES20.glEnableVertexAttribArray(shader.getRm_TexCoord0());
        quad.position(0);
        GLES20.glUniformMatrix4fv(shader.getView_proj_matrix(), 1, false, renderer.getOrthoMatrix(), 0);
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
        renderer.checkGlError("drawQuad " + getClass().getSimpleName());
    }
}
