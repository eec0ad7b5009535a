/*
 * Holds six fixed Spline3D paths built from literal coordinate tables and published as public
 * static constants created when the class loads. Each constant passes three parallel arrays of the
 * same length to the Spline3D constructor. Every array starts and ends with two zero entries
 * around the values that vary. Within each constant, the third array keeps one value across all of
 * its non-padding entries.
 */
package org.nortavo.livewallpapertulips.common.cartooncastle;

import org.nortavo.livewallpapertulips.common.Spline3D;

public class Spline {
    /**
     * Four non-padding points, with the third array held at 20 for each of them.
     */
    public final static Spline3D SPLINE_WALL_INNER_1 = new Spline3D(
            new double[]{0.,  0., 102., 100., 108., 106.,  0.,  0.},
            new double[]{0.,  0.,  44.,  60.,  60.,  44.,  0.,  0.},
            new double[]{0.,  0.,  20.,  20.,  20.,  20.,  0.,  0.}
    );

    /**
     * Eight points: four at 100 in the first array stepping 20 down to -40 in the second, then
     * four more at 106 or 108 climbing back from -40 to 20.
     */
    public final static Spline3D SPLINE_WALL_INNER_2 = new Spline3D(
            new double[]{0.,  0., 100., 100., 100., 100., 106., 106., 108., 106.,  0.,  0.},
            new double[]{0.,  0.,  20.,   0., -20., -40., -40., -20.,   0.,  20.,  0.,  0.},
            new double[]{0.,  0.,  20.,  20.,  20.,  20.,  20.,  20.,  20.,  20.,  0.,  0.}
    );

    /**
     * The points run out to (259.8, -50) and then come back through the earlier points in reverse
     * order, so the path retraces itself.
     */
    public final static Spline3D SPLINE_WALL_INNER_3 = new Spline3D(
            new double[]{0.,  0., 121.24000000000001, 138.56, 155.88, 173.2, 190.51999999999998, 207.83999999999997, 225.15999999999997, 242.48000000000002, 259.8, 242.48000000000002, 225.15999999999997, 207.83999999999997, 190.51999999999998, 173.2, 155.88, 138.56, 121.24000000000001,  0.,  0.},
            new double[]{0.,  0., -70.,   -80.,   -90.,   -100., -90.,   -80.,   -70.,   -60.,   -50.,  -60.,   -70.,   -80.,   -90.,   -100., -90.,   -80.,   -70.,   0.,  0.},
            new double[]{0.,  0.,  20.,    20.,    20.,     20.,   20.,    20.,    20.,    20.,    20.,   20.,    20.,    20.,    20.,    20.,   20.,    20.,    20.,   0.,  0.}
    );

    /**
     * Same out-and-back shape as INNER_3: the turning point (259.8, 50) appears twice, and the
     * last five points repeat the first five in reverse.
     */
    public final static Spline3D SPLINE_WALL_INNER_4 = new Spline3D(
            new double[]{0.,  0., 190.51999999999998, 207.83999999999997, 225.15999999999997, 242.48000000000002, 259.8, 259.8, 242.48000000000002, 225.15999999999997, 207.83999999999997, 190.51999999999998,  0., 0.},
            new double[]{0.,  0., 70.,    80.,    70.,     60.,   50.,    50.,   60.,    70.,    80.,    70.,    0., 0.},
            new double[]{0.,  0., 20.,    20.,    20.,     20.,   20.,    20.,   20.,    20.,    20.,    20.,    0., 0.}
    );

    /**
     * Only two points between the padding, with the third array at 40 rather than 20.
     */
    public final static Spline3D SPLINE_WALL_INNER_5 = new Spline3D(
            new double[]{0.,  0., 17.32, 86.6,  0.,  0.},
            new double[]{0.,  0., -110., -70., 0.,  0.},
            new double[]{0.,  0., 40.,   40.,  0.,  0.}
    );

    /**
     * The third array is zero throughout, padding included.
     */
    public final static Spline3D SPLINE_WALL_INNER_6 = new Spline3D(
            new double[]{0.,  0., -51.959999999999994, -34.64, 17.32, 34.64, 34.64, 17.2,  -17.32, -51.959999999999994, 0., 0.},
            new double[]{0.,  0., -30.,   -60.,   -70.,  -40.,  0.,    30.,   30.,    10.,   0., 0.},
            new double[]{0.,  0.,  0.,     0.,     0.,    0.,    0.,     0.,    0.,     0.,    0., 0.}
    );
}
