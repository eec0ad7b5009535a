package org.nortavo.livewallpapertulips.common;

import android.opengl.GLES20;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import org.nortavo.livewallpapertulips.common.shaders.FastBlurShader;

/**
 * Offscreen target and blur for a whole scene. The scene is drawn into the first texture; blur
 * then runs the three-tap box blur horizontally and vertically, ping-ponging between the two
 * textures, and the result is back in the first one. Repeated box blurs converge on a Gaussian:
 * three passes per axis are within a few percent of one. Call createGlData on the GL thread
 * first.
 */
public class GaussianBlurRenderPass {

    protected static final int FLOAT_SIZE_BYTES = 4;
    /**
     * Each vertex is five floats (X, Y, Z, U, V), giving a 20-byte stride. Both offsets are buffer
     * positions in floats, not bytes.
     */
    protected static final int TRIANGLE_VERTICES_DATA_STRIDE_BYTES = 5 * FLOAT_SIZE_BYTES;
    protected static final int TRIANGLE_VERTICES_DATA_POS_OFFSET = 0;
    protected static final int TRIANGLE_VERTICES_DATA_UV_OFFSET = 3;
    private static final String TEXTURE_NAME = "gaussian_blur_offscreen";
    private static final String TEXTURE_NAME_SECOND = "gaussian_blur_offscreen_second";

    private final RendererWithExposedMethods m_renderer;
    private final GLLoader m_glLoader;
    private final int m_width;
    private final int m_height;
    private final float m_texelWidth;
    private final float m_texelHeight;
    private final float[] m_quadTriangles = {
            // X, Y, Z, U, V
            -1.0f, -1.0f, -5.0f, 0.f, 0.f,
            1.0f, -1.0f, -5.0f, 1f, 0.f,
            -1.0f, 1.0f, -5.0f, 0.f, 1.f,
            1.0f, 1.0f, -5.0f, 1f, 1.f,
    };
    private FastBlurShader m_blurShader;
    private FloatBuffer m_quad;
    private int m_textureOffscreenID;
    private int m_textureSecondID;
    private FrameBufferObject m_fboOffscreen;
    private FrameBufferObject m_fboSecond;

    public GaussianBlurRenderPass(RendererWithExposedMethods renderer, int width, int height, GLLoader glLoader) {
        m_renderer = renderer;
        m_width = width;
        m_height = height;
        m_glLoader = glLoader;
        // One texel in UV units: a width of 320 gives 0.003125.
        m_texelWidth = 1.0f / m_width;
        m_texelHeight = 1.0f / m_height;
    }

    /**
     * The height follows the aspect ratio (width / height of the screen), so the blurred image is
     * not stretched: a width of 320 at 0.5 gives 640.
     */
    public GaussianBlurRenderPass(RendererWithExposedMethods renderer, int width, float aspectRatio, GLLoader glLoader) {
        this(renderer, width, Math.max(1, Math.round(width / aspectRatio)), glLoader);
    }

    public void createGlData() {
        m_blurShader = new FastBlurShader();

        m_textureOffscreenID = m_glLoader.createNPOTTexture(TEXTURE_NAME, m_width, m_height, false);
        m_fboOffscreen = createFBO(m_textureOffscreenID);
        m_textureSecondID = m_glLoader.createNPOTTexture(TEXTURE_NAME_SECOND, m_width, m_height, false);
        m_fboSecond = createFBO(m_textureSecondID);

        m_quad = ByteBuffer.allocateDirect(m_quadTriangles.length * FLOAT_SIZE_BYTES)
                .order(ByteOrder.nativeOrder())
                .asFloatBuffer();
        ((Buffer) m_quad.put(m_quadTriangles)).position(0);
    }

    private FrameBufferObject createFBO(int textureID) {
        FrameBufferObject fbo = new FrameBufferObject();
        fbo.setTextureHandle(textureID);
        fbo.setWidth(m_width);
        fbo.setHeight(m_height);
        fbo.createGLData();
        return fbo;
    }

