/*
 * Shows the activity_member_recharge layout, with no behavior beyond what BaseActivity provides.
 */
package com.zenleria.quankong.views;

import android.os.Bundle;

import com.zenleria.quankong.R;

public class MemberRechargeActivity extends BaseActivity{
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_member_recharge);
    }
}
