/*
 * Runs each museum-style scene on a phone-sized surface for two frames and checks its camera
 * through the view matrix and the scene's own rules. Each parameter row pairs a constructor with a
 * check that receives the renderer after the second frame. The checks cover orbit geometry for
 * Stonehenge and Lanhoso, a path along preset camera pairs for Versailles and the base museum, and
 * how many room chunks are loaded and drawn. ShadowDeviceGLES20 records the draws, and the
 * chunk-shader checks rely on those records.
 */
package org.nortavo.livewallpapertulips.common.museum;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.opengl.Matrix;

import java.util.Arrays;
import java.util.List;
import java.util.function.BiFunction;
import java.util.function.Consumer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.nortavo.livewallpapertulips.common.IWallpaper;
import org.nortavo.livewallpapertulips.common.PhoneWallpaper;
import org.nortavo.livewallpapertulips.common.Point3D;
import org.nortavo.livewallpapertulips.common.ShadowDeviceGLES20;
import org.nortavo.livewallpapertulips.common.camera.CameraPositionPair;
import org.nortavo.livewallpapertulips.common.lanhoso.LanhosoBaseRenderer;
import org.nortavo.livewallpapertulips.common.stonehenge.StonehengeBaseRenderer;
import org.nortavo.livewallpapertulips.common.versailles.VersaillesBaseRenderer;
import org.robolectric.ParameterizedRobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(ParameterizedRobolectricTestRunner.class)
@Config(shadows = ShadowDeviceGLES20.class)
public class MuseumScenesTest {

    @ParameterizedRobolectricTestRunner.Parameters(name = "{0}")
    public static List<Object[]> scenes() {
        BiFunction<Context, IWallpaper, MuseumBaseRenderer> stonehenge = StonehengeBaseRenderer::new;
        BiFunction<Context, IWallpaper, MuseumBaseRenderer> lanhoso = LanhosoBaseRenderer::new;
        BiFunction<Context, IWallpaper, MuseumBaseRenderer> versailles = VersaillesBaseRenderer::new;
        BiFunction<Context, IWallpaper, MuseumBaseRenderer> museum = MuseumBaseRenderer::new;
        // Stonehenge: radius 10000 + 10000 (1 - s) at height 1500 + 5000 s, so radius + 2 height
        // stays 23000.
        Consumer<MuseumBaseRenderer> orbitOfStonehenge = renderer ->
                assertEquals(23000, horizontal(renderer.cameraPosition) + 2 * renderer.cameraPosition.z, 1);
        // Lanhoso orbits at a horizontal radius of 15000, keeps its height between 7500 and 9500,
        // and fills eight chunk slots.
        Consumer<MuseumBaseRenderer> orbitAndChunksOfLanhoso = renderer -> {
            assertEquals(15000, horizontal(renderer.cameraPosition), 1);
            assertTrue(renderer.cameraPosition.z >= 7500 && renderer.cameraPosition.z <= 9500);
            assertChunks(renderer, 8);
        };
        // The eye is checked against the camera pairs of preset 0 from the Versailles presets.
        // Slot 6, the last of the seven chapel chunks, must have its bounds loaded.
        Consumer<MuseumBaseRenderer> pairsAndChunksOfVersailles = renderer -> {
            assertTrue(onAPair(renderer.cameraPosition, org.nortavo.livewallpapertulips.common.versailles.Presets.presets[0].cameras));
            assertChunks(renderer, 7);
            assertNotNull(renderer.models[6].getPointBoundingMin());
            assertTrue(ShadowDeviceGLES20.drew(CHUNK_SHADER));
            // The galerie's eight chunks replace the chapel's seven on the next frame.
            renderer.setPreset(1);
            // The draws are cleared so drew sees only the frame after the preset change.
            ShadowDeviceGLES20.clearDraws();
            renderer.onDrawFrame(null);
            assertChunks(renderer, 8);
            assertTrue(ShadowDeviceGLES20.drew(CHUNK_SHADER));
        };
        // The base museum uses the presets of this package and fills ten chunk slots.
        Consumer<MuseumBaseRenderer> pairsAndChunksOfTheBilliardRoom = renderer -> {
            assertTrue(onAPair(renderer.cameraPosition, Presets.presets[0].cameras));
            assertChunks(renderer, 10);
            assertTrue(ShadowDeviceGLES20.drew(CHUNK_SHADER));
        };
        // The first column only names each case in the runner's output.
        return Arrays.asList(new Object[][]{
                {"Stonehenge", stonehenge, orbitOfStonehenge},
                {"Lanhoso", lanhoso, orbitAndChunksOfLanhoso},
                {"Versailles", versailles, pairsAndChunksOfVersailles},
                {"Museum", museum, pairsAndChunksOfTheBilliardRoom},
        });
    }

