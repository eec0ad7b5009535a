/*
 * Holds three public float coordinates that callers read and change directly; the no-argument
 * constructor gives the origin.
 */
package org.nortavo.livewallpapertulips.common;

/**
 * Mutable point or vector in scene space.
 */
public class Point3D {
    public float x;
    public float y;
    public float z;

    public Point3D() {
    }

    public Point3D(float x, float y, float z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    /**
     * The doubles are narrowed to float.
     */
    public Point3D(double x, double y, double z) {
        this((float) x, (float) y, (float) z);
    }
}
