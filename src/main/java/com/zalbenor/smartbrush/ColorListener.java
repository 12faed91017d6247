package com.zalbenor.smartbrush;

/**
 * Receives the outcome of a colour choice.
 */
public interface ColorListener {
	void onSelection(int color);

	void onCancel();
}
