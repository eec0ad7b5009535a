package org.nortavo.livewallpapertulips.common;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.opengl.GLES20;
import android.opengl.GLUtils;

import java.text.DateFormat;
import java.util.Date;

/**
 * A GL texture showing the current time over the date, white on transparent, drawn with the
 * default locale's formats. The text is redrawn only when the minute changes.
 */
public class DateTimeTexture {

    private static final long MINUTE_MILLIS = 60000;

    private Bitmap bitmap;
    private Canvas canvas;
    private final Paint paintTime = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint paintDate = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int textureId;
    /**
     * The minute shown, or -1 until the first update.
     */
    private long shownMinute = -1;

    /**
     * Creates the texture of width by height pixels; on the GL thread.
     */
    public void initialize(int width, int height) {
        bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        canvas = new Canvas(bitmap);
        // The time takes the upper half of the texture and the date the line below it.
        paintTime.setColor(Color.WHITE);
        paintTime.setTextAlign(Paint.Align.CENTER);
        paintTime.setTextSize(height * 0.45f);
        paintTime.setShadowLayer(4, 0, 2, Color.argb(160, 0, 0, 0));
        paintDate.setColor(Color.WHITE);
        paintDate.setTextAlign(Paint.Align.CENTER);
        paintDate.setTextSize(height * 0.16f);
        paintDate.setShadowLayer(3, 0, 1, Color.argb(160, 0, 0, 0));

        textureId = Overlay.createTexture();
        shownMinute = -1;
        update();
    }

    /**
     * Redraws and uploads the text when the minute has changed since the last upload; on the GL
     * thread.
     */
    public void update() {
        long now = System.currentTimeMillis();
        long minute = now / MINUTE_MILLIS;
        if (minute == shownMinute) {
            return;
        }
        shownMinute = minute;
        Date date = new Date(now);
        canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
        float centerX = bitmap.getWidth() / 2f;
        canvas.drawText(DateFormat.getTimeInstance(DateFormat.SHORT).format(date), centerX,
                bitmap.getHeight() * 0.55f, paintTime);
        canvas.drawText(DateFormat.getDateInstance(DateFormat.FULL).format(date), centerX,
                bitmap.getHeight() * 0.82f, paintDate);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureId);
        GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, bitmap, 0);
    }

    public int getTextureId() {
        return textureId;
    }
}
