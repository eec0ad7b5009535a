/*
 * Steps the floating islands renderer through the four times of day. For each, it reads the sun
 * colour uniform back through ShadowDeviceGLES20 and checks it against the matching preset, and it
 * checks that the frame left a different fog cubemap texture.
 */
package org.nortavo.livewallpapertulips.common.floatingislands;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertNotEquals;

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
public class FloatingIslandsBaseRendererTest {

    /**
     * The presets run sunrise, day, sunset, night, an order of their own. Each change of the time
     * of day also loads the sky cubemap of the new preset.
     */
    @Test
    public void rocksAreLitByThePresetOfTheTimeOfDay() {
        FloatingIslandsBaseRenderer renderer = new FloatingIslandsBaseRenderer(RuntimeEnvironment.getApplication(), new PhoneWallpaper());
        renderer.onSurfaceCreated(null, null);
        renderer.onSurfaceChanged(null, 1080, 1920);

        TimeOfDay[] times = {TimeOfDay.Dawn, TimeOfDay.Day, TimeOfDay.Dusk, TimeOfDay.Night};
        for (int i = 0; i < times.length; i++) {
            // The texture name is read before setTimeOfDay, so the assertion below can tell
            // whether the frame replaced it.
            int cubemap = renderer.textureFogCubemap;
            renderer.setTimeOfDay(times[i]);
            renderer.onDrawFrame(null);

            // A delta of 0 requires the uniform to carry the preset colour unchanged. Indexing by
            // i works only because times follows the presets' own order.
            assertArrayEquals(times[i].name(), Presets.presets[i].colorSun, ShadowDeviceGLES20.getUniform4f("colorSun"), 0);
            assertNotEquals(cubemap, renderer.textureFogCubemap);
        }
    }
}