    /**
     * Only the sharpening shader that draws the room chunks takes derivatives.
     */
    private static final String CHUNK_SHADER = "fwidth";

    private final BiFunction<Context, IWallpaper, MuseumBaseRenderer> create;
    private final Consumer<MuseumBaseRenderer> cameraAndRoom;

    public MuseumScenesTest(String name, BiFunction<Context, IWallpaper, MuseumBaseRenderer> create,
                            Consumer<MuseumBaseRenderer> cameraAndRoom) {
        this.create = create;
        this.cameraAndRoom = cameraAndRoom;
    }

    @Test
    public void cameraMovesAsThePositionCameraOfTheSceneSays() throws InterruptedException {
        final Context context = RuntimeEnvironment.getApplication();
        MuseumBaseRenderer renderer = create.apply(context, new PhoneWallpaper());
        renderer.onSurfaceCreated(null, null);
        renderer.onSurfaceChanged(null, 1080, 1920);

        renderer.onDrawFrame(null);
        float[] firstView = renderer.getViewMatrix().clone();
        // The 50 ms pause lets the clock-driven camera move before the second frame, so the two
        // view matrices differ.
        Thread.sleep(50);
        // The draws are forgotten just before the second frame, so the chunk-shader checks in
        // cameraAndRoom see only that frame.
        ShadowDeviceGLES20.clearDraws();
        renderer.onDrawFrame(null);

        assertFalse(Arrays.equals(firstView, renderer.getViewMatrix()));
        // The view matrix puts the camera at the origin.
        float[] eye = {renderer.cameraPosition.x, renderer.cameraPosition.y, renderer.cameraPosition.z, 1};
        float[] inView = new float[4];
        // Multiplying the eye point (w = 1) by the view matrix gives its position in view space.
        // This must be the origin, with the sum of the absolute coordinates under 0.5.
        Matrix.multiplyMV(inView, 0, renderer.getViewMatrix(), 0, eye, 0);
        assertEquals(0, Math.abs(inView[0]) + Math.abs(inView[1]) + Math.abs(inView[2]), 0.5);
        cameraAndRoom.accept(renderer);
    }

    /**
     * Distance from the vertical z axis, ignoring height.
     */
    private static float horizontal(Point3D p) {
        return (float) Math.hypot(p.x, p.y);
    }

    /**
     * Slots 0 to chunks - 1 must be filled, and the next slot, if the array has one, must be
     * empty. For example, a count of 8 on a 10-slot array checks slots 0 to 7 and that slot 8 is
     * null.
     */
    private static void assertChunks(MuseumBaseRenderer renderer, int chunks) {
        for (int i = 0; i < chunks; i++) {
            assertNotNull("chunk " + i, renderer.models[i]);
        }
        if (chunks < renderer.models.length) {
            assertNull(renderer.models[chunks]);
        }
    }

    /**
     * A point lies on the segment when passing through it adds almost no length. With start at 0,
     * end at 10 and the eye at 5 on the line, 5 + 5 - 10 = 0, which is under 0.5. An eye 1 to the
     * side of the midpoint gives about 0.2 and is still accepted.
     */
    private static boolean onAPair(Point3D eye, CameraPositionPair[] cameras) {
        for (CameraPositionPair pair : cameras) {
            Point3D start = pair.start.position;
            Point3D end = pair.end.position;
            if (distance(start, eye) + distance(eye, end) - distance(start, end) < 0.5) {
                return true;
            }
        }
        return false;
    }

    /**
     * Euclidean distance in three dimensions, computed in double.
     */
    private static double distance(Point3D a, Point3D b) {
        return Math.sqrt(Math.pow(a.x - b.x, 2) + Math.pow(a.y - b.y, 2) + Math.pow(a.z - b.z, 2));
    }
}
