/*
 * Handles a button click by calling deleteChecked on the list activity's adapter, which removes
 * the files that are checked.
 */
package com.zalbenor.smartbrush;

import android.view.View;

/**
 * Deletes the checked files.
 */
class DeleteClickListener implements View.OnClickListener {

	final FileListActivity activity;

	DeleteClickListener(FileListActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.adapter.deleteChecked();
	}
}
