/*
 * Defines fixed scene data: object counts, six bird paths and a float table named for particles.
 * Each bird interpolator is a private static field configured in its own static block right after
 * its declaration. BIRD_PATHS then wraps those same objects together with a rotation value. Java
 * runs static initializers in textual order, so all the blocks finish before BIRD_PATHS is built;
 * moving BIRD_PATHS above them would store null interpolators.
 */
package org.nortavo.livewallpapertulips.common.floatingislands;

import org.nortavo.livewallpapertulips.common.Point3D;
import org.nortavo.livewallpapertulips.common.camera.CameraPosition;
import org.nortavo.livewallpapertulips.common.camera.CameraPositionInterpolator;
import org.nortavo.livewallpapertulips.common.camera.CameraPositionPair;

public class SceneParams {

    /**
     * These counts are package-private and visible only inside this package; PARTICLES_COUNT alone
     * is public.
     */
    static final int TREES_COUNT = 1360;
    static final int ROCKS1_COUNT = 97;
    static final int ROCKS2_COUNT = 119;
    static final int ROCKS3_COUNT = 60;
    static final int ROCKS4_COUNT = 40;
    static final int ROCKS5_COUNT = 70;
    /**
     * Equals the number of triples in each of the two blocks of PARTICLES_TEXTURE.
     */
    public static final int PARTICLES_COUNT = 40;

    private static final CameraPositionInterpolator birds1 = new CameraPositionInterpolator();
    static {
        // All six interpolators get the same reverse flag and speed; they differ only in minimum
        // duration and in their pose pair.
        birds1.setReverse(true);
        birds1.setSpeed(1000.0f);
        // Minimum durations differ per path, from 15384.616 here up to 23076.924 for birds2;
        // birds3 and birds6 share 18461.54.
        birds1.setMinDuration(15384.616f);
        birds1.setPosition(new CameraPositionPair() {{
            start = new CameraPosition() {{
                // Positions are written as double literals. Across all six paths the third
                // component only varies between 44 and 51, while the first two span several
                // hundred units.
                position = new Point3D(-21.162155151367188, 257.8841247558594, 45);
                // Start and end rotations are identical in every bird pair, so only the position
                // changes along a path.
                rotation = new Point3D(0.09479612112045288, 3.1140060424804688, 0);
            }};
            end = new CameraPosition() {{
                // Worked numbers: this path runs from second coordinate 257.88 to -567.83, a
                // change of about 825.7, while the first coordinate changes by only about 34.4.
                position = new Point3D(13.270217895507812, -567.8276977539062, 47);
                rotation = new Point3D(0.09479612112045288, 3.1140060424804688, 0);
            }};
            // Each bird pair sets speedMultiplier to 1 explicitly rather than leaving it at its
            // default.
            speedMultiplier = 1f;
        }});
    }
    private static final CameraPositionInterpolator birds2 = new CameraPositionInterpolator();
    static {
        birds2.setReverse(true);
        birds2.setSpeed(1000.0f);
        birds2.setMinDuration(23076.924f);
        birds2.setPosition(new CameraPositionPair() {{
            start = new CameraPosition() {{
                position = new Point3D(-183.71414184570312, 99.32198333740234, 45);
                rotation = new Point3D(0.17399953305721283, 1.7340009212493896, 0);
            }};
            end = new CameraPosition() {{
                position = new Point3D(181.34555053710938, 29.235549926757812, 51);
                rotation = new Point3D(0.17399953305721283, 1.7340009212493896, 0);
            }};
            speedMultiplier = 1f;
        }});
    }
    private static final CameraPositionInterpolator birds3 = new CameraPositionInterpolator();
    static {
        birds3.setReverse(true);
        birds3.setSpeed(1000.0f);
        birds3.setMinDuration(18461.54f);
        birds3.setPosition(new CameraPositionPair() {{
            start = new CameraPosition() {{
                position = new Point3D(-257.13592529296875, 193.58749389648438, 45);
                rotation = new Point3D(0.13199906051158905, 2.6340126991271973, 0);
            }};
            end = new CameraPosition() {{
                position = new Point3D(88.29415893554688, -352.470458984375, 44);
                rotation = new Point3D(0.13199906051158905, 2.6340126991271973, 0);
            }};
            speedMultiplier = 1f;
        }});
    }
    private static final CameraPositionInterpolator birds4 = new CameraPositionInterpolator();
    static {
        birds4.setReverse(true);
        birds4.setSpeed(1000.0f);
        birds4.setMinDuration(16923.078f);
        birds4.setPosition(new CameraPositionPair() {{
            start = new CameraPosition() {{
                position = new Point3D(-167.41603088378906, -272.6703796386719, 44);
                rotation = new Point3D(0.09000006318092346, 0.9119994640350342, 0);
            }};
            end = new CameraPosition() {{
                position = new Point3D(213.55006408691406, 31.966976165771484, 44);
                rotation = new Point3D(0.09000006318092346, 0.9119994640350342, 0);
            }};
            speedMultiplier = 1f;
        }});
    }
    private static final CameraPositionInterpolator birds5 = new CameraPositionInterpolator();
    static {
        birds5.setReverse(true);
        birds5.setSpeed(1000.0f);
        birds5.setMinDuration(20769.232f);
        birds5.setPosition(new CameraPositionPair() {{
            start = new CameraPosition() {{
                position = new Point3D(249.5919189453125, 274.224365234375, 45);
                rotation = new Point3D(0.12599891424179077, 4.177173137664795, 0);
            }};
            end = new CameraPosition() {{
                position = new Point3D(-359.8509216308594, -126.64541625976562, 46);
                rotation = new Point3D(0.12599891424179077, 4.177173137664795, 0);
            }};
            speedMultiplier = 1f;
        }});
    }
    private static final CameraPositionInterpolator birds6 = new CameraPositionInterpolator();
    static {
        birds6.setReverse(true);
        birds6.setSpeed(1000.0f);
        birds6.setMinDuration(18461.54f);
        birds6.setPosition(new CameraPositionPair() {{
            start = new CameraPosition() {{
                position = new Point3D(-293.573486328125, -56.97015380859375, 44);
                rotation = new Point3D(0.1500007063150406, 1.7520021200180054, 0);
            }};
            end = new CameraPosition() {{
                position = new Point3D(204.3482666015625, -165.2449188232422, 44);
                rotation = new Point3D(0.1500007063150406, 1.7520021200180054, 0);
            }};
            speedMultiplier = 1f;
        }});
    }

