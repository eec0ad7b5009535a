package org.nortavo.livewallpaperschoolfree;

import android.service.wallpaper.WallpaperService;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.android.internal.policy.PhoneWindow;

import org.nortavo.livewallpapertulips.common.BaseRenderer;
import org.nortavo.livewallpapertulips.common.BaseWallpaper;
import org.nortavo.livewallpapertulips.common.Point3D;
import org.nortavo.livewallpapertulips.common.SceneHost;
import org.nortavo.livewallpapertulips.common.ShadowDeviceGLES20;
import org.nortavo.livewallpapertulips.common.ShadowWallpaperEngine;
import org.robolectric.util.ReflectionHelpers;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;

/**
 * Plays the system's part, which Robolectric does not: it creates a wallpaper engine on a surface
 * and shows it, and gives a dream its window. The GL thread's part, calling the renderer, is left
 * to the caller. Tests using it install ShadowWallpaperEngine and ShadowDeviceGLES20.
 */
public class WallpaperHost {

    public static Wallpaper.SchoolEngine showEngine(Wallpaper service, boolean preview, int width, int height) {
        Wallpaper.SchoolEngine engine = (Wallpaper.SchoolEngine) service.onCreateEngine();
        ShadowWallpaperEngine.setPreview(engine, preview);
        engine.onCreate(engine.getSurfaceHolder());
        engine.onSurfaceChanged(engine.getSurfaceHolder(), 0, width, height);
        engine.onVisibilityChanged(true);
        return engine;
    }

    /** The renderer the engine created, which its GL thread draws with. */
    public static SchoolRenderer rendererOf(WallpaperService.Engine engine) {
        return ReflectionHelpers.getField(engine, "renderer");
    }

    /** Gives the dream a window, attaches it and starts dreaming; returns the view it shows. */
    public static WallpaperGLSurfaceView showDream(WallpaperDreamService dream) {
        PhoneWindow window = new PhoneWindow(dream);
        window.setWindowManager(dream.getSystemService(WindowManager.class), null, "dream");
        ReflectionHelpers.setField(dream, "mWindow", window);
        dream.onAttachedToWindow();
        dream.onDreamingStarted();
        ViewGroup content = window.getDecorView().findViewById(android.R.id.content);
        return (WallpaperGLSurfaceView) content.getChildAt(0);
    }

    /** The GL thread's part once the surface exists: creates the GL data and sizes the view. */
    public static <R extends BaseRenderer> R startRenderer(R renderer, int width, int height) {
        renderer.onSurfaceCreated(null, null);
        renderer.onSurfaceChanged(null, width, height);
        return renderer;
    }

    /** Waits until the GL thread has run the events queued so far, e.g. waitForGlThread(engine::queueEvent). */
    public static void waitForGlThread(Consumer<Runnable> queue) throws InterruptedException {
        CountDownLatch done = new CountDownLatch(1);
        queue.accept(done::countDown);
        if (!done.await(5, TimeUnit.SECONDS)) {
            throw new AssertionError("GL thread did not run its events");
        }
    }

    /** Draws a frame some time after the previous one and returns the camera's position. */
    public static Point3D drawFrame(BaseRenderer renderer) throws InterruptedException {
        Thread.sleep(40);
        ShadowDeviceGLES20.clearDraws();
        renderer.onDrawFrame(null);
        return SceneHost.eye(renderer.getViewMatrix());
    }
}
