/*
 * Settings screen for the dream, which inflates R.xml.dreamsettings instead of the wallpaper
 * settings layout.
 */
package org.nortavo.livewallpaperschoolfree;

public class DreamPrefs extends  Prefs {

    @Override
    protected int getSettingsResource() {
        return R.xml.dreamsettings;
    }

}
