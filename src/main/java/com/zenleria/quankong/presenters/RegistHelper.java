/*
 * Checks registration, verification-code and third-party binding input on the client, stopping
 * with a toast at the first rule that fails, then posts the fields as a form map through
 * OkHttpUtils. Results of regist and getCode go back through the IRegistView given to the
 * constructor, while authBindMobile reports through a callback passed with each call. No method
 * here adds its own failure handling, so every error path reaches NetCallback's default onFailure.
 */
package com.zenleria.quankong.presenters;

import android.text.TextUtils;

import com.zenleria.quankong.model.BaseResponse;
import com.zenleria.quankong.net.NetCallback;
import com.zenleria.quankong.net.OkHttpUtils;
import com.zenleria.quankong.utils.UIUtils;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;

public class RegistHelper {

    /**
     * Set once by the constructor and used inside the response callbacks, so it must still be
     * non-null when a response arrives.
     */
    IRegistView view;

    public RegistHelper(IRegistView view) {
        this.view = view;
    }

    /**
     * Checks run in the order nickname, mobile, password, code, and only the first failure is
     * shown. The mobile rule checks length only: a 10-character number is rejected, while any
     * 11-character string passes.
     */
    public void regist(String nickname, final String mobile, String password, String code) {


        if (TextUtils.isEmpty(nickname)) {
            UIUtils.toastShortMessage("昵称不能为空");
            return;
        }
        if (TextUtils.isEmpty(mobile)) {
            UIUtils.toastShortMessage("手机号码不能为空");
            return;
        }else if (mobile.length()!=11){
            UIUtils.toastShortMessage("手机号码不正确");
            return;
        }
        if (TextUtils.isEmpty(password)) {
            UIUtils.toastShortMessage("密码不能为空");
            return;
        }
        if (TextUtils.isEmpty(code)) {
            UIUtils.toastShortMessage("验证码不能为空");
            return;
        }
        Map<String, String> params = new HashMap<>();
        params.put("nickname", nickname);
        params.put("mobile", mobile);
        params.put("password", password);
        params.put("code", code);

        // There is no onFailure override, so server and network errors use NetCallback's default
        // handling and the view is never told.
        OkHttpUtils.post("https://api.chatroom.example/index.php/passport/regist", params, new NetCallback() {
            @Override
            public void onHttpSuccess(BaseResponse response) {
                UIUtils.toastLongMessage("注册成功");
                view.onRegistSuccess();
            }
        });


    }

    /**
     * Applies the same mobile rules as regist before asking the server to send a code to that
     * number.
     */
    public void getCode(final String mobile) {

        if (TextUtils.isEmpty(mobile)) {
            UIUtils.toastShortMessage("手机号码不能为空");
            return;
        }else if (mobile.length()!=11){
            UIUtils.toastShortMessage("手机号码不正确");
            return;
        }
        Map<String, String> params = new HashMap<>();
        params.put("mobile", mobile);
        OkHttpUtils.post("http://api.chatroom.example/mobile/newuser.php?act=SendmobileCode", params, new NetCallback() {
            @Override
            public void onHttpSuccess(BaseResponse response) {
                // Shows the string form of the whole response as the toast text rather than a
                // fixed message.
                UIUtils.toastLongMessage(response.toString());
                view.onGetCodeSuccess();
            }

            // Both onFailure overrides only call super, so the behavior matches NetCallback's
            // default.
            @Override
            public void onFailure(Call call, IOException ex) {
                super.onFailure(call, ex);
            }

            @Override
            public void onFailure(Call call, BaseResponse response) {
                super.onFailure(call, response);
            }
        });


    }


    /**
     * Has only a success method, so callers get no signal when binding fails.
     */
    public interface AuthBindMobileCallback {
        void onSuccess();
    }


    /**
     * 第三方登录成功后绑定手机号码
     *
     * @param uuid     第三方唯一标识
     * @param type     第三方类型
     * @param mobile   手机号码
     * @param code     验证码
     * @param nickname 昵称
     */
    public void authBindMobile(String uuid, String type, final String mobile, String code, String nickname, final AuthBindMobileCallback callback) {


        // Checks run uuid, type, nickname, mobile, code; the first two show long toasts and the
        // rest short ones, and no password is required here.
        if (TextUtils.isEmpty(uuid)) {
            UIUtils.toastLongMessage("授权信息无效");
            return;
        }
        if (TextUtils.isEmpty(type)) {
            UIUtils.toastLongMessage("不支持的登录方式");
            return;
        }

        if (TextUtils.isEmpty(nickname)) {
            UIUtils.toastShortMessage("昵称不能为空");
            return;
        }
        if (TextUtils.isEmpty(mobile)) {
            UIUtils.toastShortMessage("手机号码不能为空");
            return;
        }else if (mobile.length()!=11){
            UIUtils.toastShortMessage("手机号码不正确");
            return;
        }
        if (TextUtils.isEmpty(code)) {
            UIUtils.toastShortMessage("验证码不能为空");
            return;
        }
        Map<String, String> params = new HashMap<>();
        params.put("uuid", uuid);
        params.put("type", type);
        params.put("mobile", mobile);
        params.put("code", code);
        params.put("nickname", nickname);

        OkHttpUtils.post("http://api.chatroom.example/mobile/newuser.php?act=authBindMobile", params, new NetCallback() {
            @Override
            public void onHttpSuccess(BaseResponse response) {

                // The response map is saved through UserInfoHelper before the caller's onSuccess
                // runs.
                UserInfoHelper.saveUserInfo(response.getMap());

                callback.onSuccess();

            }

            @Override
            public void onFailure(Call call, BaseResponse response) {
                super.onFailure(call, response);
            }
        });


    }

}
