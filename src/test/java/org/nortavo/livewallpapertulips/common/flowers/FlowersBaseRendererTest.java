package org.nortavo.livewallpapertulips.common.flowers;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.nortavo.livewallpapertulips.common.PhoneWallpaper;
import org.nortavo.livewallpapertulips.common.ShadowDeviceGLES20;
import org.nortavo.livewallpapertulips.common.camera.CameraMode;
import org.nortavo.livewallpapertulips.common.dynamictime.TimeOfDay;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowDeviceGLES20.class)
public class FlowersBaseRendererTest {

    private FlowersBaseRenderer renderer;

    @Before
    public void createSurface() {
        renderer = new FlowersBaseRenderer(RuntimeEnvironment.getApplication(), new PhoneWallpaper());
        renderer.onSurfaceCreated(null, null);
        renderer.onSurfaceChanged(null, 1080, 1920);
    }

    /**
     * Presets are day, dusk, night, dawn; the night preset has no glare.
     */
    @Test
    public void glareTakesTheColourOfThePresetOfTheTimeOfDay() {
        TimeOfDay[] times = {TimeOfDay.Day, TimeOfDay.Dusk, TimeOfDay.Night, TimeOfDay.Dawn};
        for (int i = 0; i < times.length; i++) {
            ShadowDeviceGLES20.forgetUniformValues();
            renderer.setTimeOfDay(times[i]);
            renderer.onDrawFrame(null);

            Preset preset = Presets.presets[i];
            float[] glare = ShadowDeviceGLES20.getUniform4f("glareColor");
            if (times[i] == TimeOfDay.Night) {
                assertNull(glare);
            } else {
                float brightness = preset.glareBrightness;
                assertArrayEquals(times[i].name(), new float[]{preset.glareColor[0] * brightness,
                        preset.glareColor[1] * brightness, preset.glareColor[2] * brightness, 1}, glare, 0);
            }
        }
    }

    /**
     * Dust is drawn as point sprites; the day preset has no fireflies, which would use them too.
     */
    @Test
    public void dustTurnedOffInTheSettingsIsNotDrawn() {
        renderer.setTimeOfDay(TimeOfDay.Day);
        ShadowDeviceGLES20.clearDraws();
        renderer.onDrawFrame(null);
        assertTrue(ShadowDeviceGLES20.drew("gl_PointSize"));

        renderer.setDrawDust(false);
        ShadowDeviceGLES20.clearDraws();
        renderer.onDrawFrame(null);
        assertFalse(ShadowDeviceGLES20.drew("gl_PointSize"));
    }

    /**
     * The orbiting camera starts at (29, 66, 60) looking down at (29, -11, 20). The flower tiles
     * form a 4 x 4 grid, index = column * 4 + row, columns and rows from -x and -y: the last row
     * is behind the camera, and the narrow portrait view misses the outer columns, of which the
     * landscape view takes in the nearer part of the right-hand one.
     */
    @Test
    public void flowerTilesOutsideTheViewOfTheFrameAreCulled() {
        renderer.setCameraMode(CameraMode.Rotating);
        renderer.onDrawFrame(null);
        assertEquals(List.of(4, 5, 6, 8, 9, 10), visibleTiles());

        renderer.onSurfaceChanged(null, 1920, 1080);
        renderer.onDrawFrame(null);
        assertEquals(List.of(4, 5, 6, 8, 9, 10, 12, 13), visibleTiles());
    }

    private static List<Integer> visibleTiles() {
        List<Integer> visible = new ArrayList<>();
        for (int i = 0; i < GrassPositions.TILES_FLOWERS.tiles.length; i++) {
            if (!GrassPositions.TILES_FLOWERS.culledTiles[i]) {
                visible.add(i);
            }
        }
        return visible;
    }
}
