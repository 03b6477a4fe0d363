/*
 * Signs users in and out of the live-room and IM services, and performs an auth login against the
 * app server. loginLiveRoom and loginIM each first fetch a userSig over HTTP for the given userid.
 * They then pass userid and that signature to their SDK's login and report the outcome through
 * LoginRoomCallback. authLogin posts uuid and type, stores the returned user data through
 * UserInfoHelper and reports through AuthLoginCallback, while logout reports through
 * LogoutCallback. The class keeps no fields, and each call builds its own anonymous callbacks.
 */
package com.zenleria.quankong.presenters;

import com.tencent.TIMCallBack;
import com.tencent.TIMManager;
import com.tencent.TIMUser;
import com.tencent.ilivesdk.ILiveCallBack;
import com.tencent.ilivesdk.core.ILiveLoginManager;
import com.zenleria.quankong.model.BaseResponse;
import com.zenleria.quankong.net.NetCallback;
import com.zenleria.quankong.net.OkHttpUtils;
import com.zenleria.quankong.utils.UIUtils;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;

public class LoginHelper {


    /**
     * This is a two-step chain: the signature request must succeed before
     * ILiveLoginManager.iLiveLogin runs, because the signature it passes comes from that response.
     * Only the HTTP success path is overridden, so on an HTTP failure this method calls neither of
     * callback's methods.
     */
    public void loginLiveRoom(final String userid, final LoginRoomCallback callback) {


        OkHttpUtils.get("http://sign-server.example/WebSignApi.php?act=roomSign&sdkappid=YOUR_SDK_APP_ID&userid=" + userid,
                new NetCallback() {
                    @Override
                    public void onHttpSuccess(final BaseResponse response) {
                        final String userSig = response.getMap().get("userSig");
                        ILiveLoginManager.getInstance()
                                .iLiveLogin(userid, userSig, new ILiveCallBack() {

                                    @Override
                                    public void onSuccess(Object data) {
                                        callback.onSuccess();
                                    }

                                    @Override
                                    public void onError(String module, int errCode, String errMsg) {

                                        // Only the message text is forwarded to the caller; module
                                        // and errCode are dropped.
                                        callback.onError(errMsg);
                                    }
                                });

                    }
                });

    }

    /**
     * 登录
     */
    public void loginIM(final String userid, final LoginRoomCallback callback) {

        // This uses the same signature fetch as loginLiveRoom, but the signature goes to
        // TIMManager.login together with a fixed numeric app id and a TIMUser that carries userid.
        OkHttpUtils.get("http://sign-server.example/WebSignApi.php?act=roomSign&sdkappid=YOUR_SDK_APP_ID&userid=" + userid,
                new NetCallback() {
                    @Override
                    public void onHttpSuccess(final BaseResponse response) {
                        String userSig = response.getMap().get("userSig");
                        TIMUser user = new TIMUser();
                        user.setIdentifier(userid);                 //这里的appid需要注意要与sdkAppid对应
                        TIMManager.getInstance()
                                .login(1400152930, user, userSig, new TIMCallBack() {
                                    @Override
                                    public void onError(final int code, final String desc) {
                                        // Error 6208 shows a toast and then still falls through to
                                        // onError. Error 6015 is reported as success and returns
                                        // early, so onError is not also called. Every other code
                                        // goes straight to onError with desc.
                                        if (code == 6208) {
                                            UIUtils.toastShortMessage("登录IM失败, 该账号已其他设备上登录了");
                                        } else if (code == 6015) {
                                            callback.onSuccess();
                                            return;
                                        }
                                        callback.onError(desc);
                                    }

                                    @Override
                                    public void onSuccess() {

                                        callback.onSuccess();
                                    }
                                });

                    }

                    @Override
                    public void onFailure(Call call, BaseResponse response) {

                        // Both failure overrides only delegate to NetCallback, so on an HTTP
                        // failure loginIM's callback receives neither onSuccess nor onError.
                        super.onFailure(call, response);
                    }

                    @Override
                    public void onFailure(Call call, IOException e) {


                        super.onFailure(call, e);
                    }
                });

    }

    /**
     * Both outcomes of TIMManager.logout call callback.success(), so the caller's next step runs
     * whether or not the IM logout succeeded. The error code and text are ignored.
     */
    public void logout(final LogoutCallback callback) {
        TIMManager.getInstance()
                .logout(new TIMCallBack() {
                    @Override
                    public void onError(int i, String s) {
                        callback.success();
                    }

                    @Override
                    public void onSuccess() {

                        callback.success();
                    }
                });
    }

    public interface LogoutCallback {
        void success();
    }


    /**
     * On success the response map is saved through UserInfoHelper.saveUserInfo before onSuccess
     * fires, so the data is already stored by the time the caller's onSuccess runs.
     */
    public void authLogin(final String uuid, final String type, final AuthLoginCallback callback) {

        Map<String, String> params = new HashMap<>();
        params.put("uuid", uuid);
        params.put("type", type);
        OkHttpUtils.post("http://app-server.example/mobile/newuser.php?act=authLogin", params, new NetCallback() {


            @Override
            public void onHttpSuccess(BaseResponse response) {

                UserInfoHelper.saveUserInfo(response.getMap());

                callback.onSuccess();

            }


            // Both failure overloads call ononFailure and hand back the same uuid and type that
            // were sent, giving the caller no error detail.
            @Override
            public void onFailure(Call call, BaseResponse response) {
                callback.ononFailure(uuid, type);


            }

            @Override
            public void onFailure(Call call, IOException e) {

                callback.ononFailure(uuid, type);
            }
        });
    }

    public interface AuthLoginCallback {
        void ononFailure(String uuid, String type);

        void onSuccess();
    }

    /**
     * This callback is shared by loginLiveRoom and loginIM, and MsgHelper uses it to start
     * conversation loading only after IM login.
     */
    public interface LoginRoomCallback {
        void onError(String errMsg);

        void onSuccess();
    }
}
