package com.zalbenor.smartbrush;

import com.zalbenor.smartbrush.dialog.ImagePreviewDialog;

/**
 * A swipe left previews the next file and a swipe right the previous one, moving the list's
 * highlight with it; nothing happens past either end.
 */
class PreviewCallbackListener implements ImagePreviewDialog.OnSwipeListener {

	final FileListActivity activity;

	PreviewCallbackListener(FileListActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onSwipeLeft() {
		show(activity.adapter.selectNext());
	}

	@Override
	public void onSwipeRight() {
		show(activity.adapter.selectPrevious());
	}

	private void show(FileListActivity.FileAdapter.FileItem item) {
		if (item != null) {
			activity.showPreview(item);
			activity.adapter.notifyDataSetChanged();
		}
	}
}
