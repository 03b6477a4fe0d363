/*
 * A dialog that binds a phone number and nickname to an account, identified by a uuid and type
 * passed in through show. The code button asks RegistHelper for a verification code. RegistHelper
 * reports back through the IRegistView methods, so the countdown starts only after a successful
 * request. The bind button sends uuid, type, phone, code and nickname, and a successful bind is
 * passed on to the listener.
 */
package com.zenleria.quankong.views;

import android.app.Dialog;
import android.content.Context;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;

import com.zenleria.quankong.R;
import com.zenleria.quankong.presenters.IRegistView;
import com.zenleria.quankong.presenters.RegistHelper;
import com.zenleria.quankong.views.customviews.CodeTextView;

public class AuthBindDialog extends Dialog implements IRegistView ,View.OnClickListener{
    RegistHelper helper;
    EditText etNickName,etPhoneNum,etCode;
    /**
     * Set by show(String, String, String); opening the dialog with the plain show() leaves them
     * null when bind is pressed.
     */
    public String uuid,type;
    CodeTextView tvGetCode;

    public AuthBindDialog(@NonNull Context context) {
        super(context, R.style.dialog);
        setContentView(R.layout.dialog_auth_bind);
        etNickName=(EditText) findViewById(R.id.etNickName);
        etPhoneNum=(EditText) findViewById(R.id.etPhoneNum);
        etCode=(EditText) findViewById(R.id.etCode);
        tvGetCode=(CodeTextView)findViewById(R.id.tvGetCode);

        helper=new RegistHelper(this);

        findViewById(R.id.imgClose).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AuthBindDialog.this.dismiss();
            }
        });

        findViewById(R.id.tvGetCode).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                helper.getCode(etPhoneNum.getText().toString());
            }
        });

        findViewById(R.id.tvBind).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // All fields are sent as typed, with no local checks. On success the dialog does not
        // dismiss itself, and only the listener is told.
        helper.authBindMobile(uuid, type, etPhoneNum.getText().toString(), etCode.getText().toString(), etNickName.getText().toString(), new RegistHelper.AuthBindMobileCallback() {
            @Override
            public void onSuccess() {
                if(listener!=null){
                    listener.onSuccess();
                }
            }
        });
    }

    @Override
    public void onRegistSuccess() {

    }

    @Override
    public void onGetCodeSuccess() {
        // The countdown starts only after RegistHelper reports that the code was sent.
        tvGetCode.startTimer();
    }

    public void show(String id,String type,String tipName){
        // The window parameters are changed after show(). They stretch the dialog to full width,
        // centred horizontally, with its height following its content.
        show();
        this.uuid=id;
        this.type=type;
        // A non-empty tipName fills in the nickname; otherwise the field keeps whatever it already
        // held.
        if(!TextUtils.isEmpty(tipName)){
            etNickName.setText(tipName);
        }
        WindowManager.LayoutParams p = getWindow().getAttributes();  //获取对话框当前的参数值
        p.gravity = Gravity.CENTER_HORIZONTAL;
        p.width =  WindowManager. LayoutParams.MATCH_PARENT;  //宽度
        p.height = WindowManager. LayoutParams.WRAP_CONTENT;
        getWindow().getDecorView().setPadding(0, 0, 0, 0);  //消除边距
        getWindow().setAttributes(p);  //设置生效

    }

    /**
     * Optional; when it is null a successful bind has no visible effect.
     */
    AuthBindDialogListener listener;

    public void setListener(AuthBindDialogListener listener) {
        this.listener = listener;
    }

    public interface AuthBindDialogListener{
        public void onSuccess();
    }
}
