package org.nortavo.livewallpapertulips.common;

import android.service.wallpaper.WallpaperService;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;

/**
 * Plays the system's part of saying whether a wallpaper engine shows the preview: Robolectric
 * attaches no engine to the system, which would say it.
 */
@Implements(WallpaperService.Engine.class)
public class ShadowWallpaperEngine {
    private boolean preview;

    @Implementation
    protected boolean isPreview() {
        return preview;
    }

    public static void setPreview(WallpaperService.Engine engine, boolean preview) {
        ((ShadowWallpaperEngine) Shadow.extract(engine)).preview = preview;
    }
}
