package com.zalbenor.smartbrush.dialog;

import android.view.View;

/**
 * Moves to the previous image, as a swipe right does, when a swipe listener is set.
 */
class PrevClickListener implements View.OnClickListener {
    PrevClickListener(ImagePreviewDialog dialog) {
        this.dialog = dialog;
    }

    final ImagePreviewDialog dialog;

    @Override
    public void onClick(View v) {
        if (dialog.swipeListener != null) {
            dialog.swipeListener.onSwipeRight();
        }
    }
}
