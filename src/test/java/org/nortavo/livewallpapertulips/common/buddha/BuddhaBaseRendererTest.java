/*
 * Sends two gyroscope events through Robolectric's sensor manager and checks that the camera of
 * the statue scene turns by the integrated angle while keeping its orbit radius. A gyroscope
 * sensor is added before the renderer is built, and gyro mode is switched on. SceneHost then draws
 * one frame, so the renderer has a view matrix from which to read the starting eye position.
 */
package org.nortavo.livewallpapertulips.common.buddha;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.nortavo.livewallpapertulips.common.PhoneWallpaper;
import org.nortavo.livewallpapertulips.common.Point3D;
import org.nortavo.livewallpapertulips.common.SceneHost;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;

@RunWith(RobolectricTestRunner.class)
public class BuddhaBaseRendererTest {

    @Test
    public void gyroscopeTurnsTheCameraAroundTheStatue() throws InterruptedException {
        Context context = RuntimeEnvironment.getApplication();
        ShadowSensorManager sensors = shadowOf(context.getSystemService(SensorManager.class));
        Sensor gyroscope = ShadowSensor.newInstance(Sensor.TYPE_GYROSCOPE);
        sensors.addSensor(gyroscope);
        BuddhaBaseRenderer renderer = new BuddhaBaseRenderer(context, new PhoneWallpaper());
        renderer.setGyro(true);
        Point3D before = SceneHost.eye(SceneHost.run(renderer, 1).getViewMatrix());

        // A quarter turn about the device's z axis, over one second.
        long start = 1_000_000_000L;
        // The first event, with a zero rate, sets the timestamp that the next event is measured
        // from. The second event, at pi/2 rad/s about z over one second, integrates to a quarter
        // turn.
        sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(gyroscope)
                .setValues(new float[]{0, 0, 0}).setTimestamp(start).build());
        sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(gyroscope)
                .setValues(new float[]{0, 0, (float) Math.PI / 2}).setTimestamp(start + 1_000_000_000L).build());
        renderer.onDrawFrame(null);
        Point3D after = SceneHost.eye(renderer.getViewMatrix());

        // The camera orbits at 460 and the device's turn is taken off its angle, while the slow
        // automatic turn adds far less than a degree between the frames.
        double turn = Math.atan2(after.x, after.y) - Math.atan2(before.x, before.y);
        // IEEEremainder folds the angle difference into [-pi, pi], so a jump of atan2 across pi
        // does not spoil the comparison. The tolerance of 0.05 rad is about 3 degrees.
        assertEquals(-Math.PI / 2, Math.IEEEremainder(turn, 2 * Math.PI), 0.05);
        // The turn must leave the horizontal distance from the statue's axis unchanged.
        assertEquals(460, Math.hypot(after.x, after.y), 0.01);
    }
}
