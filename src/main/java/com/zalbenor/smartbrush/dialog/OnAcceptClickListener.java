/*
 * On click, calls onAccept on the ChoiceDialog's listener if one is set, then dismisses the dialog
 * either way.
 */
package com.zalbenor.smartbrush.dialog;

import android.view.View;

class OnAcceptClickListener implements View.OnClickListener {
    OnAcceptClickListener(ChoiceDialog dialog) {
        this.dialog = dialog;
    }

    final ChoiceDialog dialog;

    @Override
    public void onClick(View v) {
        if (dialog.listener != null) {
            dialog.listener.onAccept();
        }
        dialog.dismiss();
    }
}
