/*
 * Stand-in for the Google Mobile Ads SDK's banner view (an ad network, not rebuilt here).
 * It takes its place in the layouts and shows nothing.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * Set to GONE so it takes no layout space, unlike the SDK's banner, which stays visible.
 */
public class AdView extends View {

	public AdView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setVisibility(View.GONE);
	}

	public void loadAd(AdRequest request) {
	}

	public void destroy() {
	}
}
