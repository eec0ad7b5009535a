/*
 * Pairs one position interpolator with a fixed rotation value for a single path.
 */
package org.nortavo.livewallpapertulips.common.floatingislands;

import org.nortavo.livewallpapertulips.common.camera.CameraPositionInterpolator;

public class BirdPath {
    public CameraPositionInterpolator positionInterpolator;
    public float rotation;
}
