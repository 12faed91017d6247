/*
 * Keeps the adapter's highlighted file in step with the grid's own selection, which moves with
 * focus rather than with taps.
 */
package com.zalbenor.smartbrush;

import android.view.View;
import android.widget.AdapterView;

/**
 * Highlights the selected file; losing the selection changes nothing.
 */
class GridItemSelectedListener implements AdapterView.OnItemSelectedListener {

	final FileListActivity activity;

	GridItemSelectedListener(FileListActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
		// getItem returns Object, so this cast needs every adapter position to hold a FileItem.
		activity.adapter.setSelectedItem((FileListActivity.FileAdapter.FileItem) activity.adapter.getItem(position));
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {
	}
}
