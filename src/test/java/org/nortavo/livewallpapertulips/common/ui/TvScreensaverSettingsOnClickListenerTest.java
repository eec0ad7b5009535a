/*
 * Checks which settings screen the TV screensaver preference opens: the dream settings action when
 * an activity answers it, otherwise the TV daydream activity if installed, otherwise general
 * settings. Each test registers activities with Robolectric's package manager, clicks, then reads
 * the intent the activity started.
 */
package org.nortavo.livewallpapertulips.common.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.provider.Settings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Robolectric;

@RunWith(RobolectricTestRunner.class)
public class TvScreensaverSettingsOnClickListenerTest {

    /** The listener is set on a preference of a settings screen, so its context is an activity. */
    private final Activity app = Robolectric.buildActivity(Activity.class).setup().get();

    /**
     * Passes a null preference and requires the click to be reported handled;
     * getNextStartedActivity consumes the intent, so each click yields its own.
     */
    private Intent click() {
        assertTrue(new TvScreensaverSettingsOnClickListener(app).onPreferenceClick(null));
        return shadowOf(app).getNextStartedActivity();
    }

    @Test
    public void opensDreamSettingsWhenTheSystemHasThem() {
        ComponentName settings = new ComponentName("com.android.settings", "DreamSettings");
        // The class name only registers the activity; resolution matches the DREAM_SETTINGS filter
        // added next.
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(settings);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(settings,
                new IntentFilter("android.settings.DREAM_SETTINGS"));
        assertEquals("android.settings.DREAM_SETTINGS", click().getAction());
    }

    @Test
    public void fallsBackToTvDaydreamThenToSettings() {
        // Nothing registered yet, so the first click falls through to general settings.
        assertEquals(Settings.ACTION_SETTINGS, click().getAction());

        ComponentName tv = new ComponentName("com.android.tv.settings",
                "com.android.tv.settings.device.display.daydream.DaydreamActivity");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(tv);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(tv,
                new IntentFilter(Intent.ACTION_MAIN));
        // The daydream activity is expected as an explicit component, not by action.
        assertEquals(tv, click().getComponent());
    }
}
