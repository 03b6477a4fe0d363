/*
 * Full-screen dialog holding one ImageView. The constructor inflates dialog_image with the dialog
 * style and makes a tap on the picture dismiss it, and show() then stretches the window over the
 * screen.
 */
package com.zenleria.quankong.views;

import android.app.Dialog;
import android.content.Context;
import android.support.annotation.NonNull;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;

import com.zenleria.quankong.R;

/**
 * Shows one picture over the whole screen; the caller loads it into img. A tap closes it.
 */
public class ImageDialog extends Dialog {
    /**
     * Public so the caller can load the picture before or after show().
     */
    public ImageView img;

    public ImageDialog(@NonNull Context context) {
        super(context, R.style.dialog);
        setContentView(R.layout.dialog_image);
        img = (ImageView) findViewById(R.id.img);
        img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    @Override
    public void show() {
        // The window attributes are changed after super.show(). Clearing the decor view's padding
        // stops the content from being inset inside the MATCH_PARENT window.
        super.show();
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
        lp.height = ViewGroup.LayoutParams.MATCH_PARENT;
        getWindow().getDecorView().setPadding(0, 0, 0, 0);
        getWindow().setAttributes(lp);
    }
}
