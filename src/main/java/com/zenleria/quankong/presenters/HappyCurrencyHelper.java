/*
 * Handles the user's daily sign-in: posting today's sign-in, reading the sign-in total and
 * fetching the profile through GiftDialogHelper. Sign-in reports back only by toasting the
 * server's message, and the total is passed on as the raw string from the response map.
 */
package com.zenleria.quankong.presenters;

import com.zenleria.quankong.model.BaseResponse;
import com.zenleria.quankong.net.NetCallback;
import com.zenleria.quankong.net.OkHttpUtils;
import com.zenleria.quankong.utils.UIUtils;

import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;

public class HappyCurrencyHelper {

    /**
     * 签到
     */
    public void signInToday(String userId) {
        Map<String, String> map = new HashMap<>();
        map.put("userid", userId);
        OkHttpUtils.post("http://api.example/mobile/newuser.php?act=signInToday", map, new NetCallback() {
            @Override
            public void onHttpSuccess(BaseResponse baseResponse) {
                // No caller callback exists, so screens cannot react to the sign-in result beyond
                // this toast.
                UIUtils.toastLongMessage(baseResponse.msg);
            }

            @Override
            public void onFailure(Call call, BaseResponse baseResponse) {
                super.onFailure(call, baseResponse);
            }
        });
    }

    /**
     * 获取签到记录
     */
    public void getSignRecord(String userId, final GetSignRecordCallback callback) {
        Map<String, String> map = new HashMap<>();
        map.put("userid", userId);
        OkHttpUtils.post("http://api.example/mobile/newuser.php?act=getSignTotal", map, new NetCallback() {
            @Override
            public void onHttpSuccess(BaseResponse baseResponse) {
                // A missing map or a missing "total" key drops the result silently; for example,
                // {"total":"7"} yields "7".
                Map<String, String> data = baseResponse.getMap();
                if (data != null) {
                    String total = data.get("total");
                    if (total != null) {
                        callback.onSuccess(total);
                    }
                }
            }

            @Override
            public void onFailure(Call call, BaseResponse baseResponse) {
                super.onFailure(call, baseResponse);
            }
        });
    }

    public interface GetSignRecordCallback {
        void onSuccess(String total);
    }

    /**
     * 获取用户详细信息
     */
    public void getUserInfo(String userId, GiftDialogHelper.GetUserinfoCallback callback) {
        // The null listener is never reached while callback is non-null, since getUserinfo then
        // sends the result to the callback.
        new GiftDialogHelper(null).getUserinfo(userId, callback);
    }
}
