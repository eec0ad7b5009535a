/*
 * Moves a flying creature along a spline with a small state machine driven by tick. While it
 * flies, a private flight clock advances by the wall-clock gap between ticks. Its fraction of
 * rotationInterval picks the spline point, and a point just ahead on the spline gives the heading
 * angles. When the point drops below a height threshold, the creature sits for a random time, and
 * the flight clock stops while it sits. It then flies in TakingOff, without the landing test,
 * until the path climbs back above the threshold.
 */
package org.nortavo.livewallpapertulips.common.bamboo;

import java.util.Random;

import org.nortavo.livewallpapertulips.common.Point3D;
import org.nortavo.livewallpapertulips.common.Spline3D;

public class Dragonfly {
    // milliseconds
    protected static final float SIT_DURATION = 2000;
    /**
     * Compared with the spline point's z: a flying creature lands below it, and a creature taking
     * off goes back to Flying above it.
     */
    protected static final float HEIGHT_THRESHOLD = 1.0f;

    /**
     * Null until the first fly call, so getCurrentPoint returns null before that.
     */
    protected Point3D currentPoint;
    protected Point3D currentRotation;
    protected long rotationInterval = 10000;
    protected long rotationTimer = 0;
    protected long currTimeMillis = 0;
    protected long lastSystemTimeMillis = 0;
    protected long sitDuration;
    protected long pauseTimer = 0;

    protected float scale;
    protected Spline3D spline;

    protected int diffuseTexture;

    protected enum State {
        Flying,
        StoppedFlying,
        Sitting,
        TakingOff
    }

    protected State currentState = State.Flying;

    /**
     * Returns where the flight clock is within the current interval, as a fraction clamped to [0,
     * 1]. The interval restarts when the timer is unset or has run out. With interval 10000 and
     * timer 20000, clock 25000 gives 0.5. Clock 30001 resets the timer to 30001 and gives 0.
     */
    protected double getRotation() {
        if (rotationTimer == 0 || currTimeMillis - rotationTimer > rotationInterval) {
            rotationTimer = currTimeMillis;
        }

        return Math.max(Math.min(((double) currTimeMillis - rotationTimer) / rotationInterval, 1), 0);
    }

    public Point3D getCurrentPoint() {
        return currentPoint;
    }

    public Point3D getCurrentRotation() {
        return currentRotation;
    }

    public void tick(final long currentTimeMillis) {
        switch (currentState) {
            case Flying:
                fly(currentTimeMillis);
                break;
            case TakingOff:
                fly(currentTimeMillis, true);
                break;
            case Sitting:
                sit(currentTimeMillis);
                break;
        }
    }

    protected void sit(final long currentTimeMillis) {
        // lastSystemTimeMillis is kept current while sitting, so the next fly call adds only the
        // time since the last tick and the pause never advances the flight clock.
        lastSystemTimeMillis = currentTimeMillis;

        // Once the wall clock passes pauseTimer, currTimeMillis is set to pauseTimer and
        // rotationTimer moves forward by sitDuration, both before the switch to TakingOff.
        if (currentTimeMillis > pauseTimer) {
            currTimeMillis = pauseTimer;
            rotationTimer += sitDuration;
            currentState = State.TakingOff;
        }
    }

    protected void fly(final long currentTimeMillis) {
        fly(currentTimeMillis, false);
    }

    protected void fly(final long currentTimeMillis, final boolean takingOff) {
        // On the very first tick lastSystemTimeMillis is still 0, so the whole currentTimeMillis
        // is added to the flight clock.
        currTimeMillis += currentTimeMillis - lastSystemTimeMillis;
        lastSystemTimeMillis = currentTimeMillis;

        currentPoint = spline.getCurrentPoint(getRotation());

        double xPos = currentPoint.x;
        double yPos = currentPoint.y;
        double zPos = currentPoint.z;

        // a point slightly ahead on the spline gives the heading
        double rot = getRotation() + 0.0001;
        // Near fraction 1 the look-ahead wraps to the start of the spline instead of leaving the
        // [0, 1] range.
        if (rot > 1) {
            rot = rot - 1;
        }
        Point3D nextPoint = spline.getCurrentPoint(rot);
        // Each angle is in degrees within [-180, 180]. It is atan2 of the offset between the
        // current point and the look-ahead point, taken in one coordinate plane.
        currentRotation.x = (float) (Math.atan2(zPos - nextPoint.z, yPos - nextPoint.y) * 180 / Math.PI);
        currentRotation.y = (float) (Math.atan2(zPos - nextPoint.z, xPos - nextPoint.x) * 180 / Math.PI);
        currentRotation.z = (float) (Math.atan2(yPos - nextPoint.y, xPos - nextPoint.x) * 180 / Math.PI);

        currentPoint = spline.getCurrentPoint(getRotation());

        // A creature taking off skips the landing test, so while still below the threshold it
        // cannot land again at once.
        if (takingOff) {
            if (currentPoint.z > HEIGHT_THRESHOLD) {
                currentState = State.Flying;
            }
        } else if (currentPoint.z < HEIGHT_THRESHOLD) {
            // sitDuration falls between 2000 and just under 4000 ms, and pauseTimer is the
            // wall-clock time at which sitting ends.
            sitDuration = (long) (new Random().nextFloat() * SIT_DURATION + SIT_DURATION);
            pauseTimer = lastSystemTimeMillis + sitDuration;
            currentState = State.Sitting;
        }
    }

    public float getScale() {
        return scale;
    }

    public int getDiffuseTexture() {
        return diffuseTexture;
    }

    public void setDiffuseTexture(int diffuseTexture) {
        this.diffuseTexture = diffuseTexture;
    }
}
