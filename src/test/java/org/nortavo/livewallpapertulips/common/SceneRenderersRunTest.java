package org.nortavo.livewallpapertulips.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Context;

import java.util.Arrays;
import java.util.List;
import java.util.function.BiFunction;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.nortavo.livewallpapertulips.common.airport.AirportBaseRenderer;
import org.nortavo.livewallpapertulips.common.cartooncastle.CastleBaseRenderer;
import org.nortavo.livewallpapertulips.common.floatingislands.FloatingIslandsBaseRenderer;
import org.nortavo.livewallpapertulips.common.flowers.FlowersBaseRenderer;
import org.nortavo.livewallpapertulips.common.voxelairplanes.VoxelAirplanesBaseRenderer;
import org.robolectric.ParameterizedRobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * Each scene as an app runs it: created with a context and a wallpaper, then a surface in
 * portrait and one in landscape, each drawn for a few frames.
 */
@RunWith(ParameterizedRobolectricTestRunner.class)
@Config(shadows = ShadowDeviceGLES20.class)
public class SceneRenderersRunTest {

    @ParameterizedRobolectricTestRunner.Parameters(name = "{0}")
    public static List<Object[]> scenes() {
        BiFunction<Context, IWallpaper, BaseRenderer> airport = AirportBaseRenderer::new;
        BiFunction<Context, IWallpaper, BaseRenderer> voxelAirplanes = VoxelAirplanesBaseRenderer::new;
        BiFunction<Context, IWallpaper, BaseRenderer> floatingIslands = FloatingIslandsBaseRenderer::new;
        BiFunction<Context, IWallpaper, BaseRenderer> flowers = FlowersBaseRenderer::new;
        BiFunction<Context, IWallpaper, BaseRenderer> castle = CastleBaseRenderer::new;
        // Vertical fields of view in degrees, portrait and landscape. The airport widens its view
        // while the camera moves to the next pair (its projection has a test of its own), so only
        // its aspect ratio is checked here.
        return Arrays.asList(new Object[][]{
                {"Airport", airport, null, null},
                {"VoxelAirplanes", voxelAirplanes, 35f, 25f},
                {"FloatingIslands", floatingIslands, 90f, 80f},
                {"Flowers", flowers, 30f, 20f},
                {"Castle", castle, 60f, 35f},
        });
    }

    private final BiFunction<Context, IWallpaper, BaseRenderer> create;
    private final Float fovPortrait;
    private final Float fovLandscape;

    public SceneRenderersRunTest(String name, BiFunction<Context, IWallpaper, BaseRenderer> create,
                                 Float fovPortrait, Float fovLandscape) {
        this.create = create;
        this.fovPortrait = fovPortrait;
        this.fovLandscape = fovLandscape;
    }

    @Test
    public void cameraMovesAndEachFrameProjectsForTheOrientation() throws InterruptedException {
        BaseRenderer renderer = create.apply(RuntimeEnvironment.getApplication(), new PhoneWallpaper());
        renderer.onSurfaceCreated(null, null);

        renderer.onSurfaceChanged(null, PhoneWallpaper.WIDTH, PhoneWallpaper.HEIGHT);
        renderer.onDrawFrame(null);
        float[] firstView = renderer.getViewMatrix().clone();
        Thread.sleep(50);
        renderer.onDrawFrame(null);
        assertFalse(Arrays.equals(firstView, renderer.getViewMatrix()));
        assertProjection(renderer.getProjectionMatrix(), fovPortrait, PhoneWallpaper.WIDTH, PhoneWallpaper.HEIGHT);

        renderer.onSurfaceChanged(null, PhoneWallpaper.HEIGHT, PhoneWallpaper.WIDTH);
        renderer.onDrawFrame(null);
        renderer.onDrawFrame(null);
        assertProjection(renderer.getProjectionMatrix(), fovLandscape, PhoneWallpaper.HEIGHT, PhoneWallpaper.WIDTH);
    }

    private static void assertProjection(float[] projection, Float fovDegrees, int width, int height) {
        if (fovDegrees != null) {
            assertEquals(1 / Math.tan(Math.toRadians(fovDegrees / 2)), projection[5], 1e-4);
        }
        assertEquals(projection[5] * height / width, projection[0], 1e-4);
    }
}
