// Stand-in for the Google Mobile Ads SDK (not served here): no ad is ever served.
package com.google.android.gms.ads;

/**
 * Callbacks of an ad's loading; each does nothing unless overridden.
 */
public abstract class AdListener {
	public void onAdLoaded() {
	}

	public void onAdFailedToLoad(int errorCode) {
	}

	public void onAdOpened() {
	}

	public void onAdLeftApplication() {
	}

	public void onAdClosed() {
	}
}
