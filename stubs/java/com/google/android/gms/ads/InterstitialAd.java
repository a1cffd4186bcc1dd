/*
 * Stand-in for the Google Mobile Ads SDK's full-screen ad (an ad network, not rebuilt here).
 * No ad is ever loaded, so its listener is never told and nothing is shown.
 */
package com.google.android.gms.ads;

import android.content.Context;

public class InterstitialAd {

	public InterstitialAd(Context context) {
	}

	/**
	 * The ID is ignored here; the SDK needs it set before loadAd.
	 */
	public void setAdUnitId(String adUnitId) {
	}

	public void setAdListener(AdListener listener) {
	}

	public void loadAd(AdRequest request) {
	}

	public void show() {
	}
}
