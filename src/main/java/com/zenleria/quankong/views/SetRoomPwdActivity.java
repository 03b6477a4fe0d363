/*
 * A screen for setting a room's password. The room id comes from the "roomid" Intent extra.
 * Tapping the top-bar save text posts the current user id, that room id and the typed password to
 * the server through OkHttpUtils. On a successful reply it shows the server's message in a long
 * toast and closes the screen.
 */
package com.zenleria.quankong.views;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenleria.quankong.R;
import com.zenleria.quankong.model.BaseResponse;
import com.zenleria.quankong.net.NetCallback;
import com.zenleria.quankong.net.OkHttpUtils;
import com.zenleria.quankong.presenters.UserInfoHelper;
import com.zenleria.quankong.utils.UIUtils;

import java.util.HashMap;
import java.util.Map;

public class SetRoomPwdActivity extends BaseActivity {
    EditText etPwd;
    String roomid;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_set_room_pwd);
        etPwd = findViewById(R.id.etPwd);
        // If the extra is absent, roomid is null and is put into the request as null.
        roomid = getIntent().getStringExtra("roomid");
        initTopbar();
    }

    public void initTopbar() {
        ImageView imgView = findViewById(R.id.topbar_left_image);
        imgView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        ((ViewGroup) imgView.getParent()).setBackgroundResource(R.color.clearcolor);
        TextView tvSave = findViewById(R.id.topbar_right_tv);
        tvSave.setText("保存");
        tvSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setPwd();
            }
        });
        TextView tvTitle = findViewById(R.id.topbar_title);
        tvTitle.setText("设置房间密码");
    }

    /**
     * The password is sent exactly as typed, including an empty string. Only the success callback
     * is overridden, so any other outcome is left to NetCallback's own handling.
     */
    public void setPwd() {
        Map<String, String> params = new HashMap<>();
        params.put("userid", UserInfoHelper.getUserID());
        params.put("roomid", roomid);
        params.put("password", etPwd.getText().toString());
        OkHttpUtils.post("https://server.example/mobile/room.php?act=setRoomPassword", params, new NetCallback() {
            @Override
            public void onHttpSuccess(BaseResponse baseResponse) {
                // The message comes from the server response, and the screen closes right after it
                // is shown.
                UIUtils.toastLongMessage(baseResponse.msg);
                finish();
            }
        });
    }
}
