/*
 * Runs the whole app once in Robolectric and prints what happens instead of asserting. It launches
 * Main and reads the live-wallpaper component from the intent Main started. It starts that
 * service, shows its engine and draws frames, then sets up the dream service and draws frames with
 * its view's renderer. WallpaperHost plays the system and GL thread. ShadowDeviceGLES20 records
 * each frame's draws and uniforms, which drawFrames and scene read back after every frame.
 */
package org.nortavo.livewallpaperschoolfree;

import static org.robolectric.Shadows.shadowOf;

import android.app.Service;
import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.Intent;

import com.brinonex.livewallpaperschoolcommon.Scenes;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.nortavo.livewallpapertulips.common.ShadowDeviceGLES20;
import org.nortavo.livewallpapertulips.common.ShadowWallpaperEngine;
import org.nortavo.livewallpapertulips.common.BaseRenderer;
import org.nortavo.livewallpapertulips.common.Point3D;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Starts the app in its host, Robolectric: the launcher, then the wallpaper it offers, drawn frame
 * after frame, then the screensaver. No EGL exists here, so this plays the GL thread's part and
 * prints what each frame drew. Run it with the command in the README.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {ShadowDeviceGLES20.class, ShadowWallpaperEngine.class})
public class AppStart {
    // Portrait surface for the wallpaper engine; the dream's renderer gets the two values swapped,
    // so it draws on 1920x1080.
    private static final int WIDTH = 1080;
    private static final int HEIGHT = 1920;
    // Frames drawn per renderer; WallpaperHost.drawFrame sleeps 40 ms before each, so five frames
    // span about 200 ms and the camera moves between them.
    private static final int FRAMES = 5;

    @Test
    @SuppressWarnings("unchecked")
    public void start() throws Exception {
        Main main = Robolectric.buildActivity(Main.class).setup().get();
        // The intent Main started during setup; if Main started none this is null and the next
        // line throws NullPointerException.
        Intent offer = shadowOf(main).getNextStartedActivity();
        ComponentName wallpaper = offer.getParcelableExtra(WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT);
        System.out.println("Launcher asked the system for " + offer.getAction() + ": " + wallpaper.flattenToShortString());

        // The class is loaded from the component's name, so the service started is whichever one
        // the launcher offered; the cast on the next line throws ClassCastException if it is not a
        // Wallpaper.
        Service service = Robolectric.setupService((Class<? extends Service>) Class.forName(wallpaper.getClassName()));
        Wallpaper.SchoolEngine engine = WallpaperHost.showEngine((Wallpaper) service, false, WIDTH, HEIGHT);
        System.out.println("Wallpaper engine shown on a " + WIDTH + "x" + HEIGHT + " surface");
        drawFrames(WallpaperHost.startRenderer(WallpaperHost.rendererOf(engine), WIDTH, HEIGHT));
        engine.onVisibilityChanged(false);
        engine.onDestroy();

        WallpaperDreamService dream = Robolectric.setupService(WallpaperDreamService.class);
        WallpaperGLSurfaceView view = WallpaperHost.showDream(dream);
        System.out.println("Screensaver shows " + view.getClass().getSimpleName() + ", interactive: " + dream.isInteractive());
        // Width and height are swapped here, so the screensaver renderer is sized landscape.
        drawFrames(WallpaperHost.startRenderer(view.getRenderer(), HEIGHT, WIDTH));
        dream.onDreamingStopped();
    }

    private static void drawFrames(BaseRenderer renderer) throws InterruptedException {
        for (int frame = 1; frame <= FRAMES; frame++) {
            Point3D camera = WallpaperHost.drawFrame(renderer);
            List<String> passes = new ArrayList<>();
            // Each pair is a label and a marker passed to ShadowDeviceGLES20.drew; drawFrame
            // clears the recorded draws first, so a label lists only passes of this frame, in this
            // array's order.
            String[][] markers = {{"room", "aColor"}, {"character", "baseMap"}, {"outline", "vec4 uColor;"},
                    {"dust", "gl_PointCoord"}, {"lens dust", "sMask"}};
            for (String[] pass : markers) {
                if (ShadowDeviceGLES20.drew(pass[1])) {
                    passes.add(pass[0]);
                }
            }
            // Each coordinate is rounded to one decimal by %.1f; scene() is read after the frame,
            // so it reflects this frame's diffuse uniform.
            System.out.printf("frame %d: scene %s, camera (%.1f, %.1f, %.1f), passes: %s%n", frame,
                    scene(), camera.x, camera.y, camera.z, String.join(", ", passes));
        }
    }

    /** The scene whose colours the character was drawn in. */
    private static String scene() {
        // Compared with Arrays.equals, so a scene matches only on exactly equal floats; if the
        // uniform was never set it is null, nothing matches and "?" is returned.
        float[] diffuse = ShadowDeviceGLES20.getUniform4f("diffuse");
        for (int i = 0; i < Scenes.getScenes().length; i++) {
            float[] colour = SchoolSceneTest.rgba(Scenes.getScenes()[i].getColorToonDiffuse());
            if (Arrays.equals(colour, diffuse)) {
                return Integer.toString(i);
            }
        }
        return "?";
    }
}
