/*
 * Search prompt dialog with a keyword field and an OK view, inflated from dialog_search. No
 * listener is set here, so tvOK does nothing until the caller gives it one.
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
 * Keyword prompt. The caller sets what tvOK does and reads etSearchKey.
 */
public class SearchDialog extends Dialog {
    public EditText etSearchKey;
    public View tvOK;

    public SearchDialog(@NonNull Context context) {
        super(context, R.style.dialog);
        setContentView(R.layout.dialog_search);
        etSearchKey = (EditText) findViewById(R.id.etSearchKey);
        tvOK = findViewById(R.id.tvOK);
    }

    @Override
    public void show() {
        // Once shown, the window is centred horizontally, sized to its content and has its decor
        // padding cleared.
        super.show();
        WindowManager.LayoutParams attributes = getWindow().getAttributes();
        attributes.gravity = Gravity.CENTER_HORIZONTAL;
        attributes.width = WindowManager.LayoutParams.WRAP_CONTENT;
        attributes.height = WindowManager.LayoutParams.WRAP_CONTENT;
        getWindow().getDecorView().setPadding(0, 0, 0, 0);
        getWindow().setAttributes(attributes);
    }
}
