/*
 * Handles a click on the image preview dialog's close control by dismissing the dialog it was
 * built with.
 */
package com.zalbenor.smartbrush.dialog;

import android.view.View;

/**
 * Closes the preview.
 */
class CloseClickListener implements View.OnClickListener {
    CloseClickListener(ImagePreviewDialog dialog) {
        this.dialog = dialog;
    }

    final ImagePreviewDialog dialog;

    @Override
    public void onClick(View v) {
        dialog.dismiss();
    }
}
