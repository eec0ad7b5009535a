/*
 * Two terrain phases: steady display or a transition between terrains.
 */
package org.nortavo.livewallpapertulips.common.voxelairplanes;

public enum TerrainState {
    NORMAL,
    TRANSITION
}
