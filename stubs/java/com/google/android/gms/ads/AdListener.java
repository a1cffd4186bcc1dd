/*
 * Stand-in for the Google Mobile Ads SDK's ad listener (an ad network, not rebuilt here).
 */
package com.google.android.gms.ads;

/**
 * Only onAdLoaded is declared here; the SDK's class also has callbacks such as onAdClosed.
 */
public abstract class AdListener {

	public void onAdLoaded() {
	}
}
