/*
 * Shows an about screen with a web-site button and a full-version button. When started with the
 * package's SHARE_APP action, it instead hands a plain-text share intent to the system and closes
 * at once. Subclasses say whether this build is the full version, and which package the purchase
 * link targets.
 */
package org.nortavo.livewallpapertulips.common;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

public abstract class AboutActivity extends Activity implements View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		String action = getIntent().getAction();

		// The action is matched against the package name plus a suffix, so each package answers
		// only its own share action. A null action falls through to the about screen.
		if (action != null && action.equals(getPackageName()+".SHARE_APP")) {
			Intent sendIntent = new Intent(Intent.ACTION_SEND);
			sendIntent.setType("text/plain");

			Resources res = getResources();
			sendIntent.putExtra(Intent.EXTRA_TEXT, "https://market.android.com/details?id=" + getPackageName());
			sendIntent.putExtra(Intent.EXTRA_SUBJECT, res.getString(R.string.share_subject));
			startActivity(sendIntent);

			// super.onCreate must still run before finish, because the platform requires it even
			// when no layout is set.
			super.onCreate(savedInstanceState);

			finish();
		} else {
	        super.onCreate(savedInstanceState);
            setContentView(R.layout.about);
	        Button buttonWebSite = findViewById(R.id.btnWebSite);
            Button buttonBuyFull = findViewById(R.id.btnFullVersion);
	        buttonWebSite.setOnClickListener(this);
            buttonBuyFull.setOnClickListener(this);
	        // isFullVersion returns a boxed Boolean that is unboxed here, so subclasses must not
	        // return null.
	        if (isFullVersion()){
		        buttonBuyFull.setVisibility(View.GONE);
            }
        }
    }

	@Override
    public void onClick(View v) {
	    if (v.getId() == R.id.btnWebSite) {
		    Uri webSiteUri=Uri.parse(getResources().getString(R.string.site_url));
		    Intent webBrowserIntent = new Intent(Intent.ACTION_VIEW, webSiteUri);
		    startActivity(webBrowserIntent);
	    }

        if (v.getId() == R.id.btnFullVersion) {
            Intent browserIntent = new Intent(Intent.ACTION_VIEW);
            browserIntent.setData(Uri.parse("market://details?id=" + getFullVersionPackageName() ));
            startActivity(browserIntent);
        }
    }

	protected abstract String getFullVersionPackageName();

	protected abstract Boolean isFullVersion();
}
