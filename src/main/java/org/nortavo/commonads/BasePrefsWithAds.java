package org.nortavo.commonads;

import android.os.Bundle;
import android.preference.PreferenceActivity;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

/**
 * Settings screen with an ad banner under the list of settings. The subclass supplies the ad
 * unit and the preferences.
 */
public abstract class BasePrefsWithAds extends PreferenceActivity {

    protected abstract String getAdUnitId();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AdView banner = new AdView(this);
        banner.setAdUnitId(getAdUnitId());
        banner.setAdSize(AdSize.BANNER);
        banner.loadAd(new AdRequest.Builder().build());
        // The list fills its parent's height with weight 1, so the banner sits below it.
        ((ViewGroup) getListView().getParent()).addView(banner, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }
}
