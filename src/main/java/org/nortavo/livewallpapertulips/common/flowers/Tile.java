package org.nortavo.livewallpapertulips.common.flowers;

import org.nortavo.livewallpapertulips.common.BoundingBox;

/* A Tile is just the bounding box and offsets of instances
 */

public class Tile {
    public BoundingBox boundingBox;
    public BoundingBox boundingBoxInternal;
    /**
     * This tile's instances are the range starting at instancesOffset, instancesCount long.
     */
    public int instancesCount;
    public int instancesOffset;
}
