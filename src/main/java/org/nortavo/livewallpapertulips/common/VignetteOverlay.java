package org.nortavo.livewallpapertulips.common;

import android.opengl.GLES20;

import java.nio.ByteBuffer;
import java.nio.FloatBuffer;

import org.nortavo.livewallpapertulips.common.shaders.DiffuseOneChannelShader;

/**
 * Full-screen vignette, multiplied onto the scene: with GL_DST_COLOR, GL_SRC_COLOR blending the
 * result is 2 * texel * scene, so the texture's 0.5 in the middle leaves the scene as it is and
 * the lower values towards the corners darken it.
 */
public class VignetteOverlay extends Overlay {

    private static final int TEXTURE_SIZE = 128;
    /**
     * Distance from the centre (1 at the corners) where the darkening starts, and the value the
     * corners reach.
     */
    private static final float FALLOFF_START = 0.4f;
    private static final float CORNER_VALUE = 0.2f;

    private final FloatBuffer quad = createQuadBuffer();
    private int textureId;

    public VignetteOverlay(RendererWithExposedMethods renderer) {
        super(renderer);
        fillQuad(quad, -1f, -1f, 1f, 1f);
    }

    /**
     * Creates the single-channel vignette texture; on the GL thread, once per GL context.
     */
    public void initialize() {
        ByteBuffer pixels = ByteBuffer.allocateDirect(TEXTURE_SIZE * TEXTURE_SIZE);
        for (int y = 0; y < TEXTURE_SIZE; y++) {
            for (int x = 0; x < TEXTURE_SIZE; x++) {
                float dx = (x + 0.5f) / TEXTURE_SIZE * 2f - 1f;
                float dy = (y + 0.5f) / TEXTURE_SIZE * 2f - 1f;
                float distance = (float) Math.sqrt((dx * dx + dy * dy) / 2f);
                float value = 0.5f - (0.5f - CORNER_VALUE) * MathUtils.smoothstep(FALLOFF_START, 1f, distance);
                pixels.put((byte) Math.round(value * 255f));
            }
        }
        pixels.position(0);

        textureId = Overlay.createTexture();
        GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_LUMINANCE, TEXTURE_SIZE, TEXTURE_SIZE, 0,
                GLES20.GL_LUMINANCE, GLES20.GL_UNSIGNED_BYTE, pixels);
        renderer.checkGlError("VignetteOverlay.initialize");
    }

    /**
     * Leaves depth test off and blending on; the caller restores them.
     */
    public void drawOverlay(DiffuseOneChannelShader shader) {
        GLES20.glDisable(GLES20.GL_DEPTH_TEST);
        GLES20.glEnable(GLES20.GL_BLEND);
        GLES20.glBlendFunc(GLES20.GL_DST_COLOR, GLES20.GL_SRC_COLOR);
        shader.use();
        renderer.setTexture2D(0, textureId, shader.getSTexture());
        drawQuad(shader, quad);
    }
}
