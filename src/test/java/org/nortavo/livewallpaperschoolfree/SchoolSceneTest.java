/*
 * Checks the renderer that the free wallpaper's engine creates. It covers camera motion along the
 * path and in fixed mode, which draw passes the character, dust and bokeh switches turn on and
 * off, and which scene colours each time of day picks, with the full renderer for comparison.
 * Before each test a new Wallpaper service and engine are shown on a 1080x1920 surface and the
 * renderer started, so settings changed in one test do not reach another. Results come from the
 * camera position drawFrame returns and from ShadowDeviceGLES20's record of the last frame.
 */
package org.nortavo.livewallpaperschoolfree;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import com.brinonex.livewallpaperschoolcommon.BaseSchoolRendererFull;
import com.brinonex.livewallpaperschoolcommon.CameraMode;
import com.brinonex.livewallpaperschoolcommon.Cameras;
import com.brinonex.livewallpaperschoolcommon.Scenes;
import com.brinonex.livewallpaperschoolcommon.TimeOfDay;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.nortavo.livewallpapertulips.common.ShadowDeviceGLES20;
import org.nortavo.livewallpapertulips.common.ShadowWallpaperEngine;
import org.nortavo.livewallpapertulips.common.BaseRenderer;
import org.nortavo.livewallpapertulips.common.GLColor;
import org.nortavo.livewallpapertulips.common.Point3D;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The school scene drawn frame after frame by the renderer the wallpaper creates.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {ShadowDeviceGLES20.class, ShadowWallpaperEngine.class})
public class SchoolSceneTest {
    // Both fields are replaced by showWallpaper before every test.
    private Wallpaper service;
    private SchoolRenderer renderer;

    @Before
    public void showWallpaper() {
        service = Robolectric.setupService(Wallpaper.class);
        Wallpaper.SchoolEngine engine = WallpaperHost.showEngine(service, false, 1080, 1920);
        renderer = WallpaperHost.startRenderer(WallpaperHost.rendererOf(engine), 1080, 1920);
    }

    // Allows 5 units on each axis, because the camera keeps moving during drawFrame's 40 ms sleep;
    // an expected x of 100 accepts 95 to 105.
    static void assertNear(Point3D expected, Point3D actual) {
        assertEquals(expected.x, actual.x, 5.0);
        assertEquals(expected.y, actual.y, 5.0);
        assertEquals(expected.z, actual.z, 5.0);
    }

    // Puts the components in r, g, b, a order to match the array getUniform4f returns; the callers
    // compare with delta 0, so the values must be exact.
    static float[] rgba(GLColor color) {
        return new float[]{color.r, color.g, color.b, color.a};
    }

    @Test
    public void cameraTravelsAlongThePathAndStandsStillWhenFixed() throws Exception {
        // The path's point at 0; the first frame's camera must be within 5 units of it.
        Point3D home = Cameras.getPath().getCameraSpline().getCurrentPoint(0);
        assertNear(home, WallpaperHost.drawFrame(renderer));
        Point3D later = WallpaperHost.drawFrame(renderer);
        // Seven frames in all, about 280 ms of sleep, after which x must differ from home by more
        // than 5 units.
        for (int i = 0; i < 5; i++) {
            later = WallpaperHost.drawFrame(renderer);
        }
        assertNotEquals(home.x, later.x, 5.0);
        // Strict bounds: the camera must stay inside the room's z range, not on its edge.
        assertTrue(later.z > Scenes.ROOM_SIZE_MIN.z && later.z < Scenes.ROOM_SIZE_MAX.z);

        // Once fixed, the camera must return to the path's point at 0, checked to 0.01, and y is
        // checked again on a further frame, so it stays there.
        renderer.setCameraMode(CameraMode.Fixed);
        Point3D fixed = WallpaperHost.drawFrame(renderer);
        assertEquals(home.x, fixed.x, 0.01);
        assertEquals(home.y, WallpaperHost.drawFrame(renderer).y, 0.01);
    }

    @Test
    public void characterDustAndBokehSwitchTheirPasses() throws Exception {
        WallpaperHost.drawFrame(renderer);
        // With default settings all five markers appear; they are the same markers AppStart labels
        // as passes.
        assertTrue(ShadowDeviceGLES20.drew("aColor") && ShadowDeviceGLES20.drew("baseMap") && ShadowDeviceGLES20.drew("vec4 uColor;")
                && ShadowDeviceGLES20.drew("gl_PointCoord") && ShadowDeviceGLES20.drew("sMask"));

        // With the three switches off only the room's aColor marker remains; drawFrame cleared the
        // earlier frame's draws, so they cannot pass these checks.
        renderer.setCharacter(false);
        renderer.setDust(false);
        renderer.setBokeh(false);
        WallpaperHost.drawFrame(renderer);
        assertTrue(ShadowDeviceGLES20.drew("aColor"));
        assertFalse(ShadowDeviceGLES20.drew("baseMap") || ShadowDeviceGLES20.drew("vec4 uColor;") || ShadowDeviceGLES20.drew("gl_PointCoord")
                || ShadowDeviceGLES20.drew("sMask"));
    }

    @Test
    public void timeOfDayPicksTheSceneButTheFreeVariantKeepsDay() throws Exception {
        // Every TimeOfDay value must give scene 1's diffuse colour on the free renderer.
        for (TimeOfDay time : TimeOfDay.values()) {
            renderer.setTimeOfDay(time);
            WallpaperHost.drawFrame(renderer);
            assertArrayEquals(rgba(Scenes.getScenes()[1].getColorToonDiffuse()), ShadowDeviceGLES20.getUniform4f("diffuse"), 0);
        }

        // The full renderer takes the service as both arguments and is sized like the free one;
        // index i of times must select scene i, e.g. Dusk gives scene 2, checked on both diffuse
        // and uVignetteColor.
        BaseRenderer full = WallpaperHost.startRenderer(new BaseSchoolRendererFull(service, service), 1080, 1920);
        TimeOfDay[] times = {TimeOfDay.Dawn, TimeOfDay.Day, TimeOfDay.Dusk, TimeOfDay.Night};
        for (int scene = 0; scene < times.length; scene++) {
            ((BaseSchoolRendererFull) full).setTimeOfDay(times[scene]);
            WallpaperHost.drawFrame(full);
            assertArrayEquals(rgba(Scenes.getScenes()[scene].getColorToonDiffuse()), ShadowDeviceGLES20.getUniform4f("diffuse"), 0);
            assertArrayEquals(rgba(Scenes.getScenes()[scene].getColorVignette()), ShadowDeviceGLES20.getUniform4f("uVignetteColor"), 0);
        }
    }
}
