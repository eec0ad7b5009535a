/*
 * Opens a screensaver settings screen when a preference is tapped, trying the generic dream
 * settings action, then a fixed TV settings activity, then the main settings screen, and starting
 * the first one an installed activity can receive.
 */
package org.nortavo.livewallpapertulips.common.ui;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.preference.Preference;
import android.provider.Settings;

import java.util.List;

public class TvScreensaverSettingsOnClickListener implements Preference.OnPreferenceClickListener {

    private final Context context;

    public TvScreensaverSettingsOnClickListener(Context context) {
        this.context = context;
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        Intent intent = new Intent("android.settings.DREAM_SETTINGS");
        if (!intentAvailable(intent)) {
            intent = new Intent(Intent.ACTION_MAIN)
                    .setClassName("com.android.tv.settings", "com.android.tv.settings.device.display.daydream.DaydreamActivity");

            // The general settings intent is not checked, so it is started whenever neither
            // specific screen resolves.
            if (!intentAvailable(intent))
                intent = new Intent(Settings.ACTION_SETTINGS);
        }
        context.startActivity(intent);
        // Returning true marks the click as handled.
        return true;
    }

    private boolean intentAvailable(Intent intent) {
        // An empty list means no installed activity matches the intent.
        List<ResolveInfo> list = context.getPackageManager().queryIntentActivities(intent, 0);
        return !list.isEmpty();
    }
}
