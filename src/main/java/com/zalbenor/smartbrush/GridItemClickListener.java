package com.zalbenor.smartbrush;

import android.view.View;
import android.widget.AdapterView;

/**
 * Previews and highlights the clicked file, as a click on its row does.
 */
class GridItemClickListener implements AdapterView.OnItemClickListener {

	final FileListActivity activity;

	GridItemClickListener(FileListActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		FileListActivity.FileAdapter.FileItem item = (FileListActivity.FileAdapter.FileItem) activity.adapter.getItem(position);
		new FileListActivity.FileItemClickListener(activity, item).onClick(view);
	}
}
