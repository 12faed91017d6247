/*
 * Shows a message from the dialog_message layout with a dismiss and a confirm button, each with an
 * icon drawn above its text. Confirm goes to ConfirmClickListener, which calls OnConfirmListener
 * if one is set but keeps the dialog open. Dismiss goes to DismissClickListener, which only closes
 * it. The message is copied into the view in onCreate, so setMessage must be called before the
 * dialog is first shown.
 */
package com.zalbenor.smartbrush.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.widget.Button;
import android.widget.TextView;

import com.zalbenor.smartbrush.R;

public class MessageDialog extends Dialog {

    public interface OnConfirmListener {
        void onConfirm();
    }

    OnConfirmListener listener;
    private String message;
    private TextView messageView = null;

    public MessageDialog(Context context) {
        super(context);
    }

    /**
     * Scales dp by densityDpi over the 160 dpi baseline and truncates the result: 20 dp at 480 dpi
     * gives 60 px.
     */
    protected int dpToPx(double dp) {
        return (int) (dp * getContext().getResources().getDisplayMetrics().densityDpi / DisplayMetrics.DENSITY_DEFAULT);
    }

    public void setConfirmListener(OnConfirmListener listener) {
        this.listener = listener;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_message);

        Button dismissButton = (Button) super.findViewById(R.id.dismissButton);
        Button confirmButton = (Button) super.findViewById(R.id.confirmButton);

        Drawable drawable = getContext().getResources().getDrawable(R.drawable.ic_close_black_48dp);
        // setCompoundDrawables uses the bounds as given: a 20 dp square moved down by half its
        // size, so at 160 dpi it is left 0, top 10, right 20, bottom 30.
        drawable.setBounds(0, dpToPx(20) / 2, dpToPx(20), dpToPx(20) * 3 / 2);
        dismissButton.setCompoundDrawables(null, drawable, null, null);

        drawable = getContext().getResources().getDrawable(R.drawable.ic_done_black_48dp);
        drawable.setBounds(0, dpToPx(20) / 2, dpToPx(20), dpToPx(20) * 3 / 2);
        confirmButton.setCompoundDrawables(null, drawable, null, null);

        messageView = (TextView) super.findViewById(R.id.messageText);
        if (message != null) {
            messageView.setText(message);
        }

        confirmButton.setOnClickListener(new ConfirmClickListener(this));

        dismissButton.setOnClickListener(new DismissClickListener(this));
    }
}
