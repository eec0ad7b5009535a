// Stand-in for Google Mobile Ads' AdView (not on Maven Central; ads are not rebuilt here).
// It is a plain view that shows where the banner sits and loads nothing.
package com.google.android.gms.ads;

import android.content.Context;
import android.view.View;

public class AdView extends View {

    public AdView(Context context) {
        super(context);
    }
}
