/*
 * Holds a min and a max Point3D in public mutable fields; the no-argument constructor leaves both
 * null.
 */
package org.nortavo.livewallpapertulips.common;

public class BoundingBox {
    public Point3D min;
    public Point3D max;

    public BoundingBox(Point3D min, Point3D max){
        this.min = min;
        this.max = max;
    }

    public BoundingBox(){

    }
}
