/*
 * Renders the rooms by plugging the Presets table into the shared museum renderer. It resolves the
 * active preset by index, loads that room's numbered model chunks and ASTC texture, and turns dust
 * and flames off.
 */
package org.nortavo.livewallpapertulips.common.versailles;

import android.content.Context;

import org.nortavo.livewallpapertulips.common.FullModel;
import org.nortavo.livewallpapertulips.common.FullModelSeparatedPosition;
import org.nortavo.livewallpapertulips.common.IWallpaper;
import org.nortavo.livewallpapertulips.common.museum.MuseumBaseRenderer;
import org.nortavo.livewallpapertulips.common.museum.Preset;

public class VersaillesBaseRenderer extends MuseumBaseRenderer {


    @Override
    protected Preset getPreset() {
        // currentPreset must be 0 to 3, or the array access throws. For example, 1 returns
        // galerie.
        return Presets.presets[currentPreset];
    }

    public VersaillesBaseRenderer(Context activity, IWallpaper iWallpaper) {
        super(activity, iWallpaper);

        bDrawDust = false;
    }

    @Override
    protected void loadChunks(Preset preset) {
        for (int i = 0; i < preset.chunks; i++) {
            // Uses the separated-position loader when bMaliBifrost is set. On that path models[i]
            // is cast, so the slot must hold null or that type.
            if (bMaliBifrost) {
                models[i] = FullModelSeparatedPosition.loadModelSeparatedPosition((FullModelSeparatedPosition) models[i], mWallpaper.getContext(), "models/" + preset.roomName + "/" + (i + 1), false, 0, 6, 12, 2, -2);
            } else {
                models[i] = FullModel.loadModel(models[i], mWallpaper.getContext(), "models/" + preset.roomName + "/" + (i + 1), false);
            }
            // Runs for every chunk after either loader.
            models[i].loadDataBoundingBox(mWallpaper.getContext());
        }
    }

    @Override
    protected void loadAstcModelTexture(Preset preset) {
        // Preset 3 ("salle") has mipmap levels up to 12, and every other preset up to 13.
        int maxMipmap = currentPreset == 3 ? 12 : 13;
        // For opera this loads textures/opera.astc with maxMipmap 13.
        textureModel = getGLLoader().loadAstcRgbaTexture("textures/" + preset.roomName + ".astc", maxMipmap);
    }

    @Override
    protected void loadDustAndFlames() {
        // no dust or flames
    }

    @Override
    protected void drawFlames(Preset preset) {
        // no flames
    }
}
