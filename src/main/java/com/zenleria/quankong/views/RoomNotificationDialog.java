/*
 * Notice dialog with a message field and an OK view, inflated from dialog_room_notification. It
 * adds no listeners itself, so tvOK does nothing until the caller sets its click handler.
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

/**
 * Room notice. The caller fills etMsg, decides whether it may be edited, and sets what tvOK does.
 */
public class RoomNotificationDialog extends Dialog {
    public EditText etMsg;
    public View tvOK;

    public RoomNotificationDialog(@NonNull Context context) {
        super(context, R.style.dialog);
        setContentView(R.layout.dialog_room_notification);
        etMsg = (EditText) findViewById(R.id.etMsg);
        tvOK = findViewById(R.id.tvOK);
    }

    @Override
    public void show() {
        // After the window is shown, it is centred horizontally and sized to its content, and the
        // decor view's padding is cleared so the layout's own edges show.
        super.show();
        WindowManager.LayoutParams attributes = getWindow().getAttributes();
        attributes.gravity = Gravity.CENTER_HORIZONTAL;
        attributes.width = WindowManager.LayoutParams.WRAP_CONTENT;
        attributes.height = WindowManager.LayoutParams.WRAP_CONTENT;
        getWindow().getDecorView().setPadding(0, 0, 0, 0);
        getWindow().setAttributes(attributes);
    }
}
