package com.zenleria.quankong.utils;

import android.app.Activity;

import com.zenleria.quankong.stubs.BillingService;

/**
 * Payments through Alipay or WeChat Pay. The result comes back through PayUtilCallback.
 */
public class PayUtil {

    public interface PayUtilCallback {
        void onSuccess();

        void fail(String msg);
    }

    /**
     * Tops up the user's account.
     *
     * @param payChannel 1 Alipay, 2 WeChat Pay
     * @param payType    PayDialog.TYPE_QB (balance) or TYPE_QKB (coins)
     */
    public static void userRecharge(Activity activity, int payChannel, String payType, String userId, double money,
                                    PayUtilCallback callback) {
        String subject = ("2".equals(payType) ? "权控币充值 " : "余额充值 ") + userId;
        pay(activity, payChannel, null, money, subject, callback);
    }

    /**
     * Pays an order of the web pages with WeChat Pay.
     */
    public static void wxPay(Activity activity, String orderNo, double amount, String subject, PayUtilCallback callback) {
        pay(activity, BillingService.WECHAT_PAY, orderNo, amount, subject, callback);
    }

    /**
     * Pays an order of the web pages with Alipay.
     */
    public static void alipay(Activity activity, String orderNo, double amount, String subject, PayUtilCallback callback) {
        pay(activity, BillingService.ALIPAY, orderNo, amount, subject, callback);
    }

    private static void pay(Activity activity, int channel, String orderNo, double amount, String subject,
                            final PayUtilCallback callback) {
        BillingService.pay(activity, channel, orderNo, amount, subject, new BillingService.PayResultListener() {
            @Override
            public void onPayResult(boolean paid, String msg) {
                if (paid) {
                    callback.onSuccess();
                } else {
                    callback.fail(msg);
                }
            }
        });
    }
}
