package org.nortavo.livewallpapertulips.common;

/**
 * Catmull-Rom curve through control points given as separate x, y and z arrays. The arrays begin
 * and end with two padding entries that are not points of the curve. Between the first and the
 * last real point the curve is parameterised by t in 0..1, each segment taking an equal share.
 */
public class Spline3D {
    private static final int PADDING = 2;

    private final double[] x;
    private final double[] y;
    private final double[] z;
    private final int count;

    public Spline3D(double[] x, double[] y, double[] z) {
        this.x = x;
        this.y = y;
        this.z = z;
        count = x.length - 2 * PADDING;
    }

    /**
     * Real control point i, with the ends repeated beyond the first and the last one.
     */
    private int index(int i) {
        return PADDING + Math.max(0, Math.min(count - 1, i));
    }

    private static double catmullRom(double[] v, int i0, int i1, int i2, int i3, double s) {
        double p0 = v[i0], p1 = v[i1], p2 = v[i2], p3 = v[i3];
        return 0.5 * (2 * p1 + (p2 - p0) * s + (2 * p0 - 5 * p1 + 4 * p2 - p3) * s * s
                + (3 * p1 - p0 - 3 * p2 + p3) * s * s * s);
    }

    /**
     * Point of the curve at t, which is clamped to 0..1.
     */
    public Point3D getCurrentPoint(double t) {
        if (count < 2) {
            return new Point3D(x[index(0)], y[index(0)], z[index(0)]);
        }
        double position = Math.max(0.0, Math.min(1.0, t)) * (count - 1);
        int segment = Math.min((int) position, count - 2);
        double s = position - segment;
        int i0 = index(segment - 1), i1 = index(segment), i2 = index(segment + 1), i3 = index(segment + 2);
        return new Point3D(catmullRom(x, i0, i1, i2, i3, s), catmullRom(y, i0, i1, i2, i3, s),
                catmullRom(z, i0, i1, i2, i3, s));
    }

    /**
     * Direction of travel at t in degrees: x is the pitch above the xy plane, z the heading in the
     * xy plane measured from the x axis; y is always 0.
     */
    public Point3D getRotation(double t) {
        final double step = 0.001;
        Point3D a = getCurrentPoint(Math.min(t, 1.0 - step));
        Point3D b = getCurrentPoint(Math.min(t, 1.0 - step) + step);
        double dx = b.x - a.x, dy = b.y - a.y, dz = b.z - a.z;
        return new Point3D(Math.toDegrees(Math.atan2(dz, Math.hypot(dx, dy))), 0.0,
                Math.toDegrees(Math.atan2(dy, dx)));
    }
}
