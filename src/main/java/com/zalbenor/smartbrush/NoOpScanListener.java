/*
 * Media-scan completion callback whose handler ignores the path and URI it receives.
 */
package com.zalbenor.smartbrush;

import android.media.MediaScannerConnection;
import android.net.Uri;

final class NoOpScanListener implements MediaScannerConnection.OnScanCompletedListener {
	@Override
	public void onScanCompleted(String path, Uri uri) {
	}
}
