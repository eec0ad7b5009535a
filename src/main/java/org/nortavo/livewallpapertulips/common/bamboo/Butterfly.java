/*
 * Dragonfly variant that takes its spline, rotation interval and scale in the constructor and
 * holds a second texture handle next to the inherited diffuse one. All of its motion comes from
 * the inherited tick.
 */
package org.nortavo.livewallpapertulips.common.bamboo;

import org.nortavo.livewallpapertulips.common.Point3D;
import org.nortavo.livewallpapertulips.common.Spline3D;

public class Butterfly extends Dragonfly {
    private int alphaTexture;

    public Butterfly(Spline3D spline, long rotationInterval, float scale) {
        // fly writes x, y and z into currentRotation in place, so the object must exist before the
        // first tick; currentPoint stays null until that tick.
        currentRotation = new Point3D();

        this.spline = spline;
        this.rotationInterval = rotationInterval;
        this.scale = scale;

        currentState = State.Flying;
    }

    public int getAlphaTexture() {
        return alphaTexture;
    }

    public void setAlphaTexture(int alphaTexture) {
        this.alphaTexture = alphaTexture;
    }
}
