/*
 * Centred dialog with a title, a message and delete, look and cancel actions, where cancel closes
 * the dialog. setTitle and setMsg write straight to views found in the constructor, so they work
 * any time after construction.
 */
package com.zenleria.quankong.views;

import android.app.Dialog;
import android.content.Context;
import android.support.annotation.NonNull;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.zenleria.quankong.R;

public class ImgMessageEditDialog extends Dialog {

    TextView tvTitle;
    TextView tvMsg;
    TextView tvDel;
    TextView tvLook;
    TextView tvCancel;


    /**
     * This is a String overload beside Dialog's setTitle(CharSequence). It writes to the layout's
     * own title view, not the window title.
     */
    public void setTitle(String title) {
        tvTitle.setText(title);
    }

    public void setMsg(String msg) {
        tvMsg.setText(msg);
    }


    public ImgMessageEditDialog(@NonNull Context context) {
        super(context, R.style.dialog);
        setContentView(R.layout.dialog_img_message_edit);
        tvTitle = (TextView) findViewById(R.id.tvTitle);
        tvMsg = (TextView) findViewById(R.id.tvMsg);
        tvDel = (TextView) findViewById(R.id.tvDel);
        tvLook = (TextView) findViewById(R.id.tvLook);
        tvCancel = (TextView) findViewById(R.id.tvCancel);

        tvCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
    }

    @Override
    public void show() {
        // Window attributes are applied after super.show(), once the window exists. The decor
        // padding is cleared so the wrap-content size matches the layout without platform padding.
        super.show();
        WindowManager.LayoutParams attributes = getWindow().getAttributes();
        attributes.gravity = Gravity.CENTER_HORIZONTAL;
        attributes.width = WindowManager.LayoutParams.WRAP_CONTENT;
        attributes.height = WindowManager.LayoutParams.WRAP_CONTENT;
        getWindow().getDecorView().setPadding(0, 0, 0, 0);
        getWindow().setAttributes(attributes);
    }
}
