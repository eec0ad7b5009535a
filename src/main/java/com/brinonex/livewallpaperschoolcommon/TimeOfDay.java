package com.brinonex.livewallpaperschoolcommon;

/**
 * Time of day
 */
public enum TimeOfDay {
	/**
	 * Auto is the only value that names no period. BaseSchoolRendererFree turns any value into
	 * Day.
	 */
	Auto, Night, Dawn, Day, Dusk;
}
