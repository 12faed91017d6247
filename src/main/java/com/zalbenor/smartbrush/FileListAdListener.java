package com.zalbenor.smartbrush;

import android.view.View;

import com.google.android.gms.ads.AdListener;

/**
 * Hides the list's banner once loading ends, whether an ad loaded or not.
 */
class FileListAdListener extends AdListener {

	final FileListActivity activity;

	FileListAdListener(FileListActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onAdLoaded() {
		removeAd();
	}

	@Override
	public void onAdFailedToLoad(int errorCode) {
		removeAd();
	}

	private void removeAd() {
		View adView = activity.findViewById(R.id.adView);
		adView.setEnabled(false);
		adView.setVisibility(View.GONE);
	}
}
