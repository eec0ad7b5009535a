/*
 * Checks the about screen through FreeAbout, which reports a non-full build and names a
 * full-version package. Clicks and the share action are read back as the activities Robolectric
 * recorded, one getNextStartedActivity call per intent, in the order they were started.
 */
package org.nortavo.livewallpapertulips.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AboutActivityTest {

    /** Plays the calling app's part: a free build that links to its full version. */
    public static class FreeAbout extends AboutActivity {
        @Override
        protected String getFullVersionPackageName() {
            // The market link checked in the first test is expected to end with this package.
            return "org.nortavo.livewallpaperschoolfull";
        }

        @Override
        protected Boolean isFullVersion() {
            return false;
        }
    }

    @Test
    public void buttonsOpenTheWebSiteAndTheFullVersion() {
        FreeAbout about = Robolectric.buildActivity(FreeAbout.class).setup().get();
        View fullVersion = about.findViewById(R.id.btnFullVersion);
        assertEquals(View.VISIBLE, fullVersion.getVisibility());

        about.findViewById(R.id.btnWebSite).performClick();
        // Each call takes the next recorded intent, so the web intent must be read before the
        // full-version click adds another.
        Intent web = shadowOf(about).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, web.getAction());
        assertEquals(about.getString(R.string.site_url), web.getDataString());

        fullVersion.performClick();
        assertEquals("market://details?id=org.nortavo.livewallpaperschoolfull",
                shadowOf(about).getNextStartedActivity().getDataString());
    }

    @Test
    public void shareActionSendsTheStoreLinkAndFinishes() {
        Intent share = new Intent("org.nortavo.livewallpaperschoolfree.SHARE_APP");
        // Only create() runs, not setup(); by its end the share intent must be started and the
        // activity finishing.
        FreeAbout about = Robolectric.buildActivity(FreeAbout.class, share).create().get();
        Intent sent = shadowOf(about).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, sent.getAction());
        // The link names the free app's own package, not the one getFullVersionPackageName
        // returns.
        assertTrue(sent.getStringExtra(Intent.EXTRA_TEXT)
                .endsWith("details?id=org.nortavo.livewallpaperschoolfree"));
        assertTrue(about.isFinishing());
    }
}
