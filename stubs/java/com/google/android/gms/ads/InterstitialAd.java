/*
 * Stand-in for the Google Mobile Ads SDK's full-screen ad (an ad network, not rebuilt here).
 * No ad is ever loaded, so nothing is shown.
 */
package com.google.android.gms.ads;

import android.content.Context;

public class InterstitialAd {

	public InterstitialAd(Context context) {
	}

	public void loadAd(AdRequest request) {
	}

	public boolean isLoaded() {
		return false;
	}

	public void show() {
	}
}
