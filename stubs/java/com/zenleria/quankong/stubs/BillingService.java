package com.zenleria.quankong.stubs;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

/**
 * Stand-in for the Alipay and WeChat Pay billing services. It takes a payment and always answers
 * unpaid (asynchronously, on the main thread, as the real services report back to the app).
 */
public class BillingService {
    public static final int ALIPAY = 1;
    public static final int WECHAT_PAY = 2;

    private static boolean paid;

    public interface PayResultListener {
        void onPayResult(boolean paid, String msg);
    }

    /**
     * @param channel ALIPAY or WECHAT_PAY
     * @param orderNo the app's order number, or null when the app has none
     */
    public static void pay(Activity activity, int channel, String orderNo, double amount, String subject,
                           final PayResultListener listener) {
        final String name = channel == WECHAT_PAY ? "微信" : "支付宝";
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onPayResult(paid, paid ? "支付成功" : name + "支付未完成");
            }
        });
    }
}
