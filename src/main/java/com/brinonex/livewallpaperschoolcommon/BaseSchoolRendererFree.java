package com.brinonex.livewallpaperschoolcommon;

import android.content.Context;

import org.nortavo.livewallpapertulips.common.IWallpaper;

/**
 * Free variant that keeps scene 1 and day time regardless of the user's time-of-day preference.
 */
public class BaseSchoolRendererFree extends BaseSchoolRenderer {
	
	public BaseSchoolRendererFree(Context context, IWallpaper wallpaper) {
		super(context, wallpaper);

		// Scene 1 is chosen before any time update runs.
		currentScene = 1;
	}

	/**
	 * Sets time of the day, regardless of the current setting of the user preference
	 * @param timeOfDay Ignored; day is always applied
	 */
	@Override
	public void setTimeOfDay(TimeOfDay timeOfDay) {
		// The argument is ignored, so Auto, Night, Dawn and Dusk all end up as Day with scene 1.
		this.timeOfDay = TimeOfDay.Day;
		this.currentScene = 1;
		// Both flags are cleared, so the fixed day scene is neither reloaded nor changed over
		// time.
		this.bReloadScene = false;
		this.bDynamicScene = false;
	}
	
	@Override
	protected void updateTimeOfDay(float time) {

		// Scene 1 is forced again on every update, whatever the time value is.
		currentScene = 1;
	}

}
