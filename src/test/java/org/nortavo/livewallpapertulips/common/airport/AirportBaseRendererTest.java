/*
 * Checks the airport renderer on a Robolectric surface sized like a phone in three ways: its
 * projection in each orientation, its frame pacing under battery saver, and how a time of day
 * selects the scene colours and a texture palette. ShadowDeviceGLES20 answers with an ES 3.2
 * context so the scene can load its GL data. Each test starts from a renderer whose surface was
 * just created in createSurface.
 */
package org.nortavo.livewallpapertulips.common.airport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.HashSet;
import java.util.Set;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.nortavo.livewallpapertulips.common.PhoneWallpaper;
import org.nortavo.livewallpapertulips.common.ShadowDeviceGLES20;
import org.nortavo.livewallpapertulips.common.dynamictime.TimeOfDay;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowDeviceGLES20.class)
public class AirportBaseRendererTest {

    private AirportBaseRenderer renderer;

    @Before
    public void createSurface() {
        renderer = new AirportBaseRenderer(RuntimeEnvironment.getApplication(), new PhoneWallpaper());
        renderer.onSurfaceCreated(null, null);
    }

    @Test
    public void projectionUsesTheVerticalFieldOfViewOfTheOrientation() {
        renderer.onSurfaceChanged(null, 1080, 1920);
        // The matrix is cloned so the portrait values survive the next onSurfaceChanged, even if
        // the renderer reuses its matrix array.
        float[] portrait = renderer.getProjectionMatrix().clone();
        renderer.onSurfaceChanged(null, 1920, 1080);
        float[] landscape = renderer.getProjectionMatrix();

        // 55 degrees in portrait and 25 in landscape, both vertical.
        assertEquals(1 / Math.tan(Math.toRadians(55 / 2.0)), portrait[5], 1e-4);
        // In a perspective matrix, element 0 is element 5 divided by the aspect width / height,
        // which gives the factor 1920 / 1080 in portrait.
        assertEquals(portrait[5] * 1920 / 1080, portrait[0], 1e-4);
        assertEquals(1 / Math.tan(Math.toRadians(25 / 2.0)), landscape[5], 1e-4);
        assertEquals(landscape[5] * 1080 / 1920, landscape[0], 1e-4);
    }

    @Test
    public void batterySaverLimitsFramesTo30PerSecond() {
        renderer.onSurfaceChanged(null, 1080, 1920);
        // One frame is drawn before any timing, so neither measurement includes the first frame.
        renderer.onDrawFrame(null);

        renderer.setLowBattery(true);
        long limited = drawFrames(6);
        renderer.setLowBattery(false);
        long unlimited = drawFrames(6);

        // A limited frame lasts 1000 / 30 ms, give or take the clock's millisecond steps.
        assertTrue("limited: " + limited + " ms", limited >= 6 * 32);
        // Six frames must take under 150 ms, so this assertion also fails if the 30 fps limit
        // stays on after setLowBattery(false).
        assertTrue("unlimited: " + unlimited + " ms", unlimited < 6 * 25);
    }

    /**
     * Colours and palette share one order, the order loadGLData loads the palettes in: day,
     * night, sunrise, sunset.
     */
    @Test
    public void timeOfDayPicksItsColoursAndPalette() {
        renderer.onSurfaceChanged(null, 1080, 1920);
        TimeOfDay[] times = {TimeOfDay.Day, TimeOfDay.Night, TimeOfDay.Dawn, TimeOfDay.Dusk};
        Set<Integer> palettes = new HashSet<>();
        for (int i = 0; i < times.length; i++) {
            renderer.setTimeOfDay(times[i]);
            renderer.onDrawFrame(null);

            // assertSame requires the renderer to return the very colour set held at index i of
            // SceneConfig.timesOfDay.
            assertSame(times[i].name(), SceneConfig.timesOfDay[i], renderer.getSceneColors());
            assertEquals(times[i].name(), renderer.texturePalettes[i], renderer.getTexturePalette());
            palettes.add(renderer.getTexturePalette());
        }
        // Four palettes were loaded, one for each time.
        assertEquals(4, palettes.size());
    }

    /**
     * Measures the elapsed time of the given number of frames with the monotonic nanoTime and
     * divides it down to whole milliseconds.
     */
    private long drawFrames(int count) {
        long start = System.nanoTime();
        for (int i = 0; i < count; i++) {
            renderer.onDrawFrame(null);
        }
        return (System.nanoTime() - start) / 1000000;
    }
}