    /**
     * Six paths, one per interpolator. Each BirdPath holds a reference to the same static
     * interpolator object, not a copy, so any state that interpolator keeps is shared by
     * everything that holds it. birds2 and birds6 both get rotation 1.3.
     */
    public static final BirdPath[] BIRD_PATHS = new BirdPath[] {
            new BirdPath() {{
                // Rotation is 0 here; the other paths use values between 0.4 and 5.2.
                positionInterpolator = birds1;
                rotation = 0f;
            }},
            new BirdPath() {{
                positionInterpolator = birds2;
                rotation = 1.3f;
            }},
            new BirdPath() {{
                positionInterpolator = birds3;
                rotation = 0.4f;
            }},
            new BirdPath() {{
                positionInterpolator = birds4;
                rotation = 2.4f;
            }},
            new BirdPath() {{
                positionInterpolator = birds5;
                rotation = 5.2f;
            }},
            new BirdPath() {{
                positionInterpolator = birds6;
                rotation = 1.3f;
            }},
    };
    /**
     * Holds 240 floats, read as 80 triples. In the first 40 triples, the first two values sit
     * around the origin at angles that step by 9 degrees per triple, starting at (0, 109.34) and
     * reaching (96.45, about 0) at the eleventh triple. Their radii run from about 90 to 158, and
     * the third value lies between 0 and 1. The next 40 triples are unit-length two-component
     * vectors whose third value is 0. Entries such as 5.906098E-15 are floating-point remainders
     * where a coordinate is zero.
     */
    public static final float[] PARTICLES_TEXTURE = new float[] {0.f,109.33522f,0.37623054f,18.296822f,115.52158f,0.9735696f,40.07831f,123.34835f,0.9489979f,53.0584f,104.132965f,0.3955387f,52.92046f,72.83876f,0.21751055f,77.07959f,77.07959f,0.6271644f,89.51839f,65.03892f,0.09570534f,140.46587f,71.57093f,0.11565172f,124.71988f,40.523945f,0.8316103f,116.28448f,18.417652f,0.9442916f,96.4539f,5.906098E-15f,0.63368315f,100.69601f,-15.948681f,0.34450552f,112.028984f,-36.40042f,0.7332211f,121.5772f,-61.94668f,0.80259657f,87.274635f,-63.408733f,0.5099507f,75.29038f,-75.29038f,0.3431202f,57.61146f,-79.29537f,0.5325697f,62.653454f,-122.964325f,0.9086721f,39.55871f,-121.74919f,0.20184125f,20.01173f,-126.34909f,0.019150008f,1.537326E-14f,-125.5322f,0.7560109f,-15.470498f,-97.67688f,0.14542536f,-29.331072f,-90.27176f,0.9554778f,-57.38894f,-112.63213f,0.16189203f,-79.82161f,-109.86502f,0.7064903f,-91.21758f,-91.21758f,0.18791826f,-83.31748f,-60.533695f,0.84978765f,-84.89885f,-43.258125f,0.7625481f,-109.935936f,-35.720352f,0.52328634f,-105.941536f,-16.77949f,0.20997299f,-119.121994f,-2.1882356E-14f,0.23730786f,-126.071815f,19.967813f,0.70928264f,-123.89083f,40.25457f,0.7182042f,-95.06672f,48.43891f,0.96458155f,-90.53593f,65.7782f,0.9754693f,-99.50846f,99.50846f,0.57516354f,-91.17821f,125.49604f,0.91330504f,-55.748764f,109.41311f,0.42722398f,-33.923084f,104.40452f,0.82860994f,-15.828043f,99.934326f,0.77006507f,0.84906393f,0.52829015f,0.f,0.6372724f,-0.7706386f,0.f,0.28161737f,-0.9595268f,0.f,-0.5477819f,0.83662117f,0.f,-0.9983054f,0.05819255f,0.f,0.8545888f,0.5193052f,0.f,-0.51507777f,0.85714346f,0.f,-0.12161592f,0.99257725f,0.f,0.9979423f,0.064117976f,0.f,0.82302207f,0.5680094f,0.f,0.8809898f,0.47313532f,0.f,0.14319317f,-0.9896948f,0.f,-0.9224264f,-0.38617292f,0.f,-0.4738156f,0.88062406f,0.f,0.41264105f,-0.91089374f,0.f,0.85954404f,-0.51106167f,0.f,-0.60390145f,0.797059f,0.f,-0.30081004f,0.9536841f,0.f,-0.91681546f,0.39931113f,0.f,-0.26559862f,0.9640837f,0.f,-0.97375065f,-0.22761735f,0.f,0.1519489f,-0.98838836f,0.f,0.52162266f,-0.8531763f,0.f,0.722154f,-0.6917323f,0.f,0.7094042f,0.7048019f,0.f,0.43244392f,-0.90166086f,0.f,-0.53451f,0.84516215f,0.f,-0.5497979f,-0.8352977f,0.f,-0.7202206f,-0.6937451f,0.f,-0.837321f,-0.5467116f,0.f,0.9102758f,-0.41400227f,0.f,0.42838264f,-0.9035974f,0.f,0.86186874f,0.50713146f,0.f,-0.92726845f,-0.37439716f,0.f,-0.5296787f,0.84819835f,0.f,0.96903735f,-0.24691412f,0.f,-0.18182524f,0.98333085f,0.f,0.23687306f,-0.97154063f,0.f,0.9924237f,0.1228622f,0.f,-0.34151626f,0.93987584f,0.f};
}
