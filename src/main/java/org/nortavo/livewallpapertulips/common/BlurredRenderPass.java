/*
 * Blurs a same-size image by ping-ponging between two offscreen textures, each attached to its own
 * framebuffer. Call createGLData on the GL thread, then activateOffscreenFBO and draw the scene
 * into the first texture. Then call blur and read the result from getTextureID. Each shader pass
 * draws a full-screen quad that samples one texture into the other's framebuffer, stepping by a
 * texel offset that picks the direction.
 */
package org.nortavo.livewallpapertulips.common;

import android.opengl.GLES20;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import org.nortavo.livewallpapertulips.common.shaders.FastBlurShader;

public class BlurredRenderPass {
    /**
     * One third. The first three passes multiply it into the caller's bloomFactor; the extra
     * passes use it alone.
     */
    protected static final float COLOR_WEIGHT = 0.333333f;
    protected static final int FLOAT_SIZE_BYTES = 4;
    /**
     * Each vertex is 5 floats (x, y, z, u, v), so 20 bytes.
     */
    protected static final int TRIANGLE_VERTICES_DATA_STRIDE_BYTES = 5 * FLOAT_SIZE_BYTES;
    protected static final int TRIANGLE_VERTICES_DATA_POS_OFFSET = 0;
    /**
     * Counted in floats, not bytes: it is used as a buffer position in drawBloom.
     */
    protected static final int TRIANGLE_VERTICES_DATA_UV_OFFSET = 3;
    private final RendererWithExposedMethods m_renderer;
    private final GLLoader m_glLoader;
    private final int m_width;
    private final int m_height;
    /**
     * The size of one texel in texture coordinates. Example: width 512 gives 1/512 ≈ 0.00195. A
     * zero size makes it infinite.
     */
    private final float m_texelOffsetWidth;
    private final float m_texelOffsetHeight;
    /**
     * Four vertices of a full-screen quad in triangle-strip order: bottom-left, bottom-right,
     * top-left, top-right.
     */
    private final float[] m_quadTriangles = {
            // X, Y, Z, U, V
            -1.0f, -1.0f, -5.0f, 0.f, 0.f,
            1.0f, -1.0f, -5.0f, 1f, 0.f,
            -1.0f, 1.0f, -5.0f, 0.f, 1.f,
            1.0f, 1.0f, -5.0f, 1f, 1.f,
    };
    @SuppressWarnings("FieldCanBeLocal")
    private FastBlurShader m_blurShader;
    private FloatBuffer m_triangleVerticesVignette;
    private int m_textureOffscreenID;
    private int m_textureOffscreenVertID;
    private FrameBufferObject m_fboOffscreen;
    private FrameBufferObject m_fboOffscreenVert;

    public BlurredRenderPass(RendererWithExposedMethods renderer, int m_width, int m_height, GLLoader glLoader) {
        this.m_renderer = renderer;
        this.m_width = m_width;
        this.m_height = m_height;
        this.m_glLoader = glLoader;
        this.m_texelOffsetWidth = 1.0f / this.m_width;
        this.m_texelOffsetHeight = 1.0f / this.m_height;
    }

    /**
     * Needs a current GL context. Both textures get the constructor's size, and each is bound to
     * its own FrameBufferObject before that object creates its GL data. The vertex data goes into
     * a direct, native-ordered buffer, which glVertexAttribPointer requires.
     */
    public void createGLData() {
        m_blurShader = new FastBlurShader();

        m_textureOffscreenID = m_glLoader.createNPOTTexture("blur_offscreen", m_width, m_height, false);
        // Create FBO
        m_fboOffscreen = new FrameBufferObject();
        m_fboOffscreen.setTextureHandle(m_textureOffscreenID);
        m_fboOffscreen.setWidth(m_width);
        m_fboOffscreen.setHeight(m_height);
        m_fboOffscreen.createGLData();

        m_textureOffscreenVertID = m_glLoader.createNPOTTexture("blur_offscreen_vert", m_width, m_height, false);
        // Create FBO
        m_fboOffscreenVert = new FrameBufferObject();
        m_fboOffscreenVert.setTextureHandle(m_textureOffscreenVertID);
        m_fboOffscreenVert.setWidth(m_width);
        m_fboOffscreenVert.setHeight(m_height);
        m_fboOffscreenVert.createGLData();

        // triangle vertices
        m_triangleVerticesVignette = ByteBuffer.allocateDirect(
                m_quadTriangles.length * FLOAT_SIZE_BYTES)
                .order(ByteOrder.nativeOrder())
                .asFloatBuffer();
        ((Buffer) m_triangleVerticesVignette.put(m_quadTriangles)).position(0);
    }

