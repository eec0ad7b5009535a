package org.nortavo.livewallpapertulips.common.sensors;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

/**
 * Integrates the gyroscope into two angles in radians: the tilt about the device's x axis, kept
 * within 0..rotXMax and starting at rotXMax, and the turn about its z axis.
 */
public class SensorsHelper implements SensorEventListener {
    private static final float NANOSECONDS = 1.0e-9f;

    private final SensorManager sensorManager;
    private final Sensor gyroscope;
    private final float rotXMax;
    private float rotX;
    private float rotZ;
    private long lastTimestamp;
    private boolean started;

    public SensorsHelper(Context context, float rotXMax) {
        sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        gyroscope = sensorManager == null ? null : sensorManager.getDefaultSensor(Sensor.TYPE_GYROSCOPE);
        this.rotXMax = rotXMax;
        rotX = rotXMax;
    }

    /**
     * Does nothing on a device without a gyroscope or when already started.
     */
    public void start() {
        if (gyroscope != null && !started) {
            lastTimestamp = 0;
            started = sensorManager.registerListener(this, gyroscope, SensorManager.SENSOR_DELAY_GAME);
        }
    }

    public void stop() {
        if (started) {
            sensorManager.unregisterListener(this);
            started = false;
        }
    }

    public float getRotX() {
        return rotX;
    }

    public float getRotZ() {
        return rotZ;
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        if (lastTimestamp != 0) {
            float dt = (event.timestamp - lastTimestamp) * NANOSECONDS;
            rotX = Math.max(0.0f, Math.min(rotXMax, rotX + event.values[0] * dt));
            rotZ += event.values[2] * dt;
        }
        lastTimestamp = event.timestamp;
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }
}
