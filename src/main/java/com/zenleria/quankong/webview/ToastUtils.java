/*
 * Shows toasts through one shared Toast instance, which is created on the first call and updated
 * with new text, duration and bottom gravity on later calls. This lets a new message replace the
 * one on screen instead of queueing behind it. Both methods do nothing while the application
 * object is null.
 */
package com.zenleria.quankong.webview;

import android.view.Gravity;
import android.widget.Toast;

import com.zenleria.quankong.QuangKongApp;

/**
 * toast唯一管理类
 */
public class ToastUtils {
    /**
     * Shared by both methods, so a short and a long message reuse the same view.
     */
    private static Toast toast;

    public static void showLongToast(String toast_text) {
        if (QuangKongApp.getApplication() == null) {
           return;
        }
        if (toast == null) {
            toast = Toast.makeText(QuangKongApp.getApplication(), toast_text, Toast.LENGTH_LONG);
            // Bottom gravity with a y offset of 100 pixels, set again on reuse to keep placement
            // the same.
            toast.setGravity(Gravity.BOTTOM, 0, 100);
            toast.show();
        } else {
            toast.setGravity(Gravity.BOTTOM, 0, 100);
            toast.setDuration(Toast.LENGTH_LONG);
            toast.setText(toast_text);
            toast.show();
        }
    }

    public static void showShortToast(String toast_text) {
        if (QuangKongApp.getApplication() == null) {
            return;
        }
        if (toast == null) {
            toast = Toast.makeText(QuangKongApp.getApplication(), toast_text, Toast.LENGTH_SHORT);
            toast.setGravity(Gravity.BOTTOM, 0, 100);
            toast.show();
        } else {
            toast.setGravity(Gravity.BOTTOM, 0, 100);
            toast.setDuration(Toast.LENGTH_SHORT);
            toast.setText(toast_text);
            toast.show();
        }
    }
}
