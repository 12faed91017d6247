package com.zalbenor.smartbrush;

import android.view.View;

/**
 * Checks every file, or unchecks them all when all are checked already.
 */
class SelectAllClickListener implements View.OnClickListener {

	final FileListActivity activity;

	SelectAllClickListener(FileListActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		FileListActivity.FileAdapter adapter = activity.adapter;
		adapter.selectAll(adapter.getCheckedItems().size() != adapter.getCount());
		activity.updateButtons();
	}
}
