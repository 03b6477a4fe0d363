/*
 * Room-report form. The user types a complaint and submits it with the top bar's right-hand text,
 * which posts it to the server. The reported user arrives in the Intent as "userInfo". Submission
 * is blocked when that user is missing or the text is empty. On a successful response, the
 * server's message is shown and the screen closes.
 */
package com.zenleria.quankong.views;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.zenleria.quankong.R;
import com.zenleria.quankong.model.BaseResponse;
import com.zenleria.quankong.model.UserInfo;
import com.zenleria.quankong.net.NetCallback;
import com.zenleria.quankong.net.OkHttpUtils;
import com.zenleria.quankong.presenters.UserInfoHelper;
import com.zenleria.quankong.utils.UIUtils;

import java.util.HashMap;
import java.util.Map;

public class ReportActivity extends BaseActivity implements View.OnClickListener {
    UserInfo userInfo;
    EditText etContent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_report);

        // This can be null when the extra is absent. The submit handler checks for that before
        // sending.
        userInfo = getIntent().getParcelableExtra("userInfo");

        initTopbar();

        etContent = (EditText)findViewById(R.id.etContent);
    }

    private void initTopbar() {
        findViewById(R.id.topbar_left_image).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        TextView tvTitle = (TextView)findViewById(R.id.topbar_title);
        tvTitle.setText("房间举报");
        // The right-hand text of the top bar works as the submit button, and its clicks go to
        // onClick.
        TextView tvCommit = (TextView)findViewById(R.id.topbar_right_tv);
        tvCommit.setText("提交");
        tvCommit.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.topbar_right_tv:
                if(userInfo==null){
                    UIUtils.toastLongMessage("未获取到用户信息");
                    return;
                }
                // TextUtils.isEmpty rejects only zero-length text. Text of only spaces is still
                // sent.
                if(TextUtils.isEmpty(etContent.getText())){
                    UIUtils.toastLongMessage("请输入您要举报的信息");
                    return;
                }
                Map<String,String> params = new HashMap<>();
                // The id sent is the current user's, from UserInfoHelper. userInfo only decides
                // whether submission is allowed, and its fields are not added to the request.
                params.put("userid", UserInfoHelper.getUserID());
                params.put("content", etContent.getText().toString());
                OkHttpUtils.post("http://app-server.example/mobile/payment_apple.php?act=report", params, new NetCallback() {
                    @Override
                    public void onHttpSuccess(BaseResponse response) {
                        // Only the success path is handled here. The screen stays open until the
                        // server answers successfully.
                        UIUtils.toastLongMessage(response.msg);
                        finish();
                    }
                });
                break;
        }
    }
}
