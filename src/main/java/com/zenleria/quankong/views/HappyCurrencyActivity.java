/*
 * Shows the signed-in user's 权控币 balance and lifetime total, with a top bar link to
 * Recharge2Activity. On create it sends today's sign-in for the user, then fetches the sign-in
 * record to fill the total. The balance is fetched again on every resume, so it updates after
 * returning from the recharge screen. Each view is filled only when its callback succeeds.
 */
package com.zenleria.quankong.views;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.zenleria.quankong.R;
import com.zenleria.quankong.model.UserInfo;
import com.zenleria.quankong.presenters.GiftDialogHelper;
import com.zenleria.quankong.presenters.HappyCurrencyHelper;
import com.zenleria.quankong.presenters.UserInfoHelper;

public class HappyCurrencyActivity extends BaseActivity{

    TextView tvTotal; // 累计获得
    TextView myKLB;// 我的权控币
    HappyCurrencyHelper helper = new HappyCurrencyHelper();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_happy_currency);
        initTopbar();
        tvTotal = (TextView) findViewById(R.id.tvTotal);
        myKLB = (TextView) findViewById(R.id.myKLB);
        // Called without a callback, so this screen gets no result from the sign-in request.
        helper.signInToday(UserInfoHelper.getUserID());
        helper.getSignRecord(UserInfoHelper.getUserID(), new HappyCurrencyHelper.GetSignRecordCallback() {
            @Override
            public void onSuccess(String total) {
                // Shows "累计获得：" followed by the total string exactly as the helper returns it.
                tvTotal.setText("累计获得："+total);
            }
        });

    }

    @Override
    protected void onResume() {
        super.onResume();

        helper.getUserInfo(UserInfoHelper.getUserID(), new GiftDialogHelper.GetUserinfoCallback() {
            @Override
            public void onSuccess(UserInfo userInfo) {
                // Shows "我的权控币：" followed by the user's integral value.
                myKLB.setText("我的权控币："+userInfo.integral);
            }
        });
    }

    public void initTopbar() {
        View topbar = findViewById(R.id.topbar_back2);
        // Alpha 0 makes the top bar fully transparent, so the layout behind it shows through.
        topbar.setBackgroundColor(Color.argb(0, 0, 0, 0));

        findViewById(R.id.topbar_left_image).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        TextView tv = (TextView) findViewById(R.id.topbar_title);
        tv.setText("权控币");

        TextView tvRight = (TextView) findViewById(R.id.topbar_right_tv);
        tvRight.setText("充值");
        tvRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(HappyCurrencyActivity.this, Recharge2Activity.class);
                startActivity(intent);
            }
        });
    }
}
