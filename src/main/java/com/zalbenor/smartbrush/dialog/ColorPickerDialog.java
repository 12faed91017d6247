/*
 * Edits an RGB colour with three seek bars and reports the result through a ColorListener. The
 * constructor only stores the start colour, the title and the listener. onCreate inflates the
 * layout, sets each bar from one channel of the start colour, and wires the bars, the two buttons
 * and the cancel path. The swatch and the OK result both come from getSelectedColor, so the colour
 * shown is the colour reported.
 */
package com.zalbenor.smartbrush.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import com.zalbenor.smartbrush.ColorListener;
import com.zalbenor.smartbrush.R;

/**
 * Red, green and blue bars with a swatch of the colour they make. OK reports the opaque colour and
 * dismisses; Cancel, or backing out, reports onCancel.
 */
public class ColorPickerDialog extends Dialog {

    private final int color;
    private final String title;
    private final ColorListener listener;

    private SeekBar redBar;
    private SeekBar greenBar;
    private SeekBar blueBar;
    private View swatchView;

    public ColorPickerDialog(Context context, int color, String title, ColorListener listener) {
        super(context);
        this.color = color;
        this.title = title;
        this.listener = listener;
    }

    /**
     * Rebuilds the colour from the three bar positions, and works only after onCreate has found
     * the bars. Color.rgb always sets alpha to 255, so a start colour of 0x80FF0000 comes back as
     * 0xFFFF0000.
     */
    int getSelectedColor() {
        return Color.rgb(redBar.getProgress(), greenBar.getProgress(), blueBar.getProgress());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_color_picker);
        ((TextView) super.findViewById(R.id.titleText)).setText(title);

        swatchView = super.findViewById(R.id.swatchView);
        redBar = (SeekBar) super.findViewById(R.id.redBar);
        greenBar = (SeekBar) super.findViewById(R.id.greenBar);
        blueBar = (SeekBar) super.findViewById(R.id.blueBar);
        redBar.setProgress(Color.red(color));
        greenBar.setProgress(Color.green(color));
        blueBar.setProgress(Color.blue(color));
        // The change listeners are attached only below, so the setProgress calls above cannot
        // repaint the swatch, and it is painted once here by hand.
        swatchView.setBackgroundColor(getSelectedColor());

        SeekBar.OnSeekBarChangeListener swatchListener = new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                swatchView.setBackgroundColor(getSelectedColor());
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        };
        redBar.setOnSeekBarChangeListener(swatchListener);
        greenBar.setOnSeekBarChangeListener(swatchListener);
        blueBar.setOnSeekBarChangeListener(swatchListener);

        super.findViewById(R.id.okButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onSelection(getSelectedColor());
                dismiss();
            }
        });
        super.findViewById(R.id.cancelButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Calls cancel() rather than dismiss() so that the cancel listener below runs,
                // which is the same path that Back takes.
                cancel();
            }
        });
        setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                listener.onCancel();
            }
        });
    }
}
