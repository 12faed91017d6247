/*
 * On click, calls the MessageDialog's confirm listener if one is set; unlike the dismiss button,
 * it leaves the dialog open.
 */
package com.zalbenor.smartbrush.dialog;

import android.view.View;

class ConfirmClickListener implements View.OnClickListener {
    ConfirmClickListener(MessageDialog dialog) {
        this.dialog = dialog;
    }

    final MessageDialog dialog;

    @Override
    public void onClick(View v) {
        if (dialog.listener != null) {
            dialog.listener.onConfirm();
        }
    }
}
