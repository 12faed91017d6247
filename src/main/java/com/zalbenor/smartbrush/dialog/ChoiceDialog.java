/*
 * Shows a message from the dialog_choice layout with reject, accept and ok buttons, and reports
 * the pressed button through ChoiceListener. Each button gets its own click listener holding this
 * dialog, which calls the matching callback when a listener is set and then dismisses. The ok
 * button maps to onCancel. The message reaches the view only in onCreate, so setMessage has to
 * come before the dialog is first shown.
 */
package com.zalbenor.smartbrush.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.widget.Button;
import android.widget.TextView;

import com.zalbenor.smartbrush.R;

public class ChoiceDialog extends Dialog {

    public interface ChoiceListener {
        void onAccept();

        void onReject();

        void onCancel();
    }

    /**
     * Package-private so the click listener classes can read it; when null, every button only
     * dismisses.
     */
    ChoiceListener listener;
    private String message;
    private TextView messageView = null;

    public ChoiceDialog(Context context) {
        super(context);
    }

    public void setListener(ChoiceListener listener) {
        this.listener = listener;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_choice);

        Button rejectButton = (Button) super.findViewById(R.id.rejectButton);
        Button acceptButton = (Button) super.findViewById(R.id.acceptButton);
        Button okButton = (Button) super.findViewById(R.id.okButton);

        messageView = (TextView) super.findViewById(R.id.messageText);
        if (message != null) {
            messageView.setText(message);
        }

        rejectButton.setOnClickListener(new OnRejectClickListener(this));
        acceptButton.setOnClickListener(new OnAcceptClickListener(this));
        okButton.setOnClickListener(new OnCancelClickListener(this));
    }
}
