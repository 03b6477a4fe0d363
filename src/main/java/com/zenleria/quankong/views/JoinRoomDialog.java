/*
 * Password prompt for joining a room. Join hands the typed password to the registered
 * JoinRoomDialogListener, and Cancel dismisses the dialog. The dialog does not close itself on
 * Join, so whether to dismiss is left to the listener.
 */
package com.zenleria.quankong.views;

import android.app.Dialog;
import android.content.Context;
import android.support.annotation.NonNull;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;

import com.zenleria.quankong.R;

public class JoinRoomDialog extends Dialog {
    EditText etPwd;
    /**
     * Must be set through setListener before the user presses Join, because the click handler
     * calls it directly.
     */
    JoinRoomDialogListener listener;

    public JoinRoomDialog(@NonNull Context context) {
        super(context, R.style.dialog);
        setContentView(R.layout.dialog_join_room);
        etPwd = (EditText) findViewById(R.id.etPwd);


        findViewById(R.id.tvCancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
        findViewById(R.id.tvJoin).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Passed exactly as typed, which may be empty; nothing is trimmed or checked here.
                String pwd = etPwd.getText().toString();
                listener.onDialogOKClick(pwd);
            }
        });
    }

    @Override
    public void show() {
        // Applied after super.show(): padding is removed and the window is sized to wrap its
        // content, centred horizontally.
        super.show();
        WindowManager.LayoutParams attributes = getWindow().getAttributes();
        attributes.gravity = Gravity.CENTER_HORIZONTAL;
        attributes.width = WindowManager.LayoutParams.WRAP_CONTENT;
        attributes.height = WindowManager.LayoutParams.WRAP_CONTENT;
        getWindow().getDecorView().setPadding(0, 0, 0, 0);
        getWindow().setAttributes(attributes);
    }

    /**
     * The only callback, receiving the password on Join. Cancel just dismisses the dialog.
     */
    public interface JoinRoomDialogListener {
        void onDialogOKClick(String pwd);
    }

    public void setListener(JoinRoomDialogListener listener) {
        this.listener = listener;
    }
}
