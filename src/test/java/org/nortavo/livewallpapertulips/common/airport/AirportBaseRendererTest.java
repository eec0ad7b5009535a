package org.nortavo.livewallpapertulips.common.airport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.nortavo.livewallpapertulips.common.IWallpaper;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AirportBaseRendererTest {

    private AirportBaseRenderer renderer;

    @Before
    public void createSurface() {
        final Context context = RuntimeEnvironment.getApplication();
        renderer = new AirportBaseRenderer(context, new IWallpaper() {
            @Override
            public Context getContext() {
                return context;
            }

            @Override
            public int getSurfaceWidth() {
                return 1080;
            }

            @Override
            public int getSurfaceHeight() {
                return 1920;
            }
        });
        renderer.onSurfaceCreated(null, null);
    }

    @Test
    public void projectionUsesTheVerticalFieldOfViewOfTheOrientation() {
        renderer.onSurfaceChanged(null, 1080, 1920);
        float[] portrait = renderer.getProjectionMatrix().clone();
        renderer.onSurfaceChanged(null, 1920, 1080);
        float[] landscape = renderer.getProjectionMatrix();

        // 55 degrees in portrait and 25 in landscape, both vertical.
        assertEquals(1 / Math.tan(Math.toRadians(55 / 2.0)), portrait[5], 1e-4);
        assertEquals(portrait[5] * 1920 / 1080, portrait[0], 1e-4);
        assertEquals(1 / Math.tan(Math.toRadians(25 / 2.0)), landscape[5], 1e-4);
        assertEquals(landscape[5] * 1080 / 1920, landscape[0], 1e-4);
    }

    @Test
    public void batterySaverLimitsFramesTo30PerSecond() {
        renderer.onSurfaceChanged(null, 1080, 1920);
        renderer.onDrawFrame(null);

        renderer.setLowBattery(true);
        long limited = drawFrames(6);
        renderer.setLowBattery(false);
        long unlimited = drawFrames(6);

        assertTrue("limited: " + limited + " ms", limited >= 6 * 33);
        assertTrue("unlimited: " + unlimited + " ms", unlimited < 6 * 33);
    }

    private long drawFrames(int count) {
        long start = System.nanoTime();
        for (int i = 0; i < count; i++) {
            renderer.onDrawFrame(null);
        }
        return (System.nanoTime() - start) / 1000000;
    }
}
