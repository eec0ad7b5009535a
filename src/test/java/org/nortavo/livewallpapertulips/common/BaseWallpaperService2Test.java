/*
 * Runs BaseWallpaperService2 and WallpaperEngine2 through a minimal caller: service, engine,
 * surface view and a renderer that draws nothing. show makes a new service and engine, as preview
 * or not, and sizes the engine's renderer to 1080x1920. The test then sends touches and broadcasts
 * and reads the results from started activities, the swipe onTouchMove recorded and the renderer's
 * flags. mRenderer is read after onCreate, so onCreate must run first.
 */
package org.nortavo.livewallpapertulips.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.PowerManager;
import android.service.wallpaper.WallpaperService;
import android.view.MotionEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import javax.microedition.khronos.opengles.GL10;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowWallpaperEngine.class)
public class BaseWallpaperService2Test {

    /**
     * Drawing is empty, so only the renderer's size and flags matter to these tests.
     */
    public static class CallerRenderer extends BaseRenderer {
        public CallerRenderer(Context context, IWallpaper wallpaper) {
            super(context, wallpaper);
        }

        @Override
        protected void drawObjects() {
        }

        @Override
        public void onDrawFrame(GL10 gl) {
        }
    }

    /** Plays the calling app's part: its service, engine and surface view. */
    public static class CallerWallpaper extends BaseWallpaperService2<CallerRenderer> {
        /**
         * Holds the last xDiff onTouchMove received, read after a swipe.
         */
        float swipeX;

        @Override
        public Engine getEngine() {
            return new Engine();
        }

        public class Engine extends WallpaperEngine2<CallerRenderer> {
            @Override
            public SurfaceView getSurfaceView() {
                return new SurfaceView();
            }

            @Override
            public void initializeFromPreferences() {
                // The doubletap preference defaults to true when it is not stored, which the
                // double-tap check relies on.
                bDoubleTap = mPreferences.getBoolean("doubletap", true);
            }

            @Override
            public void onTouchMove(float xDiff, float yDiff, float millisecondsDiff) {
                swipeX = xDiff;
            }
        }

        public class SurfaceView extends BaseSurfaceView2<CallerRenderer> {
            @Override
            protected CallerRenderer getRendererInstance() {
                return new CallerRenderer(CallerWallpaper.this, CallerWallpaper.this);
            }
        }
    }

    private CallerWallpaper service;
    private CallerRenderer renderer;

    /**
     * Each call replaces service and renderer, so after the second call every check uses the
     * home-screen engine.
     */
    private CallerWallpaper.Engine show(boolean preview) {
        service = Robolectric.setupService(CallerWallpaper.class);
        CallerWallpaper.Engine engine = (CallerWallpaper.Engine) service.onCreateEngine();
        ShadowWallpaperEngine.setPreview(engine, preview);
        engine.onCreate(engine.getSurfaceHolder());
        renderer = engine.mRenderer;
        // The GL thread's part: the renderer learns the surface's size.
        renderer.onSurfaceChanged(null, 1080, 1920);
        return engine;
    }

    private static void touch(WallpaperService.Engine engine, long time, int action, float x, float y) {
        // The time is used as both down time and event time; metaState is 0.
        engine.onTouchEvent(MotionEvent.obtain(time, time, action, x, y, 0));
    }

    private String nextActivity() {
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // Null when nothing was started; otherwise the recorded intent is consumed and its class
        // name returned.
        return intent == null ? null : intent.getComponent().getClassName();
    }

    @Test
    public void callersEngineTakesTouchesPowerSaverAndLockScreen() {
        CallerWallpaper.Engine preview = show(true);
        // The settings icon is centred at half the width and a quarter of the height.
        touch(preview, 0, MotionEvent.ACTION_DOWN, 540, 960);
        assertEquals(null, nextActivity());
        touch(preview, 100, MotionEvent.ACTION_DOWN, 540, 480);
        assertEquals(service.getPackageName() + ".Prefs", nextActivity());

        CallerWallpaper.Engine engine = show(false);
        touch(engine, 0, MotionEvent.ACTION_DOWN, 100, 800);
        // A drag from x 100 to x 400 over 150 ms reports an xDiff of 300, and opens no activity.
        touch(engine, 150, MotionEvent.ACTION_UP, 400, 800);
        assertEquals(300, service.swipeX, 0);
        assertEquals(null, nextActivity());
        // Two taps on the same spot with downs 150 ms apart count as a double tap and open the
        // package's Prefs activity.
        touch(engine, 1000, MotionEvent.ACTION_DOWN, 500, 800);
        touch(engine, 1050, MotionEvent.ACTION_UP, 500, 800);
        touch(engine, 1150, MotionEvent.ACTION_DOWN, 500, 800);
        assertEquals(service.getPackageName() + ".Prefs", nextActivity());

        shadowOf(service.getSystemService(PowerManager.class)).setIsPowerSaveMode(true);
        service.sendBroadcast(new Intent(PowerManager.ACTION_POWER_SAVE_MODE_CHANGED));
        service.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        // Running the main looper delivers the queued broadcasts before the renderer's flags are
        // read.
        ShadowLooper.idleMainLooper();
        assertTrue(renderer.isLowBattery());
        assertTrue(renderer.isLockScreenVisible());
        // Unlocking must clear the lock-screen flag set by the screen-off broadcast.
        service.sendBroadcast(new Intent(Intent.ACTION_USER_PRESENT));
        ShadowLooper.idleMainLooper();
        assertFalse(renderer.isLockScreenVisible());
    }
}
