/*
 * Version update dialog built from its own layout with the dialog style. It exposes its title,
 * message, update text and progress bar as public fields for the caller to fill, and it dismisses
 * itself when the close image is tapped.
 */
package com.zenleria.quankong.views;

import android.app.Dialog;
import android.content.Context;
import android.support.annotation.NonNull;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zenleria.quankong.R;

public class VersionUpdataDialog extends Dialog {

    public TextView tvTitle;
    public TextView tvMsg;
    public TextView tvUpdate;
    public ProgressBar progressBar;

    public VersionUpdataDialog(@NonNull Context context) {
        super(context, R.style.dialog);
        setContentView(R.layout.dialog_version_update);
        tvTitle = (TextView) findViewById(R.id.tvTitle);
        tvMsg = (TextView) findViewById(R.id.tvMsg);
        tvUpdate = (TextView) findViewById(R.id.tvUpdate);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);

        findViewById(R.id.imgClose).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    @Override
    public void show() {
        super.show();

        // Window attributes are changed after super.show(). The decor view's padding is cleared so
        // the wrap-content size is not enlarged by default window padding, and setAttributes
        // pushes the changes to the window.
        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.gravity = Gravity.CENTER_HORIZONTAL;
        params.width = WindowManager.LayoutParams.WRAP_CONTENT;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        getWindow().getDecorView().setPadding(0, 0, 0, 0);

        getWindow().setAttributes(params);
    }
}
