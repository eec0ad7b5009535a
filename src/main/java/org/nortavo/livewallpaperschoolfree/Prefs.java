/*
 * Settings screen plus static accessors for every wallpaper option. onCreate points the preference
 * manager at the file named by PREFERENCES and inflates the layout that getSettingsResource
 * chooses, which DreamPrefs overrides. It then registers itself as a change listener until
 * onDestroy. Each static getter reads one key with its default, turning the time and camera-mode
 * strings into enums and the speed string into an int. The wallpaper engine, the dream surface
 * view and the dream service all call these getters.
 */
package org.nortavo.livewallpaperschoolfree;

import android.content.SharedPreferences;
import android.os.Bundle;

import com.brinonex.livewallpaperschoolcommon.CameraMode;
import com.brinonex.livewallpaperschoolcommon.TimeOfDay;
import com.google.android.gms.ads.AdView;

import org.nortavo.commonads.BasePrefsWithAds;

public class Prefs extends BasePrefsWithAds
		implements SharedPreferences.OnSharedPreferenceChangeListener {

	/**
	 * Wallpaper, WallpaperDreamService and WallpaperGLSurfaceView open preferences by package name
	 * instead, so they share these settings only when that name equals this string.
	 */
	public static final String PREFERENCES = "org.nortavo.livewallpaperschoolfree";

	public static final String OPT_AUTOROTATE = "autorotate";
	private static final boolean OPT_AUTOROTATE_DEF = true;

	public static final String OPT_SPEED = "speed";
	/**
	 * Stored as a string and parsed to an int by getSpeed, so any value written under this key
	 * must be a decimal integer.
	 */
	private static final String OPT_SPEED_DEF = "3";

	public static final String OPT_INTERACTIVE = "dream_interactive";
	private static final boolean OPT_INTERACTIVE_DEF = false;

	public static final String OPT_TIME = "time";
	/**
	 * Must stay one of the strings getTime recognises, or the value silently falls back to Auto.
	 */
	public static final String OPT_TIME_DEF = "auto";

	public static final String OPT_CAMERA_MODE = "camera_mode";
	/**
	 * Must stay one of the strings getCameraMode recognises, or the value silently falls back to
	 * Rotating.
	 */
	public static final String OPT_CAMERA_MODE_DEF = "rotate";

	public static final String OPT_ROTATION_IMPULSE = "rotation_impulse";
	private static final boolean OPT_ROTATION_IMPULSE_DEF = true;

	public static final String OPT_DUST = "dust";
	private static final boolean OPT_DUST_DEF = true;

	public static final String OPT_DOUBLETAP = "doubletap";
	private static final boolean OPT_DOUBLETAP_DEF = true;

	public static final String OPT_CHARACTER = "character";
	private static final boolean OPT_CHARACTER_DEF = true;

	public static final String OPT_POSE = "pose";
	private static final String OPT_POSE_DEF = "standing";

	public static final String OPT_HAIR = "hair";
	private static final String OPT_HAIR_DEF = "yellow";

	public static final String OPT_EYE = "eye";
	private static final String OPT_EYE_DEF = "black";

	public static final String OPT_BODY = "body";
	private static final String OPT_BODY_DEF = "body1";

	public static final String OPT_BOKEH = "bokeh";
	private static final boolean OPT_BOKEH_DEF = true;

	protected AdView mAdView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must run before addPreferencesFromResource so the inflated preferences load and save in
		// the PREFERENCES file rather than the default one.
		getPreferenceManager().setSharedPreferencesName(PREFERENCES);
		addPreferencesFromResource(getSettingsResource());
        // Set up a listener whenever a key changes
        getPreferenceManager().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);
    }

	
	@Override
	protected String getAdUnitId() {
		return "ca-app-pub-0000000000000000/0000000000";
	}

	/**
	 * Layout resource for the settings screen; DreamPrefs returns its own layout here.
	 */
	protected int getSettingsResource() {
		return R.xml.settings;
	}

	@Override
	protected void onDestroy() {
		// Removes the listener that onCreate registered, before the base teardown runs.
		getPreferenceManager().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
		super.onDestroy();
	}

	public static boolean getAutoRotate(SharedPreferences prefs) {
		return prefs.getBoolean(OPT_AUTOROTATE, OPT_AUTOROTATE_DEF);
	}

	public static int getSpeed(SharedPreferences prefs) {
		// For example, "3" gives 3; a stored string that is not an integer makes Integer.parseInt
		// throw NumberFormatException.
		return Integer.parseInt(prefs.getString(OPT_SPEED, OPT_SPEED_DEF));
	}

	public static boolean getInteractive(SharedPreferences prefs) {
		return prefs.getBoolean(OPT_INTERACTIVE, OPT_INTERACTIVE_DEF);
	}

	public static TimeOfDay getTime(SharedPreferences prefs) {
		// Maps the stored string to an enum by exact, case-sensitive match; for example, "dusk"
		// gives Dusk.
		String timeOfDay = prefs.getString(OPT_TIME, OPT_TIME_DEF);
		if (timeOfDay.equals("auto")) {
			return TimeOfDay.Auto;
		} else if (timeOfDay.equals("day")) {
			return TimeOfDay.Day;
		} else if (timeOfDay.equals("dusk")) {
			return TimeOfDay.Dusk;
		} else if (timeOfDay.equals("dawn")) {
			return TimeOfDay.Dawn;
		} else if (timeOfDay.equals("night")) {
			return TimeOfDay.Night;
		}
		// Any unmatched string, such as "Day" or "noon", ends here and is treated the same as
		// "auto".
		return TimeOfDay.Auto;
	}

	public static boolean getDust(SharedPreferences prefs) {
		return prefs.getBoolean(OPT_DUST, OPT_DUST_DEF);
	}

	public static boolean getCharacter(SharedPreferences prefs) {
		return prefs.getBoolean(OPT_CHARACTER, OPT_CHARACTER_DEF);
	}

	public static CameraMode getCameraMode(SharedPreferences prefs) {
		// "rotate" maps to Rotating and "fixed" to Fixed; any other string also yields Rotating.
		String cameraModeString = prefs.getString(OPT_CAMERA_MODE, OPT_CAMERA_MODE_DEF);
		if (cameraModeString.equals("rotate")) {
			return CameraMode.Rotating;
		} else if (cameraModeString.equals("fixed")) {
			return CameraMode.Fixed;
		}
		return CameraMode.Rotating;
	}

	public static boolean getRotationImpulse(SharedPreferences prefs) {
		return prefs.getBoolean(OPT_ROTATION_IMPULSE, OPT_ROTATION_IMPULSE_DEF);
	}

	public static boolean getDoubleTap(SharedPreferences prefs) {
		return prefs.getBoolean(OPT_DOUBLETAP, OPT_DOUBLETAP_DEF);
	}

	/**
	 * This getter and the hair, eye and body getters return the stored string unchecked, so the
	 * renderer receives exactly what was saved.
	 */
	public static String getPose(SharedPreferences prefs) {
		return prefs.getString(OPT_POSE, OPT_POSE_DEF);
	}

	public static String getHair(SharedPreferences prefs) {
		return prefs.getString(OPT_HAIR, OPT_HAIR_DEF);
	}

	public static String getEye(SharedPreferences prefs) {
		return prefs.getString(OPT_EYE, OPT_EYE_DEF);
	}

	public static String getBody(SharedPreferences prefs) {
		return prefs.getString(OPT_BODY, OPT_BODY_DEF);
	}

	public static boolean getBokeh(SharedPreferences prefs) {
		return prefs.getBoolean(OPT_BOKEH, OPT_BOKEH_DEF);
	}
	
	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
	}

}
