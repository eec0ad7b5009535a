/*
 * Surface view used by the dream service. It creates a SchoolRenderer, copies every option from
 * preferences into it, and turns quick horizontal swipes into speed changes. getRendererInstance
 * also opens the preferences that initSettings reads, so it must run first. Touch handling repeats
 * the wallpaper engine's swipe test but has no double-tap detector.
 */
package org.nortavo.livewallpaperschoolfree;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.MotionEvent;
import android.view.SurfaceHolder;

import org.nortavo.livewallpapertulips.common.BaseRenderer;
import org.nortavo.livewallpapertulips.common.BaseWallpaperGLSurfaceView;
import org.nortavo.livewallpapertulips.common.IWallpaper;

public class WallpaperGLSurfaceView extends BaseWallpaperGLSurfaceView {

	private SharedPreferences mPreferences;
	private float prevX;
	private float prevY;
	private long lastTouchTime;

	@Override
	protected BaseRenderer getRendererInstance(Context context, IWallpaper wallpaper) {
		// Side effect: assigns mPreferences, which initSettings needs; calling initSettings before
		// this leaves it null, and the Prefs getters then throw NullPointerException.
		mPreferences = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
		BaseRenderer r = new SchoolRenderer(context, wallpaper);
		r.setResources(getResources());
		return r;
	}

	public WallpaperGLSurfaceView(Context context) {
		super(context);
        // Low-profile mode dims the system bars while this view is shown.
        setSystemUiVisibility(SYSTEM_UI_FLAG_LOW_PROFILE);
	}

	/**
	 * Applies the same options, in the same order, as the wallpaper engine's getRenderer; wasOpen
	 * is not consulted.
	 */
	@Override
	protected void initSettings(boolean wasOpen) {
		((SchoolRenderer) renderer).setAutoRotate(Prefs.getAutoRotate(mPreferences));
		((SchoolRenderer) renderer).setSpeed(Prefs.getSpeed(mPreferences));
		((SchoolRenderer) renderer).setTimeOfDay(Prefs.getTime(mPreferences));
		((SchoolRenderer) renderer).setDust(Prefs.getDust(mPreferences));
		((SchoolRenderer) renderer).setCameraMode(Prefs.getCameraMode(mPreferences));
		((SchoolRenderer) renderer).setRotationImpulse(Prefs.getRotationImpulse(mPreferences));
		((SchoolRenderer) renderer).setPose(Prefs.getPose(mPreferences));
		((SchoolRenderer) renderer).setHair(Prefs.getHair(mPreferences));
		((SchoolRenderer) renderer).setEye(Prefs.getEye(mPreferences));
		((SchoolRenderer) renderer).setCharacter(Prefs.getCharacter(mPreferences));
		((SchoolRenderer) renderer).setBody(Prefs.getBody(mPreferences));
		((SchoolRenderer) renderer).setBokeh(Prefs.getBokeh(mPreferences));
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		super.surfaceDestroyed(holder);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {

		// Same thresholds as the wallpaper engine: more than 30 px horizontally, a
		// horizontal-to-vertical ratio above 0.5, and under 700 ms.
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			prevX = event.getX();
			prevY = event.getY();
			lastTouchTime = System.currentTimeMillis();
		}
		if (event.getAction() == MotionEvent.ACTION_UP) {
			float deltaX = event.getX() - prevX;
			float deltaY = event.getY() - prevY;

			if (Math.abs(deltaX) > 30) {
				if (Math.abs(deltaX / deltaY) > 0.5) {
					if (System.currentTimeMillis() - lastTouchTime < 700) {
						((SchoolRenderer) renderer).changeSpeed(deltaX);
					}
				}
			}
		}
		// Returning true for ACTION_DOWN is what makes Android deliver the later ACTION_UP to this
		// view.
		return true;
	}

}
