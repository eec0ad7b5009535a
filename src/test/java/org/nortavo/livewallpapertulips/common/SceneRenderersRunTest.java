package org.nortavo.livewallpapertulips.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;

import java.util.Arrays;
import java.util.List;
import java.util.function.BiFunction;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.nortavo.livewallpapertulips.common.airport.AirportBaseRenderer;
import org.nortavo.livewallpapertulips.common.bonsai.BonsaiBaseRenderer;
import org.nortavo.livewallpapertulips.common.buddha.BuddhaBaseRenderer;
import org.nortavo.livewallpapertulips.common.buddha.StatueBaseRenderer;
import org.nortavo.livewallpapertulips.common.cartooncastle.CastleBaseRenderer;
import org.nortavo.livewallpapertulips.common.floatingislands.FloatingIslandsBaseRenderer;
import org.nortavo.livewallpapertulips.common.flowers.FlowersBaseRenderer;
import org.nortavo.livewallpapertulips.common.rose.RoseBaseRenderer;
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

    /** Plays the statue app's part: it picks the statue and loads its parts. */
    public static class Statue extends StatueBaseRenderer {
        public Statue(Context context, IWallpaper wallpaper) {
            super(context, wallpaper);
            setBuddha("1");
        }

        @Override
        protected void loadStatueModels() {
            super.loadStatueModels();
            fmStatueParts = new FullModel[]{FullModel.loadModel(null, mWallpaper.getContext(), "models/statue1")};
        }
    }

    /**
     * A bonsai build names its asset set in its version, ".1" being ETC1 and PNG. Our app's "1.0"
     * names none, and loadGLData would end the process.
     */
    private static BaseRenderer bonsai(Context context, IWallpaper wallpaper) {
        shadowOf(context.getPackageManager()).getInternalMutablePackageInfo(context.getPackageName())
                .versionName = "2.1";
        return new BonsaiBaseRenderer(context, wallpaper);
    }

    @ParameterizedRobolectricTestRunner.Parameters(name = "{0}")
    public static List<Object[]> scenes() {
        BiFunction<Context, IWallpaper, BaseRenderer> airport = AirportBaseRenderer::new;
        BiFunction<Context, IWallpaper, BaseRenderer> voxelAirplanes = VoxelAirplanesBaseRenderer::new;
        BiFunction<Context, IWallpaper, BaseRenderer> floatingIslands = FloatingIslandsBaseRenderer::new;
        BiFunction<Context, IWallpaper, BaseRenderer> flowers = FlowersBaseRenderer::new;
        BiFunction<Context, IWallpaper, BaseRenderer> castle = CastleBaseRenderer::new;
        BiFunction<Context, IWallpaper, BaseRenderer> bonsai = SceneRenderersRunTest::bonsai;
        BiFunction<Context, IWallpaper, BaseRenderer> buddha = BuddhaBaseRenderer::new;
        BiFunction<Context, IWallpaper, BaseRenderer> statue = Statue::new;
        BiFunction<Context, IWallpaper, BaseRenderer> rose = RoseBaseRenderer::new;
        // Vertical fields of view in degrees, portrait and landscape; null checks the aspect ratio
        // alone. The airport widens its view while the camera moves to the next pair (its
        // projection has a test of its own). The bonsai starts as the silhouette, which widens the
        // view 1.3 times; the rose's frustum spans +-1 at its near plane of 2.
        return Arrays.asList(new Object[][]{
                {"Airport", airport, null, null},
                {"VoxelAirplanes", voxelAirplanes, 35f, 25f},
                {"FloatingIslands", floatingIslands, 90f, 80f},
                {"Flowers", flowers, 30f, 20f},
                {"Castle", castle, 60f, 35f},
                {"Bonsai", bonsai, 1.3f * 45, null},
                {"Buddha", buddha, 40f, 25f},
                {"Statue", statue, 40f, null},
                {"Rose", rose, (float) Math.toDegrees(2 * Math.atan(0.5)), null},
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
