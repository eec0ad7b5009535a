/*
 * Renderer variant that overrides nothing, passing context and wallpaper straight to
 * BaseSchoolRenderer.
 */
package com.brinonex.livewallpaperschoolcommon;

import android.content.Context;

import org.nortavo.livewallpapertulips.common.IWallpaper;

public class BaseSchoolRendererFull extends BaseSchoolRenderer {

	public BaseSchoolRendererFull(Context context, IWallpaper wallpaper) {
		super(context, wallpaper);

	}

}
