/*
 * Per-plane settings: a name, three-float props rows, a banking factor, and body and glass models.
 */
package org.nortavo.livewallpapertulips.common.voxelairplanes;

import org.nortavo.livewallpapertulips.common.FullModel;

public class PlanePreset {
    public String name;
    public float[][] props;
    public float banking;
    public FullModel modelBody, modelGlass;
}
