/*
 * Stand-in for the ad SDK's banner view (Google Mobile Ads), which no registry serves. There is no
 * ad server here: it is a plain view that marks where the banner goes and is plainly an ad.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.TextView;

public class AdView extends TextView {
	private String mAdUnitId;

	public AdView(Context context) {
		super(context);
		setGravity(Gravity.CENTER);
		setBackgroundColor(Color.rgb(255, 213, 79));
		setTextColor(Color.BLACK);
	}

	public void setAdSize(AdSize adSize) {
		setMinHeight((int) (adSize.getHeight() * getResources().getDisplayMetrics().density));
	}

	public void setAdUnitId(String adUnitId) {
		mAdUnitId = adUnitId;
	}

	/**
	 * Request ignored; the real view fetches an ad.
	 */
	public void loadAd(AdRequest request) {
		setText("Ad: " + mAdUnitId);
	}

	public void destroy() {
		setText("");
	}
}
