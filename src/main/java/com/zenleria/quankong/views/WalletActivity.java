/*
 * Wallet screen showing the current user's balance, with buttons that open a recharge screen or a
 * withdrawal web page. The balance is fetched in onResume rather than onCreate. It is therefore
 * requested again each time the screen returns to the foreground, for example after coming back
 * from either of those pages.
 */
package com.zenleria.quankong.views;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.zenleria.quankong.R;
import com.zenleria.quankong.model.UserInfo;
import com.zenleria.quankong.presenters.MineHelper;
import com.zenleria.quankong.presenters.PlayRoomHelper;
import com.zenleria.quankong.presenters.UserInfoHelper;
import com.zenleria.quankong.webview.WebViewActivity;

/**
 * 我的钱包
 */
public class WalletActivity extends BaseActivity implements View.OnClickListener{

    TextView tvLooseChange;

    MineHelper helper = new MineHelper();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wallet);
        findViewById(R.id.tvRecharge).setOnClickListener(this);
        findViewById(R.id.tvWithdrawal).setOnClickListener(this);
        tvLooseChange = (TextView) findViewById(R.id.tvLooseChange);

        initTopbar();
    }

    public void initTopbar() {
        findViewById(R.id.topbar_left_image).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                WalletActivity.this.finish();
            }
        });
        TextView textView = (TextView) findViewById(R.id.topbar_title);
        textView.setText("我的钱包");
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.tvRecharge:
                Intent intent = new Intent(this, RechargeActivity.class);
                // RechargeActivity receives the "type" extra; this screen always sends 1.
                intent.putExtra("type", 1);
                startActivity(intent);
                break;
            case R.id.tvWithdrawal:
                // Withdrawal is handled by a web page passed to WebViewActivity through the "url"
                // extra, not by a native screen.
                Intent withdrawalIntent = new Intent(this, WebViewActivity.class);
                withdrawalIntent.putExtra("url", "http://wallet.example/mobile/user.php?act=account_raply");
                startActivity(withdrawalIntent);
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        helper.getUserinfo(UserInfoHelper.getUserID(), new PlayRoomHelper.GetUserinfoCallback() {
            @Override
            public void onGetUserinfoNetSeccess(UserInfo userInfo) {
                // The balance shows the currency sign followed by the server's money value. The
                // text view keeps its layout text until this callback runs.
                tvLooseChange.setText("¥"+userInfo.money);
            }
        });
    }
}
