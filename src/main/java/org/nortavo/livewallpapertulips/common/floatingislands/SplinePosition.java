/*
 * Computes points on a closed wavy loop around the origin from a parameter t, where each whole
 * step of t makes one full turn.
 */
package org.nortavo.livewallpapertulips.common.floatingislands;

public class SplinePosition {

    /**
     * Shared result buffer. The first overload returns this same array, so the next call
     * overwrites the values an earlier caller received.
     */
    static float[] transientSplinePosition = new float[3];
    private static final double numSpikesXY1 = 7;
    private static final double numSpikesXY2 = 19;
    private static final double spikeLength1 = 16;
    private static final double spikeLength2 = 3;
    private static final double numSpikesZ1 = 4;
    private static final double numSpikesZ2 = 8;
    private static final double mainRadius = 120;
    private static final double splineAmplitudeZ1 = 1;
    private static final double splineAmplitudeZ2 = 3;
    private static final double cameraHeightOffset = 7;

    /**
     * Example: t = 0.25 gives s = π/2. Both radius sines are then -1 and both height sines are 0,
     * so r = 101 + offset and the point is (101 + offset, about 0, 7).
     */
    public static float[] positionOnSpline(double t, double offset) {
        double s = 2.0 * Math.PI * t;
        // Radius with two frequencies
        double r = mainRadius + spikeLength1 * Math.sin(s * numSpikesXY1) + spikeLength2 * Math.sin(s * numSpikesXY2) + offset;
        // Z coordinate with two sine spikes
        double z = splineAmplitudeZ1 * Math.sin(s * numSpikesZ1) + splineAmplitudeZ2 * Math.sin(s * numSpikesZ2);
        // Final 3D coordinate
        transientSplinePosition[0] = (float)(r * Math.sin(s));
        transientSplinePosition[1] = (float)(r * Math.cos(s));
        transientSplinePosition[2] = (float)(cameraHeightOffset + z);
        return transientSplinePosition;
    }

    /**
     * Copies the shared buffer into room, so the result survives later calls; room needs at least
     * three elements.
     */
    public static float[] positionOnSpline(double t, double offset, float[] room) {
        positionOnSpline(t, offset);
        room[0] = transientSplinePosition[0];
        room[1] = transientSplinePosition[1];
        room[2] = transientSplinePosition[2];
        return room;
    }
}
