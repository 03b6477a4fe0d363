/*
 * Withdrawal screen that inflates its layout, keeps a reference to the amount input field and sets
 * up a top bar whose back image closes the screen; no other action is wired here.
 */
package com.zenleria.quankong.views;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.zenleria.quankong.R;

public class WithdrawalActivity extends BaseActivity {

    EditText etMoney;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_withdrawal);

        etMoney = (EditText) findViewById(R.id.etMoney);

        initTopbar();
    }

    public void initTopbar() {
        findViewById(R.id.topbar_left_image).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        TextView textView = (TextView)findViewById(R.id.topbar_title);
        textView.setText("提现");
    }
}
