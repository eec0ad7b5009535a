package org.nortavo.livewallpapertulips.common;

import static org.junit.Assert.assertArrayEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.opengl.Matrix;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.nortavo.livewallpapertulips.common.bonsai.BonsaiBaseRenderer;
import org.nortavo.livewallpapertulips.common.buddha.BuddhaBaseRenderer;
import org.nortavo.livewallpapertulips.common.buddha.StatueBaseRenderer;
import org.nortavo.livewallpapertulips.common.rose.RoseBaseRenderer;
import org.robolectric.ParameterizedRobolectricTestRunner;
import org.robolectric.ParameterizedRobolectricTestRunner.Parameters;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.Collection;

/**
 * Each scene created as its app creates it and run on the GL stand-in: surface created and
 * changed, then frames, each of which sets the scene's own projection.
 */
@RunWith(ParameterizedRobolectricTestRunner.class)
public class SceneRenderersTest {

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

    @Parameters(name = "{0}")
    public static Collection<Object[]> scenes() {
        // Portrait field of view in degrees (0: Rose's frustum with sides at +-aspect and +-1),
        // near and far planes. Bonsai starts as the silhouette, which widens the view 1.3 times.
        return Arrays.asList(new Object[][]{
                {"bonsai", 1.3f * 45, 10f, 1000f},
                {"buddha", 40f, 50f, 2000f},
                {"statue", 40f, 50f, 2300f},
                {"rose", 0f, 2f, 250f},
        });
    }

    private final String scene;
    private final float fov;
    private final float near;
    private final float far;

    public SceneRenderersTest(String scene, float fov, float near, float far) {
        this.scene = scene;
        this.fov = fov;
        this.near = near;
        this.far = far;
    }

    @Test
    public void framesUseTheScenesProjection() throws InterruptedException {
        Context context = RuntimeEnvironment.getApplication();
        IWallpaper wallpaper = SceneHost.wallpaper(context);
        BaseRenderer renderer;
        switch (scene) {
            case "bonsai":
                // A bonsai build names its asset set in its version, ".1" being ETC1 and PNG. Our
                // app's "1.0" names none, and loadGLData would end the process.
                shadowOf(context.getPackageManager()).getInternalMutablePackageInfo(context.getPackageName())
                        .versionName = "2.1";
                renderer = new BonsaiBaseRenderer(context, wallpaper);
                break;
            case "buddha":
                renderer = new BuddhaBaseRenderer(context, wallpaper);
                break;
            case "statue":
                renderer = new Statue(context, wallpaper);
                break;
            default:
                renderer = new RoseBaseRenderer(context, wallpaper);
        }

        SceneHost.run(renderer, 3);

        float aspect = (float) SceneHost.WIDTH / SceneHost.HEIGHT;
        float[] expected = new float[16];
        if (fov > 0) {
            Matrix.perspectiveM(expected, 0, fov, aspect, near, far);
        } else {
            Matrix.frustumM(expected, 0, -aspect, aspect, -1, 1, near, far);
        }
        assertArrayEquals(expected, renderer.getProjectionMatrix(), 1e-5f);
    }
}
