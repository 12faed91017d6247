/*
 * Orders files newest-modified first; files with equal timestamps fall back to name order, which
 * is also reversed.
 */
package com.zalbenor.smartbrush;

import java.io.File;
import java.util.Comparator;

final class FileModifiedComparator implements Comparator<File> {
	@Override
	public int compare(File o1, File o2) {
		int r = (o1.lastModified() != o2.lastModified()) ? Long.compare(o1.lastModified(), o2.lastModified())
				: o1.getName().compareTo(o2.getName());
		return -r;  // descending
	}
}
