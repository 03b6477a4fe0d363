/*
 * Payment dialog for a recharge amount. show(double) stores the amount, lays out the window,
 * registers a broadcast receiver and shows or hides the balance option. A tap on a payment option
 * checks the amount, then calls RechargeHelper for balance payment or PayUtil with a channel code;
 * on success it dismisses and notifies the PayDialogListener. The static dismiss(Context)
 * broadcasts an action that makes each dialog with a registered receiver dismiss itself, and the
 * overriding dismiss() unregisters that receiver.
 */
package com.zenleria.quankong.views.customviews;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.zenleria.quankong.R;
import com.zenleria.quankong.presenters.RechargeHelper;
import com.zenleria.quankong.presenters.UserInfoHelper;
import com.zenleria.quankong.utils.PayUtil;
import com.zenleria.quankong.utils.UIUtils;

public class PayDialog extends Dialog implements View.OnClickListener {
    Activity activity;
    PayDialogListener listener;

    public void setListener(PayDialogListener listener) {
        this.listener = listener;
    }

    public static final String TYPE_QB = "1";
    public static final String TYPE_QKB = "2";

    /**
     * Passed through unchanged to PayUtil.userRecharge.
     */
    public String pay_type;
    public PayDialog(Activity context,String pay_type) {
        super(context, R.style.DefaultDialogStyle);
        this.pay_type = pay_type;
        activity = context;
        setContentView(R.layout.dialog_pay);
        findViewById(R.id.tvAlipay).setOnClickListener(this);
        findViewById(R.id.tvWechatpay).setOnClickListener(this);
        findViewById(R.id.tvCancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    /**
     * Set by show(double); every tap checks it before any payment starts.
     */
    public double money;

    @Override
    public void onClick(View v) {
        // Zero or negative amounts stop here with a toast. This includes a dialog opened with
        // plain show(), where money stays 0 unless assigned directly.
        if(money <= 0){
            UIUtils.toastLongMessage("充值金额不能小于等于0");
            return;
        }
        // tvBalancePay gets this listener only when show(double) runs with useBalancePay equal to
        // 1.
        if(v.getId() == R.id.tvBalancePay){
            new RechargeHelper().qechargeQuan(UserInfoHelper.getUserID(), money, new RechargeHelper.RechargeHelperListener() {
                @Override
                public void success() {
                    dismiss();
                    if(listener != null){
                        listener.onSuccess();
                    }
                }
            });
            return;
        }
        // The two views that reach this point map to channel code 2 (tvWechatpay) and 1
        // (tvAlipay).
        int type = 0;
        if(v.getId() == R.id.tvWechatpay){
            type = 2;
        }else if(v.getId() == R.id.tvAlipay){
            type = 1;
        }
        PayUtil.userRecharge(activity, type, pay_type, UserInfoHelper.getUserID(), money, new PayUtil.PayUtilCallback() {
            @Override
            public void onSuccess() {
                dismiss();
                if(listener != null){
                    listener.onSuccess();
                }
            }

            @Override
            public void fail(String err) {
                // A failure only shows the message and leaves the dialog open, so another option
                // can be chosen.
                UIUtils.toastShortMessage(err);
            }
        });
    }

    /**
     * 1 显示余额支付，0 不支付显示
     */
    public int useBalancePay;

    /**
     * Use this instead of show(): it registers the receiver that dismiss() unregisters. Set
     * useBalancePay before calling.
     */
    public void show(double money) {
        super.show();
        this.money = money;
        // Attributes are applied after super.show() so they land on the created window: wrapped
        // size, centred horizontally, no decor padding.
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.gravity = Gravity.CENTER_HORIZONTAL;
        lp.width = ViewGroup.LayoutParams.WRAP_CONTENT;
        lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        getWindow().getDecorView().setPadding(0, 0, 0, 0);
        getWindow().setAttributes(lp);

        // Registered through getContext(); dismiss() unregisters it through the same context.
        receiver = new MyBroadcastReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(dismissAction);
        getContext().registerReceiver(receiver,intentFilter);
        if(useBalancePay == 1) {
            findViewById(R.id.viewBalancePayLine).setVisibility(View.VISIBLE);
            // The layout must wrap tvBalancePay in a RoundAngleFrameLayout, because that parent is
            // what becomes visible here.
            RoundAngleFrameLayout r = (RoundAngleFrameLayout)  findViewById(R.id.tvBalancePay).getParent();
            r.setVisibility(View.VISIBLE);
            findViewById(R.id.tvBalancePay).setOnClickListener(this);
        }else {
            findViewById(R.id.tvBalancePay).setVisibility(View.GONE);
            findViewById(R.id.viewBalancePayLine).setVisibility(View.GONE);
        }
    }

    /**
     * Action shared by the static sender and every receiver registered by show(double).
     */
    private static final String dismissAction = "PlayDialogDismiss";
    MyBroadcastReceiver receiver;
    /**
     * Closes any PayDialog opened through show(double) without needing a reference to it.
     */
    public static  void dismiss(Context context){
        context.sendBroadcast(new Intent(dismissAction));
    }

    @Override
    public void dismiss() {
        // The receiver is unregistered once; a second dismiss (a late payment result after cancel)
        // or a dialog shown without show(double) has none to unregister.
        if (receiver != null) {
            getContext().unregisterReceiver(receiver);
            receiver = null;
        }
        super.dismiss();
    }

    public interface PayDialogListener{
        void onSuccess();
    }

    /**
     * Being an inner class, its dismiss() is the enclosing dialog's, which unregisters this
     * receiver and closes the dialog.
     */
    public class MyBroadcastReceiver extends BroadcastReceiver{

        @Override
        public void onReceive(Context context, Intent intent) {
            dismiss();
        }
    }

}
