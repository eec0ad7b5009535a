package org.nortavo.livewallpapertulips.common.reaper;

import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.nortavo.livewallpapertulips.common.PhoneWallpaper;
import org.nortavo.livewallpapertulips.common.Point3D;
import org.nortavo.livewallpapertulips.common.SceneHost;
import org.nortavo.livewallpapertulips.common.ShadowDeviceGLES20;
import org.nortavo.livewallpapertulips.common.camera.CameraPositionPair;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
/**
 * The reaper scene draws its depth pre-pass into a framebuffer that exists only on ES 3, as its
 * devices have.
 */
@Config(shadows = ShadowDeviceGLES20.class)
public class ReaperRendererTest {

    @Test
    public void cameraStartsItsFlightAroundTheReaperLookingAtHim() throws InterruptedException {
        Context context = RuntimeEnvironment.getApplication();
        ReaperRenderer renderer = SceneHost.run(new ReaperRenderer(context, new PhoneWallpaper()), 3);
        float[] view = renderer.getViewMatrix();
        Point3D eye = SceneHost.eye(view);

        // A flight lasts at least 7 s, so a few frames in, the camera is on the line between the
        // ends of a pair, near the start: the first end, or the other when it runs in reverse.
        boolean nearAStart = false;
        for (CameraPositionPair pair : SceneConfig.Companion.getCAMERAS()) {
            nearAStart |= nearStartOf(eye, pair.start.position, pair.end.position)
                    || nearStartOf(eye, pair.end.position, pair.start.position);
        }
        assertTrue(eye.x + ", " + eye.y + ", " + eye.z, nearAStart);

        // The reaper stands on the z axis, his middle at z = 12 where the rotating camera looks;
        // the flights keep 8 or more away and look his way, the close-ups up to 54 degrees off.
        float dx = -eye.x;
        float dy = -eye.y;
        float dz = 12 - eye.z;
        double distance = Math.sqrt(dx * dx + dy * dy + dz * dz);
        // The camera looks along -z of its space, the third row of the view's rotation negated.
        double cosine = -(view[2] * dx + view[6] * dy + view[10] * dz) / distance;
        assertTrue(Math.hypot(eye.x, eye.y) >= 8);
        assertTrue("cosine " + cosine, cosine > Math.cos(Math.toRadians(60)));
    }

    private static boolean nearStartOf(Point3D eye, Point3D start, Point3D end) {
        float[] flight = {end.x - start.x, end.y - start.y, end.z - start.z};
        float[] travelled = {eye.x - start.x, eye.y - start.y, eye.z - start.z};
        double length2 = flight[0] * flight[0] + flight[1] * flight[1] + flight[2] * flight[2];
        // One pair only turns the camera, its ends at one place.
        double t = length2 == 0 ? 0
                : (travelled[0] * flight[0] + travelled[1] * flight[1] + travelled[2] * flight[2]) / length2;
        double offLine2 = travelled[0] * travelled[0] + travelled[1] * travelled[1] + travelled[2] * travelled[2]
                - t * t * length2;
        return t >= 0 && t < 0.2 && offLine2 < 1e-3;
    }
}
