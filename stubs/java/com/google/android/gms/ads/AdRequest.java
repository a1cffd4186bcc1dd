/*
 * Stand-in for the Google Mobile Ads SDK's ad request (an ad network, not rebuilt here).
 */
package com.google.android.gms.ads;

public class AdRequest {

	/**
	 * Only build() is offered; the SDK's builder can also add keywords before building.
	 */
	public static class Builder {

		public AdRequest build() {
			return new AdRequest();
		}
	}
}
