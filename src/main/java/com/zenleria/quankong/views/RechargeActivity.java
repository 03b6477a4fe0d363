/*
 * Top-up screen where the user types any amount and pays through one of two PayDialogs. The Intent
 * extra "type" sets the heading and picks the dialog: 0 is coins and 1 is balance. Both dialogs
 * show a toast and close the screen on success.
 */
package com.zenleria.quankong.views;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.zenleria.quankong.R;
import com.zenleria.quankong.presenters.RechargeHelper;
import com.zenleria.quankong.utils.UIUtils;
import com.zenleria.quankong.views.customviews.PayDialog;

public class RechargeActivity extends BaseActivity {
    EditText etMoney;
    TextView tvHint;

    /**
     * Read once in onCreate and then used by the recharge button's click handler to choose a
     * dialog.
     */
    int type;

    RechargeHelper helper = new RechargeHelper();
    PayDialog payDialog;
    PayDialog coinPayDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recharge);
        // Falls back to 0, coin mode, when the extra is missing.
        type = getIntent().getIntExtra("type",0);
        etMoney = (EditText)findViewById(R.id.etMoney);
        tvHint = (TextView)findViewById(R.id.tvHint);
        // Values other than 0 and 1 leave tvHint with its layout text.
        switch (type){
            case 0:
                //充值权控币
                tvHint.setText("充值权控币");
                break;
            case 1:
                //充值余额
                tvHint.setText("充值余额");
                break;
        }

        // The two dialogs differ only in the "1" or "2" passed to the constructor.
        payDialog = new PayDialog(this, "1");
        payDialog.setListener(new PayDialog.PayDialogListener() {
            @Override
            public void onSuccess() {
                UIUtils.toastLongMessage("充值成功");
                finish();
            }
        });
        coinPayDialog = new PayDialog(this, "2");
        coinPayDialog.setListener(new PayDialog.PayDialogListener() {
            @Override
            public void onSuccess() {
                UIUtils.toastLongMessage("充值成功");
                finish();
            }
        });
        findViewById(R.id.tvRecharge).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String str = etMoney.getText().toString();
                // This rejects empty input before parsing. Input of only spaces gets through here,
                // but Double.parseDouble trims it to nothing and throws, so the catch shows the
                // toast. For example, "12.5" becomes 12.5 and opens the dialog.
                if(TextUtils.isEmpty(str)){
                    UIUtils.toastLongMessage("充值金额无效");
                    return;
                }
                // Only type 0 goes to coinPayDialog. Every other value, including unknown ones, goes
                // to payDialog.
                if(type==0){
                    try{
                        double amount = Double.parseDouble(str);
                        coinPayDialog.show(amount);
                    }catch (NumberFormatException e){
                        UIUtils.toastLongMessage("请输入正确到金额");
                    }
                }else {
                    try{
                        double amount = Double.parseDouble(str);
                        payDialog.show(amount);
                    }catch (NumberFormatException e){
                        UIUtils.toastLongMessage("请输入正确到金额");
                    }
                }
            }
        });

        initTopbar();
    }

    public void initTopbar(){
        findViewById(R.id.topbar_left_image).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        TextView tvTitle = (TextView)findViewById(R.id.topbar_title);
        tvTitle.setText("充值");
    }

}
