package com.zalbenor.smartbrush;

import android.view.View;

import java.util.Set;

/**
 * Shares the checked files: one as a single stream, several together.
 */
class ShareClickListener implements View.OnClickListener {

	final FileListActivity activity;

	ShareClickListener(FileListActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		Set<FileListActivity.FileAdapter.FileItem> checked = activity.adapter.getCheckedItems();
		if (checked.size() == 1) {
			activity.shareFile(checked.iterator().next().file);
		} else {
			activity.shareFiles(checked);
		}
	}
}
