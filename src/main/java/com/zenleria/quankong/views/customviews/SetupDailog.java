package com.zenleria.quankong.views.customviews;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.zenleria.quankong.R;

/**
 * Full-screen start cover shown over the login page. It closes itself after 2 s, so the page
 * under it can be used when there is no stored account; a caller may close it sooner.
 */
public class SetupDailog extends Dialog {

    /**
     * True until the first cover of this run has closed. While it is true, the login screen keeps
     * the cover up for 2 s before moving on.
     */
    public static boolean isFrist = true;

    Handler handler = new Handler();
    Runnable close = new Runnable() {
        @Override
        public void run() {
            dismiss();
        }
    };

    public SetupDailog(@NonNull Context context) {
        super(context, R.style.dialog);
        setContentView(R.layout.dialog_setup);
    }

    @Override
    public void show() {
        super.show();
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
        lp.height = ViewGroup.LayoutParams.MATCH_PARENT;
        getWindow().getDecorView().setPadding(0, 0, 0, 0);
        getWindow().setAttributes(lp);
        handler.postDelayed(close, 2000);
    }

    @Override
    public void dismiss() {
        handler.removeCallbacks(close);
        isFrist = false;
        super.dismiss();
    }
}