    /**
     * Deletes the framebuffers, their depth buffers and the textures; the textures are also
     * dropped from the loader's cache, so a new pass of another size creates new ones.
     */
    public void freeGlData() {
        for (FrameBufferObject fbo : new FrameBufferObject[]{m_fboOffscreen, m_fboSecond}) {
            if (fbo != null) {
                fbo.freeGLData();
            }
        }
        m_fboOffscreen = null;
        m_fboSecond = null;
        m_glLoader.unloadTexture(m_textureOffscreenID, TEXTURE_NAME);
        m_glLoader.unloadTexture(m_textureSecondID, TEXTURE_NAME_SECOND);
    }

    /**
     * Switches from the default framebuffer, whose depth is not needed any more, to the
     * offscreen target.
     */
    public void activateOffscreenFBO() {
        m_renderer.invalidateDepthDefault();
        switchToOffscreenFBO();
    }

    /**
     * Binds the offscreen target with its viewport, whatever framebuffer was bound.
     */
    public void switchToOffscreenFBO() {
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, m_fboOffscreen.getFramebufferHandle());
        GLES20.glViewport(0, 0, m_width, m_height);
    }

    /**
     * The blurred image, once blur has run.
     */
    public int getTextureID() {
        return m_textureOffscreenID;
    }

    /**
     * Blurs the offscreen texture in place. bloomFactor scales the brightness once (1 keeps it);
     * the size sets the number of passes per axis. Sampling uses texture unit 0.
     */
    public void blur(float bloomFactor, BlurSize size) {
        m_renderer.unbindBuffers();
        m_blurShader.use();
        GLES20.glDisable(GLES20.GL_BLEND);
        for (int i = 0; i < size.getPasses(); i++) {
            GLES20.glUniform1f(m_blurShader.getBloomFactor(), i == 0 ? bloomFactor : 1f);
            pass(m_fboSecond, m_textureOffscreenID, m_texelWidth, 0f);
            GLES20.glUniform1f(m_blurShader.getBloomFactor(), 1f);
            pass(m_fboOffscreen, m_textureSecondID, 0f, m_texelHeight);
        }
    }

    /**
     * One three-tap pass from a texture into the other target. The depth of the target left
     * behind is not needed.
     */
    private void pass(FrameBufferObject target, int sourceTextureID, float texelOffsetX, float texelOffsetY) {
        m_renderer.invalidateDepthAttachment();
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, target.getFramebufferHandle());
        GLES20.glViewport(0, 0, m_width, m_height);
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);
        GLES20.glUniform2f(m_blurShader.getTexelOffset(), texelOffsetX, texelOffsetY);
        m_renderer.setTexture2D(0, sourceTextureID, m_blurShader.getsTexture());

        ((Buffer) m_quad).position(TRIANGLE_VERTICES_DATA_POS_OFFSET);
        GLES20.glVertexAttribPointer(m_blurShader.getA_position(), 3, GLES20.GL_FLOAT, false,
                TRIANGLE_VERTICES_DATA_STRIDE_BYTES, m_quad);
        GLES20.glEnableVertexAttribArray(m_blurShader.getA_position());
        ((Buffer) m_quad).position(TRIANGLE_VERTICES_DATA_UV_OFFSET);
        GLES20.glVertexAttribPointer(m_blurShader.getA_texCoord(), 2, GLES20.GL_FLOAT, false,
                TRIANGLE_VERTICES_DATA_STRIDE_BYTES, m_quad);
        GLES20.glEnableVertexAttribArray(m_blurShader.getA_texCoord());
        GLES20.glUniformMatrix4fv(m_blurShader.getuMVPMatrix(), 1, false, m_renderer.getOrthoMatrix(), 0);
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
        m_renderer.checkGlError("GaussianBlurRenderPass");
    }

    /**
     * Passes of the box blur per axis: KERNEL_3 is the cheaper one, for limited FPS.
     */
    public enum BlurSize {
        KERNEL_3(3),
        KERNEL_4(4);

        private final int passes;

        BlurSize(int passes) {
            this.passes = passes;
        }

        public int getPasses() {
            return passes;
        }
    }
}
