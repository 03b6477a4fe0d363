/*
 * Shows toasts through ToastUtils on the main thread. mainHandler is bound to the main looper when
 * the class loads, so anything it posts runs there.
 */
package com.zenleria.quankong.utils;

import android.os.Handler;
import android.os.Looper;

import com.zenleria.quankong.webview.ToastUtils;

/**
 * Toasts that may be shown from any thread: calls off the main thread are posted to it.
 */
public class UIUtils {
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    public static void toastLongMessage(final String message) {
        runOnMain(new Runnable() {
            @Override
            public void run() {
                ToastUtils.showLongToast(message);
            }
        });
    }

    public static void toastShortMessage(final String message) {
        runOnMain(new Runnable() {
            @Override
            public void run() {
                ToastUtils.showShortToast(message);
            }
        });
    }

    private static void runOnMain(Runnable runnable) {
        // On the main thread the toast is shown at once; from any other thread it is queued and
        // shown after the caller goes on.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            mainHandler.post(runnable);
        }
    }
}
