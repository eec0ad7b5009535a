/*
 * Groups instances into tiles, hides the tiles that a visibility test rejects, and draws each
 * remaining tile's instance range. cull writes the shared culledTiles flags and drawTiles reads
 * them, so each draw reflects the most recent cull, or the constructor's flags if cull has not run
 * yet.
 */
package org.nortavo.livewallpapertulips.common.flowers;

import org.nortavo.livewallpapertulips.common.FullModel;
import org.nortavo.livewallpapertulips.common.RendererWithExposedMethods;
import org.nortavo.livewallpapertulips.common.flowers.shaders.InstancedTexturePositionsShader;
import org.nortavo.livewallpapertulips.common.utils.BoundingBoxVisibility;

public class TiledInstances {
    public Tile[] tiles;
    protected boolean[] culledTiles;

    /**
     * culledTiles must be at least as long as tiles, because both loops index it by tile position.
     */
    public TiledInstances(Tile[] tiles, boolean[] culledTiles) {
        this.tiles = tiles;
        this.culledTiles = culledTiles;
    }

    public void cull(BoundingBoxVisibility boundingBoxVisibility) {
        for (int i=0; i<tiles.length; i++) {
            Tile t = tiles[i];
            culledTiles[i] = boundingBoxVisibility.isBboxCulled(t.boundingBox);
        }
    }

    public void drawTiles(InstancedTexturePositionsShader shader, FullModel model, RendererWithExposedMethods renderer, float dimming) {
        for (int i=0; i<tiles.length; i++) {
            Tile t = tiles[i];
            // dimming scales each tile's instance count and rounds it. For example, 7 instances at
            // dimming 0.5 gives round(3.5) = 4, and a dimming of 0 gives 0, so the tile is
            // skipped.
            int count = Math.round(t.instancesCount * dimming);
            if (count == 0 || culledTiles[i])
                continue;
            // Every tile passes the same fixed zero and one arguments, so tiles differ only in
            // their instance offset and count.
            shader.drawInstanced(renderer, model,
                    0, 0, 0,
                    0, 0, 0,
                    1, 1, 1,
                    t.instancesOffset, count);
        }
    }
}
