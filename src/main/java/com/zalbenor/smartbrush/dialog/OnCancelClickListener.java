/*
 * On click, calls onCancel on the ChoiceDialog's listener if one is set, then dismisses the dialog
 * either way.
 */
package com.zalbenor.smartbrush.dialog;

import android.view.View;

class OnCancelClickListener implements View.OnClickListener {
    OnCancelClickListener(ChoiceDialog dialog) {
        this.dialog = dialog;
    }

    final ChoiceDialog dialog;

    @Override
    public void onClick(View v) {
        if (dialog.listener != null) {
            dialog.listener.onCancel();
        }
        dialog.dismiss();
    }
}
