/*
 * Builds the box from dialog_alert in the constructor and wires both buttons there, so a caller
 * only fills in the text, sets the listener and calls show(), which then sizes the window to its
 * content.
 */
package com.zenleria.quankong.views.customviews;

import android.app.Dialog;
import android.content.Context;
import android.support.annotation.NonNull;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.zenleria.quankong.R;

/**
 * Confirm box: title, message, and Cancel and OK divided by a line. OK dismisses and then calls
 * the listener; Cancel only dismisses. tvCancel and viewCenterLine are public so a caller can hide
 * them for an OK-only notice.
 */
public class AlertDialog extends Dialog {

    TextView tvTitle;
    public TextView tvMsg;
    public View tvCancel;
    public View viewCenterLine;
    /**
     * Null means OK only closes the box; it is read at click time, so it can be set after show().
     */
    AlertDialogListener listener;

    public AlertDialog(@NonNull Context context) {
        super(context, R.style.dialog);
        setContentView(R.layout.dialog_alert);
        tvTitle = (TextView) findViewById(R.id.tvTitle);
        tvMsg = (TextView) findViewById(R.id.tvMsg);
        tvCancel = findViewById(R.id.tvCancel);
        viewCenterLine = findViewById(R.id.viewCenterLine);

        tvCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
        findViewById(R.id.tvOK).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The box is closed before the listener runs, so whatever the listener opens is
                // not covered by it.
                dismiss();
                if (listener != null)
                    listener.onDialogOKClick();
            }
        });
    }

    /**
     * Takes a String, so it overloads Dialog.setTitle(CharSequence); a CharSequence argument goes
     * to the inherited method and leaves tvTitle unchanged.
     */
    public void setTitle(String title) {
        tvTitle.setText(title);
    }

    public void setMsg(String msg) {
        tvMsg.setText(msg);
    }

    public void setListener(AlertDialogListener listener) {
        this.listener = listener;
    }

    @Override
    public void show() {
        super.show();
        WindowManager.LayoutParams attributes = getWindow().getAttributes();
        attributes.gravity = Gravity.CENTER_HORIZONTAL;
        attributes.width = WindowManager.LayoutParams.WRAP_CONTENT;
        attributes.height = WindowManager.LayoutParams.WRAP_CONTENT;
        // Clearing the decor padding keeps the theme's inset from widening the wrap-content
        // window.
        getWindow().getDecorView().setPadding(0, 0, 0, 0);
        getWindow().setAttributes(attributes);
    }

    public interface AlertDialogListener {
        void onDialogOKClick();
    }
}
