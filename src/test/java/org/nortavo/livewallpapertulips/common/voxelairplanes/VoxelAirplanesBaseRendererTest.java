package org.nortavo.livewallpapertulips.common.voxelairplanes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.nortavo.livewallpapertulips.common.PhoneWallpaper;
import org.nortavo.livewallpapertulips.common.ShadowDeviceGLES20;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * The renderer runs on a clock the test moves, so the seconds-long transitions pass at once.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowDeviceGLES20.class)
public class VoxelAirplanesBaseRendererTest {

    private static long now;

    private VoxelAirplanesBaseRenderer renderer;

    @Before
    public void createSurface() {
        now = System.currentTimeMillis();
        renderer = new VoxelAirplanesBaseRenderer(RuntimeEnvironment.getApplication(), new PhoneWallpaper()) {
            @Override
            protected long getSystemTime() {
                return now;
            }
        };
        renderer.onSurfaceCreated(null, null);
        renderer.onSurfaceChanged(null, 1080, 1920);
    }

    /**
     * Loading the scene picks another terrain to move to; after its 2.8 s transition the target
     * texture becomes the terrain. The first plane has flown in by then (1.8 s).
     */
    @Test
    public void theTargetTerrainTakesOverWhenItsTransitionEnds() {
        assertEquals(TerrainState.TRANSITION, renderer.stateTerrain);
        int target = renderer.config.nextTerrain;
        int targetTexture = renderer.textureTargetTerrain;
        assertNotEquals(renderer.config.currentTerrain, target);

        drawFor(2000);
        assertEquals(TerrainState.TRANSITION, renderer.stateTerrain);
        assertEquals(PlaneState.NORMAL, renderer.statePlane);

        drawFor(1000);
        assertEquals(TerrainState.NORMAL, renderer.stateTerrain);
        assertEquals(target, renderer.config.currentTerrain);
        assertEquals(targetTexture, renderer.textureTerrain);
    }

    /**
     * A changed plane flies away for 1.8 s; then the next plane's models replace it and it flies
     * in for another 1.8 s.
     */
    @Test
    public void aChangedPlaneFliesAwayAndTheNextFliesIn() {
        drawFor(2000);
        renderer.changePlane(3);
        assertEquals(PlaneState.FLY_AWAY, renderer.statePlane);

        drawFor(1000);
        assertEquals(PlaneState.FLY_AWAY, renderer.statePlane);
        assertEquals(0, renderer.config.currentPlane);

        drawFor(1000);
        assertEquals(PlaneState.FLY_IN, renderer.statePlane);
        assertEquals(3, renderer.config.currentPlane);

        drawFor(2000);
        assertEquals(PlaneState.NORMAL, renderer.statePlane);
    }

    /**
     * One frame per second of the test's clock.
     */
    private void drawFor(long millis) {
        for (long end = now + millis; now < end; ) {
            now += 1000;
            renderer.onDrawFrame(null);
        }
    }
}
