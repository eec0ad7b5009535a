/*
 * Dream service that shows a WallpaperGLSurfaceView and takes its interactive flag from the
 * dream_interactive option, which is false by default.
 */
package org.nortavo.livewallpaperschoolfree;

import org.nortavo.livewallpapertulips.common.BaseWallpaperDreamService;
import org.nortavo.livewallpapertulips.common.BaseWallpaperGLSurfaceView;

public class WallpaperDreamService extends BaseWallpaperDreamService {

	@Override
	protected BaseWallpaperGLSurfaceView getView() {
		return new WallpaperGLSurfaceView(this);
	}

	@Override
	protected boolean getInteractive() {
		return Prefs.getInteractive(getSharedPreferences(this.getPackageName(), MODE_PRIVATE));
	}

}
