/*
 * Checks shared scene data without a GL context. It checks the camera spline's end points and the
 * look-at spline's start, and that 1001 evenly spaced samples of the camera path lie strictly
 * inside the room bounds. It also checks that a scene's toon diffuse colour given in 0..255
 * integers is stored divided by 255, while a float colour is kept as written. assertPoint compares
 * each axis with a 0.01 tolerance.
 */
package com.brinonex.livewallpaperschoolcommon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.nortavo.livewallpapertulips.common.GLColor;
import org.nortavo.livewallpapertulips.common.Point3D;
import org.nortavo.livewallpapertulips.common.Spline3D;

public class CamerasTest {

    private static void assertPoint(double x, double y, double z, Point3D p) {
        assertEquals(x, p.x, 0.01);
        assertEquals(y, p.y, 0.01);
        assertEquals(z, p.z, 0.01);
    }

    @Test
    public void cameraPathRunsThroughItsPointsInsideTheRoom() {
        Spline3D camera = Cameras.getPath().getCameraSpline();
        // the ends are the first and the last real point, not the zero padding
        assertPoint(-133.0, 190.0, 125.0, camera.getCurrentPoint(0));
        // t = 1 is the spline's last point, compared like t = 0 to within 0.01 per axis.
        assertPoint(-159.165405, 198.451752, 125.081451, camera.getCurrentPoint(1));
        assertPoint(-60.0, 390.0, 66.0, Cameras.getPath().getLookatSpline().getCurrentPoint(0));

        Point3D min = Scenes.ROOM_SIZE_MIN, max = Scenes.ROOM_SIZE_MAX;
        // i runs from 0 to 1000 inclusive, so both ends are sampled. The comparisons are strict,
        // so a point lying exactly on a wall fails and the message gives its t.
        for (int i = 0; i <= 1000; i++) {
            Point3D p = camera.getCurrentPoint(i / 1000.0);
            assertTrue("t=" + i / 1000.0, p.x > min.x && p.x < max.x && p.y > min.y && p.y < max.y
                    && p.z > min.z && p.z < max.z);
        }
    }

    @Test
    public void integerColoursAreNormalisedFrom255() {
        GLColor diffuse = Scenes.getScenes()[0].getColorToonDiffuse();
        // For example, 214 / 255 is about 0.839. The 1e-6 tolerance leaves room only for float
        // rounding.
        assertEquals(214 / 255f, diffuse.r, 1e-6);
        assertEquals(192 / 255f, diffuse.g, 1e-6);
        assertEquals(157 / 255f, diffuse.b, 1e-6);
        // Alpha must be exactly 1, because the delta is 0.
        assertEquals(1f, diffuse.a, 0);
        // float colours stay as given
        assertEquals(0.9453125f, Scenes.getScenes()[1].getColorToonDiffuse().r, 0);
    }
}
