/*
 * Thin subclass that hands the context and wallpaper to BaseSchoolRendererFree; the setters and
 * changeSpeed used elsewhere come from that base.
 */
package org.nortavo.livewallpaperschoolfree;

import android.content.Context;

import com.brinonex.livewallpaperschoolcommon.BaseSchoolRendererFree;

import org.nortavo.livewallpapertulips.common.IWallpaper;

public class SchoolRenderer extends BaseSchoolRendererFree {

	public SchoolRenderer(Context context, IWallpaper pWallpaper) {
		super(context, pWallpaper);
	}

}
