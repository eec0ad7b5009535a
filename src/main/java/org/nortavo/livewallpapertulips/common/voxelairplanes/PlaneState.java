/*
 * Three plane phases: normal flight, flying away and flying in.
 */
package org.nortavo.livewallpapertulips.common.voxelairplanes;

public enum PlaneState {
    NORMAL,
    FLY_AWAY,
    FLY_IN
}
