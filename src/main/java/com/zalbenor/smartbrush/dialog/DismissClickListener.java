/*
 * Closes the given MessageDialog on click without telling any listener, so dismissing reports
 * nothing back.
 */
package com.zalbenor.smartbrush.dialog;

import android.view.View;

class DismissClickListener implements View.OnClickListener {
    DismissClickListener(MessageDialog dialog) {
        this.dialog = dialog;
    }

    final MessageDialog dialog;

    @Override
    public void onClick(View v) {
        dialog.dismiss();
    }
}
