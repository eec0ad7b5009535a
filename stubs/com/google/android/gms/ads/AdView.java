// Stand-in for Google Mobile Ads' AdView (not on Maven Central; ads are not rebuilt here).
// It loads and shows no ad: a plain bar marked "Ad" shows where the banner sits.
package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.TextView;

public class AdView extends TextView {
    private String adUnitId;

    public AdView(Context context) {
        super(context);
        setText("Ad");
        setGravity(Gravity.CENTER);
        setTextColor(Color.WHITE);
        setBackgroundColor(Color.DKGRAY);
        setMinHeight((int) (50 * context.getResources().getDisplayMetrics().density));
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public String getAdUnitId() {
        return adUnitId;
    }

    public void setAdSize(AdSize adSize) {
    }

    /** Ads are not rebuilt: the request is not sent and the bar stays as it is. */
    public void loadAd(AdRequest request) {
    }
}
