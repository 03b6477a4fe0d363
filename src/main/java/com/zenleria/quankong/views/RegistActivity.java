/*
 * Registration form. It passes the raw field text to RegistHelper, which reports back through the
 * IRegistView callbacks. A code request starts the countdown on tvGetCode only after the helper
 * reports success. A successful registration opens LoginActivity and closes this screen.
 */
package com.zenleria.quankong.views;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.zenleria.quankong.R;
import com.zenleria.quankong.presenters.IRegistView;
import com.zenleria.quankong.presenters.RegistHelper;
import com.zenleria.quankong.views.customviews.CodeTextView;

public class RegistActivity extends BaseActivity implements View.OnClickListener, IRegistView {
    EditText etNickName;
    EditText etPhoneNum;
    EditText etPwd;
    EditText etCode;
    CodeTextView tvGetCode;
    TextView tvRegist;

    /**
     * Created last in onCreate with this activity as its view, so the callbacks below reach this
     * screen.
     */
    RegistHelper helper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_regist);
        initTopbar();
        etNickName = (EditText)findViewById(R.id.etNickName);
        etPhoneNum = (EditText)findViewById(R.id.etPhoneNum);
        etPwd = (EditText)findViewById(R.id.etPwd);
        etCode = (EditText)findViewById(R.id.etCode);
        tvGetCode = (CodeTextView)findViewById(R.id.tvGetCode);
        tvRegist = (TextView)findViewById(R.id.tvRegist);

        tvGetCode.setOnClickListener(this);
        tvRegist.setOnClickListener(this);

        helper = new RegistHelper(this);
    }

    public void initTopbar(){
        findViewById(R.id.topbar_left_image).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        TextView tvTitle = (TextView)findViewById(R.id.topbar_title);
        tvTitle.setText("快速注册");
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.tvGetCode:
                // Only the phone field is sent, exactly as typed. No checks are done here.
                helper.getCode(etPhoneNum.getText().toString());
                break;
            case R.id.tvRegist:
                // The fields are passed in the order nickname, phone, password, code, with no
                // checks in this class.
                helper.regist(etNickName.getText().toString(), etPhoneNum.getText().toString(), etPwd.getText().toString(), etCode.getText().toString());
                break;
        }
    }

    @Override
    public void onGetCodeSuccess() {
        // The countdown starts on success and not on the tap itself.
        tvGetCode.startTimer();
    }

    @Override
    public void onRegistSuccess() {
        startActivity(new Intent(this, LoginActivity.class));
        // Finishing removes this form from the back stack, so Back from the login screen does not
        // return here.
        finish();
    }
}