    /**
     * Binds the framebuffer of m_textureOffscreenID, the texture blur reads first.
     */
    public void activateOffscreenFBO() {
        m_renderer.invalidateDepthDefault();
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, m_fboOffscreen.getFramebufferHandle());
        GLES20.glViewport(0, 0, m_width, m_height);
    }

    /**
     * Returns the vertical-pass texture because every blur call ends by drawing into
     * m_fboOffscreenVert.
     */
    public int getTextureID() {
        return m_textureOffscreenVertID;
    }

    public void blur(float bloomFactor, BlurQuality quality, float sampleScaleFactor) {
        // LOW, MEDIUM and HIGH add 0, 1 and 2 extra pass pairs, giving 3, 5 or 7 draws.
        blur(bloomFactor, quality.getValue(), sampleScaleFactor);
    }

    public void blur(float bloomFactor, int passes, float sampleScaleFactor) {
        // Leaves m_fboOffscreenVert bound on return, so the caller must rebind its own target. A
        // passes value of 0 or below skips the loop.
        m_renderer.unbindBuffers();
        m_blurShader.use();
        GLES20.glUniform1i(m_blurShader.getsTexture(), 0);
        GLES20.glUniform1f(m_blurShader.getBloomFactor(), bloomFactor * COLOR_WEIGHT);
        // render offscreen (h)
        m_renderer.invalidateDepthAttachment(); // optimization
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, m_fboOffscreenVert.getFramebufferHandle());
        GLES20.glViewport(0, 0, m_width, m_height);
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);
        GLES20.glUniform2f(m_blurShader.getTexelOffset(), m_texelOffsetWidth, 0.0f);
        // Horizontal pass: reads the scene texture and writes the vertical-pass texture.
        m_renderer.setTexture2D(0, m_textureOffscreenID, m_blurShader.getsTexture());
        drawBloom();
        // render offscreen (v)
        m_renderer.invalidateDepthAttachment();// optimization
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, m_fboOffscreen.getFramebufferHandle());
        GLES20.glViewport(0, 0, m_width, m_height);
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);
        GLES20.glUniform2f(m_blurShader.getTexelOffset(), 0.0f, m_texelOffsetHeight);
        // Vertical pass: reads that result back into the scene texture.
        m_renderer.setTexture2D(0, m_textureOffscreenVertID, m_blurShader.getsTexture());
        drawBloom();
        // sample
        m_renderer.invalidateDepthAttachment();// optimization
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, m_fboOffscreenVert.getFramebufferHandle());
        GLES20.glViewport(0, 0, m_width, m_height);
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);
        // Half a texel on both axes, sampling diagonally between texel centers.
        GLES20.glUniform2f(m_blurShader.getTexelOffset(), m_texelOffsetWidth / 2.0f, m_texelOffsetHeight / 2.0f);
        m_renderer.setTexture2D(0, m_textureOffscreenID, m_blurShader.getsTexture());
        drawBloom();
        // optional additional processing
        GLES20.glUniform1f(m_blurShader.getBloomFactor(), COLOR_WEIGHT);
        for (int i = 0; i < passes; i++) {
            // render offscreen (v)
            m_renderer.invalidateDepthAttachment(); // optimization
            GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, m_fboOffscreen.getFramebufferHandle());
            GLES20.glViewport(0, 0, m_width, m_height);
            GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);
            // sampleScaleFactor widens the step. Example: factor 2 at height 512 steps 2/512 per
            // sample.
            GLES20.glUniform2f(m_blurShader.getTexelOffset(), 0.0f, m_texelOffsetHeight * sampleScaleFactor);
            m_renderer.setTexture2D(0, m_textureOffscreenVertID, m_blurShader.getsTexture());
            drawBloom();
            // render offscreen (h)
            m_renderer.invalidateDepthAttachment();// optimization
            GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, m_fboOffscreenVert.getFramebufferHandle());
            GLES20.glViewport(0, 0, m_width, m_height);
            GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);
            GLES20.glUniform2f(m_blurShader.getTexelOffset(), m_texelOffsetWidth * sampleScaleFactor, 0.0f);
            m_renderer.setTexture2D(0, m_textureOffscreenID, m_blurShader.getsTexture());
            drawBloom();
        }
    }

    private void drawBloom() {
        ((Buffer) m_triangleVerticesVignette).position(TRIANGLE_VERTICES_DATA_POS_OFFSET);
        GLES20.glVertexAttribPointer(m_blurShader.getA_position(), 3, GLES20.GL_FLOAT, false,
                TRIANGLE_VERTICES_DATA_STRIDE_BYTES, m_triangleVerticesVignette);
        ((Buffer) m_triangleVerticesVignette).position(TRIANGLE_VERTICES_DATA_UV_OFFSET);
        GLES20.glEnableVertexAttribArray(m_blurShader.getA_position());
        GLES20.glVertexAttribPointer(m_blurShader.getA_texCoord(), 2, GLES20.GL_FLOAT, false,
                TRIANGLE_VERTICES_DATA_STRIDE_BYTES, m_triangleVerticesVignette);
        GLES20.glEnableVertexAttribArray(m_blurShader.getA_texCoord());
        GLES20.glUniformMatrix4fv(m_blurShader.getuMVPMatrix(), 1, false, m_renderer.getOrthoMatrix(), 0);
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
        m_renderer.checkGlError("glDrawArrays");
    }

    /**
     * The value is the number of extra vertical-plus-horizontal pass pairs blur runs.
     */
    public enum BlurQuality {
        LOW(0),
        MEDIUM(1),
        HIGH(2);

        private final int value;

        BlurQuality(int val) {
            value = val;
        }

        public int getValue() {
            return value;
        }
    }
}
