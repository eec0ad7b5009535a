package org.nortavo.livewallpapertulips.common.cartooncastle;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.nortavo.livewallpapertulips.common.PhoneWallpaper;
import org.nortavo.livewallpapertulips.common.ShadowDeviceGLES20;
import org.nortavo.livewallpapertulips.common.dynamictime.TimeOfDay;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
@org.robolectric.annotation.Config(shadows = ShadowDeviceGLES20.class)
public class CastleBaseRendererTest {

    /**
     * The fog colour the scene draws with is halfway between the fog colour and the base colour of the time
     * of day; at dawn and dusk the light that casts the shadows sits lower and farther out.
     */
    @Test
    public void timeOfDayTintsTheFogAndPlacesTheLight() {
        CastleBaseRenderer renderer = new CastleBaseRenderer(RuntimeEnvironment.getApplication(), new PhoneWallpaper());
        renderer.onSurfaceCreated(null, null);
        renderer.onSurfaceChanged(null, 1080, 1920);

        // Indexes of Colors.BASE_COLORS: white day, dark blue night, orange dawn, pink dusk.
        TimeOfDay[] times = {TimeOfDay.Day, TimeOfDay.Night, TimeOfDay.Dawn, TimeOfDay.Dusk};
        for (int i = 0; i < times.length; i++) {
            renderer.setTimeOfDay(times[i]);
            // The shadow pass, which places the light, runs on every other frame.
            renderer.onDrawFrame(null);
            renderer.onDrawFrame(null);

            float[] base = Colors.BASE_COLORS[i];
            float[] fog = Config.fogColor;
            assertArrayEquals(times[i].name(), new float[]{(fog[0] + base[0]) / 2, (fog[1] + base[1]) / 2, (fog[2] + base[2]) / 2, 1},
                    ShadowDeviceGLES20.getUniform4f("fogColor"), 1e-6f);
            boolean low = times[i] == TimeOfDay.Dawn || times[i] == TimeOfDay.Dusk;
            float[] light = renderer.pointLight;
            assertEquals(low ? Config.lightHeightLow : Config.lightHeight, light[2], 1e-3);
            assertEquals(low ? Config.lightDistanceLow : Config.lightDistance, Math.hypot(light[0], light[1]), 1e-2);
        }
    }
}
