/*
 * Wraps a plain Dialog with the layout view_alert_dialog. builder() creates the dialog and finds
 * its four views, the setters fill them and return this for chaining, and show() displays it.
 * builder() must be called first, because every setter and show() use the fields it assigns.
 */
package com.draviria.young.common.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.draviria.young.R;

/**
 * Title, message and up to two buttons, built in a chain:
 * new AlertDialog(ctx).builder().setTitle(..).setMsg(..).setPositiveButton(.., listener).show().
 * A button shows only once it is set; a tap dismisses the dialog, then calls its listener.
 */
public class AlertDialog {
    private Context context;
    private Dialog dialog;
    private TextView titleText;
    private TextView msgText;
    private TextView negButton;
    private TextView posButton;

    public AlertDialog(Context context) {
        this.context = context;
    }

    public AlertDialog builder() {
        dialog = new Dialog(context);
        // The window feature has to be requested before setContentView, or the platform throws.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.view_alert_dialog);
        titleText = dialog.findViewById(R.id.alert_title);
        msgText = dialog.findViewById(R.id.alert_msg);
        negButton = dialog.findViewById(R.id.alert_btn_neg);
        posButton = dialog.findViewById(R.id.alert_btn_pos);
        return this;
    }

    public AlertDialog setTitle(String title) {
        titleText.setText(title);
        return this;
    }

    public AlertDialog setMsg(String msg) {
        msgText.setText(msg);
        return this;
    }

    /**
     * false keeps the dialog up on back and on taps outside it.
     */
    public AlertDialog setCancelable(boolean cancel) {
        dialog.setCancelable(cancel);
        return this;
    }

    public AlertDialog setPositiveButton(String text, final View.OnClickListener listener) {
        setButton(posButton, text, listener);
        return this;
    }

    public AlertDialog setNegativeButton(String text, final View.OnClickListener listener) {
        setButton(negButton, text, listener);
        return this;
    }

    /**
     * Both buttons use this method. Calling a button setter again replaces that button's text and
     * listener.
     */
    private void setButton(TextView button, String text, final View.OnClickListener listener) {
        button.setText(text);
        button.setVisibility(View.VISIBLE);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is dismissed first, so it is already closed when the listener runs,
                // and a null listener still closes it.
                dialog.dismiss();
                if (listener != null) {
                    listener.onClick(v);
                }
            }
        });
    }

    public void show() {
        dialog.show();
    }
}
