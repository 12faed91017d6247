package com.zalbenor.smartbrush;

import android.view.View;
import android.widget.AdapterView;

/**
 * A long press turns selection mode on, showing the check boxes.
 */
class GridItemLongClickListener implements AdapterView.OnItemLongClickListener {

	final FileListActivity activity;

	GridItemLongClickListener(FileListActivity activity) {
		this.activity = activity;
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
		activity.adapter.setSelectionMode(true);
		activity.adapter.notifyDataSetChanged();
		return true;
	}
}
