// Stand-in for the Google Mobile Ads SDK (not served here): no ad is ever served.
package com.google.android.gms.ads;

public class AdRequest {
	/**
	 * The code reported when no ad is available.
	 */
	public static final int ERROR_CODE_NO_FILL = 3;

	public static class Builder {
		public AdRequest build() {
			return new AdRequest();
		}
	}
}
