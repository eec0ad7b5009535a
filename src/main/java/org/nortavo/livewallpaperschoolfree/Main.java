/*
 * Launcher activity that gives the shared MainActivity base the Wallpaper service class to work
 * with.
 */
package org.nortavo.livewallpaperschoolfree;

import org.nortavo.livewallpapertulips.common.MainActivity;

public class Main extends MainActivity {

    @Override
    protected Class<?> getWallpaperClass() {
        return Wallpaper.class;
    }

}
