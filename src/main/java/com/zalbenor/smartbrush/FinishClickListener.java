/*
 * Click handler that closes the FileListActivity it was built with, whichever view is clicked.
 */
package com.zalbenor.smartbrush;

import android.view.View;

class FinishClickListener implements View.OnClickListener {
	
	final FileListActivity activity;
	
	FinishClickListener(FileListActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.finish();
	}
}
