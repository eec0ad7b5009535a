package org.nortavo.livewallpapertulips.common;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.opengl.GLES20;
import android.opengl.GLUtils;

import java.nio.FloatBuffer;

import org.nortavo.livewallpapertulips.common.shaders.DiffuseShader;

/**
 * The settings icon shown in the wallpaper preview. It covers the square that
 * BaseWallpaperService2 hit-tests: half-size 0.045 * height * 1.05 pixels, centred at half the
 * width and a quarter of the height from the top.
 */
public class SettingsOverlay extends Overlay {

    private static final float ICON_HALF_SIZE = 0.045f * 1.05f;
    private static final int ICON_TEXTURE_SIZE = 64;
    private static final int ICON_COLOR = 0xE6F2F2F2;

    private final BaseRenderer baseRenderer;
    private final FloatBuffer quad = createQuadBuffer();
    private int textureId;
    /**
     * The screen size the quad was filled for.
     */
    private int quadWidth, quadHeight;

    /**
     * The renderer's screen size places the icon, as it does for the hit test.
     */
    public SettingsOverlay(BaseRenderer renderer) {
        super(renderer);
        baseRenderer = renderer;
    }

    /**
     * Creates the icon texture; on the GL thread, once per GL context. The icon is a plain
     * filled disc.
     */
    public void initialize() {
        Bitmap bitmap = Bitmap.createBitmap(ICON_TEXTURE_SIZE, ICON_TEXTURE_SIZE, Bitmap.Config.ARGB_8888);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(ICON_COLOR);
        float radius = ICON_TEXTURE_SIZE / 2f;
        new Canvas(bitmap).drawCircle(radius, radius, radius - 1, paint);

        textureId = Overlay.createTexture();
        GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, bitmap, 0);
        bitmap.recycle();
        renderer.checkGlError("SettingsOverlay.initialize");
    }

    /**
     * Draws the icon over the scene, blended and without depth test, with a shader that has no
     * colour-mode preprocessing.
     */
    public void drawOverlay(DiffuseShader shader) {
        int width = baseRenderer.getScreenWidth();
        int height = baseRenderer.getScreenHeight();
        if (width <= 0 || height <= 0) {
            return;
        }
        if (width != quadWidth || height != quadHeight) {
            // Pixels to the -1..1 ortho space, whose y runs upwards: a quarter of the height from
            // the top is y = 0.5.
            float halfSize = ICON_HALF_SIZE * height;
            float halfWidth = halfSize / (width / 2f);
            float halfHeight = halfSize / (height / 2f);
            fillQuad(quad, -halfWidth, 0.5f - halfHeight, halfWidth, 0.5f + halfHeight);
            quadWidth = width;
            quadHeight = height;
        }

        boolean depthTest = GLES20.glIsEnabled(GLES20.GL_DEPTH_TEST);
        GLES20.glDisable(GLES20.GL_DEPTH_TEST);
        GLES20.glEnable(GLES20.GL_BLEND);
        // The bitmap upload is premultiplied.
        GLES20.glBlendFunc(GLES20.GL_ONE, GLES20.GL_ONE_MINUS_SRC_ALPHA);
        shader.use();
        renderer.setTexture2D(0, textureId, shader.getSTexture());
        drawQuad(shader, quad);
        GLES20.glDisable(GLES20.GL_BLEND);
        if (depthTest) {
            GLES20.glEnable(GLES20.GL_DEPTH_TEST);
        }
    }
}
