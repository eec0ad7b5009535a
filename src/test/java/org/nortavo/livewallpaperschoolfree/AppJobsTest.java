/*
 * Runs the free wallpaper app under Robolectric with GLES and wallpaper-engine shadows. It drives
 * the app through its entry points: the launcher activity, the wallpaper service and its engine,
 * the settings screens and the screensaver service. Each test writes preferences synchronously
 * with commit() before or while an engine runs. The tests then draw frames through WallpaperHost
 * and check what ShadowDeviceGLES20 reports as drawn, the camera position or the renderer's view
 * matrix. The swipe and double-tap helpers feed timed MotionEvents to an engine or a view.
 */
package org.nortavo.livewallpaperschoolfree;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.SystemClock;
import android.preference.CheckBoxPreference;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.brinonex.livewallpaperschoolcommon.Cameras;
import com.google.android.gms.ads.AdView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.nortavo.livewallpapertulips.common.ShadowDeviceGLES20;
import org.nortavo.livewallpapertulips.common.ShadowWallpaperEngine;
import org.nortavo.livewallpapertulips.common.Point3D;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.Consumer;

/**
 * The app's jobs, through its classes as the system starts them.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {ShadowDeviceGLES20.class, ShadowWallpaperEngine.class})
public class AppJobsTest {
    // JUnit creates a new instance for every test method, so these fields are fetched again for
    // each test. Mode 0 is Context.MODE_PRIVATE.
    private final Application app = RuntimeEnvironment.getApplication();
    private final SharedPreferences prefs = app.getSharedPreferences(Prefs.PREFERENCES, 0);

    // A portrait 1080 by 1920 surface. The preview flag selects the engine's preview behaviour.
    private Wallpaper.SchoolEngine showWallpaper(boolean preview) {
        return WallpaperHost.showEngine(Robolectric.setupService(Wallpaper.class), preview, 1080, 1920);
    }

    // The renderer is started at the same size as the engine's surface.
    private static SchoolRenderer start(Wallpaper.SchoolEngine engine) {
        return WallpaperHost.startRenderer(WallpaperHost.rendererOf(engine), 1080, 1920);
    }

    @Test
    public void launcherOffersTheWallpaperToTheChooser() {
        // setup() runs create, start and resume, so Main has already made its request by this
        // point.
        Main main = Robolectric.buildActivity(Main.class).setup().get();
        // Pops the most recent intent Main started.
        Intent offer = shadowOf(app).getNextStartedActivity();
        assertEquals(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER, offer.getAction());
        assertEquals(new ComponentName(app, Wallpaper.class),
                offer.getParcelableExtra(WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT));
        assertTrue(main.isFinishing());

        // Where nothing handles the offer, the plain chooser opens.
        shadowOf(app).checkActivities(true);
        ComponentName chooser = new ComponentName("android", "LiveWallpaperChooser");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(chooser);
        IntentFilter filter = new IntentFilter(WallpaperManager.ACTION_LIVE_WALLPAPER_CHOOSER);
        // Implicit startActivity resolution only matches filters carrying CATEGORY_DEFAULT, so
        // without this category the chooser would not resolve either.
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(chooser, filter);
        Robolectric.buildActivity(Main.class).setup();
        assertEquals(WallpaperManager.ACTION_LIVE_WALLPAPER_CHOOSER,
                shadowOf(app).getNextStartedActivity().getAction());
    }

    @Test
    public void wallpaperStartsWithTheStoredSettings() throws Exception {
        // commit() writes synchronously, so the engine created next sees the character turned off
        // and the fixed camera mode.
        prefs.edit().putBoolean(Prefs.OPT_CHARACTER, false).putString(Prefs.OPT_CAMERA_MODE, "fixed").commit();
        SchoolRenderer renderer = start(showWallpaper(false));
        Point3D camera = WallpaperHost.drawFrame(renderer);
        // The dust and the other expected programs drew. With the character off, no program naming
        // baseMap drew.
        assertTrue(ShadowDeviceGLES20.drew("aColor") && ShadowDeviceGLES20.drew("gl_PointCoord"));
        assertFalse(ShadowDeviceGLES20.drew("baseMap"));
        // In fixed mode the camera sits at t = 0 of the camera spline. Only x is compared.
        assertEquals(Cameras.getPath().getCameraSpline().getCurrentPoint(0).x, camera.x, 0.01);
    }

    @Test
    public void settingsScreenWritesItsFileAndShowsTheBanner() {
        Prefs screen = Robolectric.buildActivity(Prefs.class).setup().get();
        // Each key is also the assertion message, so a missing preference names itself.
        for (String key : new String[]{Prefs.OPT_AUTOROTATE, Prefs.OPT_SPEED, Prefs.OPT_TIME, Prefs.OPT_CAMERA_MODE,
                Prefs.OPT_ROTATION_IMPULSE, Prefs.OPT_DUST, Prefs.OPT_DOUBLETAP, Prefs.OPT_CHARACTER, Prefs.OPT_POSE,
                Prefs.OPT_HAIR, Prefs.OPT_EYE, Prefs.OPT_BODY, Prefs.OPT_BOKEH}) {
            assertNotNull(key, screen.findPreference(key));
        }
        CheckBoxPreference dust = (CheckBoxPreference) screen.findPreference(Prefs.OPT_DUST);
        assertTrue(dust.isChecked());
        // Unchecking the box writes through at once: Prefs.getDust reads false from the same
        // preferences file the test opened.
        dust.setChecked(false);
        assertFalse(Prefs.getDust(prefs));

        List<View> banners = new ArrayList<>();
        // Exactly one AdView must be anywhere in the window's view tree, and it must use the
        // screen's own ad unit id.
        collect(screen.getWindow().getDecorView(), banners);
        assertEquals(1, banners.size());
        assertEquals(screen.getAdUnitId(), ((AdView) banners.get(0)).getAdUnitId());
    }

    // A depth-first walk. An AdView is collected without looking inside it, and any other
    // ViewGroup is searched child by child.
    private static void collect(View view, List<View> banners) {
        if (view instanceof AdView) {
            banners.add(view);
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), banners);
            }
        }
    }

    @Test
    public void changedSettingsReachTheRunningWallpaper() throws Exception {
        Wallpaper.SchoolEngine engine = showWallpaper(false);
        SchoolRenderer renderer = start(engine);
        // With default settings the first frame draws the dust program, which uses gl_PointCoord
        // as the point-sprite shaders do.
        WallpaperHost.drawFrame(renderer);
        assertTrue(ShadowDeviceGLES20.drew("gl_PointCoord"));

        prefs.edit().putBoolean(Prefs.OPT_DUST, false).putString(Prefs.OPT_CAMERA_MODE, "fixed").commit();
        // waitForGlThread is given the engine's queueEvent. The frame drawn after it must show the
        // new settings: no dust and the camera at the spline's start.
        WallpaperHost.waitForGlThread(engine::queueEvent);
        Point3D camera = WallpaperHost.drawFrame(renderer);
        assertFalse(ShadowDeviceGLES20.drew("gl_PointCoord"));
        assertEquals(Cameras.getPath().getCameraSpline().getCurrentPoint(0).x, camera.x, 0.01);
    }

    private static MotionEvent touch(long downTime, long time, int action, float x, float y) {
        // Meta state 0, with no modifier keys.
        return MotionEvent.obtain(downTime, time, action, x, y, 0);
    }

    // Two taps at the same point, each held 50 ms, with the second down 150 ms after the first.
    // That is inside the platform's usual 300 ms double-tap timeout.
    private static void doubleTap(Wallpaper.SchoolEngine engine) {
        long t = SystemClock.uptimeMillis();
        engine.onTouchEvent(touch(t, t, MotionEvent.ACTION_DOWN, 500, 500));
        engine.onTouchEvent(touch(t, t + 50, MotionEvent.ACTION_UP, 500, 500));
        engine.onTouchEvent(touch(t + 150, t + 150, MotionEvent.ACTION_DOWN, 500, 500));
        engine.onTouchEvent(touch(t + 150, t + 200, MotionEvent.ACTION_UP, 500, 500));
    }

    @Test
    public void doubleTapOpensSettingsOnlyWhenOn() throws Exception {
        Wallpaper.SchoolEngine engine = showWallpaper(false);
        doubleTap(engine);
        // The double tap starts the settings activity by its explicit component.
        assertEquals(new ComponentName(app, Prefs.class), shadowOf(app).getNextStartedActivity().getComponent());

        prefs.edit().putBoolean(Prefs.OPT_DOUBLETAP, false).commit();
        // Waits until the engine's queued work has run, so the turned-off double-tap setting is in
        // force before the next taps.
        WallpaperHost.waitForGlThread(engine::queueEvent);
        doubleTap(engine);
        // With the setting off, no activity is started at all.
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    /** A swipe from (500, 500) by dx, dy, lifted after holdMillis. */
    static void swipe(Consumer<MotionEvent> target, float dx, float dy, long holdMillis)
            throws InterruptedException {
        // The down and up events carry times t and t + holdMillis. The thread also sleeps that
        // long, so real uptime advances by the same amount.
        long t = SystemClock.uptimeMillis();
        target.accept(touch(t, t, MotionEvent.ACTION_DOWN, 500, 500));
        Thread.sleep(holdMillis);
        target.accept(touch(t, t + holdMillis, MotionEvent.ACTION_UP, 500 + dx, 500 + dy));
    }

    @Test
    public void onlyAQuickHorizontalSwipeMovesTheCamera() throws Exception {
        // Automatic rotation is turned off, so only touches can move the camera between frames.
        prefs.edit().putBoolean(Prefs.OPT_AUTOROTATE, false).commit();
        Wallpaper.SchoolEngine engine = showWallpaper(false);
        SchoolRenderer renderer = start(engine);
        Point3D still = WallpaperHost.drawFrame(renderer);

        // The first swipe is mostly vertical (60 across, 200 down). The second is horizontal but
        // held 750 ms. Neither may change the camera x by 0.01 or more.
        swipe(engine::onTouchEvent, 60, 200, 0);
        swipe(engine::onTouchEvent, -300, 0, 750);
        assertEquals(still.x, WallpaperHost.drawFrame(renderer).x, 0.01);

        // A quick swipe that is mostly horizontal (300 across, 20 down). After one extra frame,
        // the camera x must have moved by more than 1.
        swipe(engine::onTouchEvent, -300, 20, 0);
        WallpaperHost.drawFrame(renderer);
        assertTrue(Math.abs(still.x - WallpaperHost.drawFrame(renderer).x) > 1);
    }

    @Test
    public void yOffsetZeroIsCentredAndThePreviewAlwaysIs() throws Exception {
        prefs.edit().putString(Prefs.OPT_CAMERA_MODE, "fixed").commit();
        Wallpaper.SchoolEngine engine = showWallpaper(false);
        SchoolRenderer renderer = start(engine);
        // Argument order is xOffset, yOffset, xOffsetStep, yOffsetStep, xPixels, yPixels. A
        // yOffset of 0.5 is taken as the reference view.
        engine.onOffsetsChanged(0.5f, 0.5f, 0, 0, 0, 0);
        WallpaperHost.drawFrame(renderer);
        // A copy is stored, so frames drawn later cannot change the reference values.
        float[] centred = renderer.getViewMatrix().clone();

        engine.onOffsetsChanged(0.5f, 0f, 0, 0, 0, 0);
        WallpaperHost.drawFrame(renderer);
        // A yOffset of 0 must give the same view as 0.5 to within 1e-4. A yOffset of 0.25 must
        // not.
        assertArrayEquals(centred, renderer.getViewMatrix(), 1e-4f);
        engine.onOffsetsChanged(0.5f, 0.25f, 0, 0, 0, 0);
        WallpaperHost.drawFrame(renderer);
        assertFalse(Arrays.equals(centred, renderer.getViewMatrix()));

        Wallpaper.SchoolEngine preview = showWallpaper(true);
        SchoolRenderer previewRenderer = start(preview);
        // Even with offsets 0.9 and 0.25, the preview renderer must produce the centred view.
        preview.onOffsetsChanged(0.9f, 0.25f, 0, 0, 0, 0);
        WallpaperHost.drawFrame(previewRenderer);
        assertArrayEquals(centred, previewRenderer.getViewMatrix(), 1e-4f);
    }

    @Test
    public void screensaverIsInteractiveOnlyWhenSetAndASwipeMovesIt() throws Exception {
        WallpaperDreamService quiet = Robolectric.setupService(WallpaperDreamService.class);
        WallpaperHost.showDream(quiet);
        // With default preferences the screensaver is not interactive.
        assertFalse(quiet.isInteractive());

        WallpaperDreamService dream = Robolectric.setupService(WallpaperDreamService.class);
        // These are written before the second dream is shown, so it starts interactive, without
        // autorotation and without dust.
        prefs.edit().putBoolean(Prefs.OPT_INTERACTIVE, true).putBoolean(Prefs.OPT_AUTOROTATE, false)
                .putBoolean(Prefs.OPT_DUST, false).commit();
        WallpaperGLSurfaceView view = WallpaperHost.showDream(dream);
        assertTrue(dream.isInteractive());

        // The dream runs on a landscape 1920 by 1080 surface.
        SchoolRenderer renderer = WallpaperHost.startRenderer((SchoolRenderer) view.getRenderer(), 1920, 1080);
        Point3D still = WallpaperHost.drawFrame(renderer);
        assertFalse(ShadowDeviceGLES20.drew("gl_PointCoord"));
        // The swipe goes through the view's onTouchEvent, not an engine's.
        swipe(view::onTouchEvent, -300, 0, 0);
        WallpaperHost.drawFrame(renderer);
        assertTrue(Math.abs(still.x - WallpaperHost.drawFrame(renderer).x) > 1);
    }

    @Test
    public void screensaverSettingsShowTheDreamSettings() {
        DreamPrefs screen = Robolectric.buildActivity(DreamPrefs.class).setup().get();
        assertNotNull(screen.findPreference(Prefs.OPT_INTERACTIVE));
        assertNotNull(screen.findPreference(Prefs.OPT_DUST));
        // The dream settings show the interactive and dust options, but not double-tap.
        assertNull(screen.findPreference(Prefs.OPT_DOUBLETAP));
    }
}
