/*
 * Stores an eye position and the point it looks at, each built from three floats; the getters
 * return the stored Point3D objects themselves.
 */
package org.nortavo.livewallpapertulips.common.bamboo;

import org.nortavo.livewallpapertulips.common.Point3D;

public class CameraPosition {
    private final Point3D position;
    private final Point3D target;

    public CameraPosition(float x, float y, float z, float tx, float ty, float tz) {
        this.position = new Point3D(x, y, z);
        this.target = new Point3D(tx, ty, tz);
    }

    public Point3D getPosition() {
        return position;
    }

    public Point3D getTarget() {
        return target;
    }
}
