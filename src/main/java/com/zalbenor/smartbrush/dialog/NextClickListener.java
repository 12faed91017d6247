package com.zalbenor.smartbrush.dialog;

import android.view.View;

/**
 * Moves to the next image, as a swipe left does, when a swipe listener is set.
 */
class NextClickListener implements View.OnClickListener {
    NextClickListener(ImagePreviewDialog dialog) {
        this.dialog = dialog;
    }

    final ImagePreviewDialog dialog;

    @Override
    public void onClick(View v) {
        if (dialog.swipeListener != null) {
            dialog.swipeListener.onSwipeLeft();
        }
    }
}
