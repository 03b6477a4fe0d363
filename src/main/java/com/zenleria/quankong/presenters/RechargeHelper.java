/*
 * Sends a recharge request for a user to the backend and notifies the listener only when the HTTP
 * call succeeds; failures get the base NetCallback handling only.
 */
package com.zenleria.quankong.presenters;

import com.zenleria.quankong.model.BaseResponse;
import com.zenleria.quankong.net.NetCallback;
import com.zenleria.quankong.net.OkHttpUtils;

import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;

public class RechargeHelper {
    public interface RechargeHelperListener {
        void success();
    }

    /**
     * The amount is sent as Java's double-to-string form, for example 10 becomes "10.0". The
     * listener is never called on failure.
     */
    public void qechargeQuan(String userid, double quanAmount, final RechargeHelperListener listener) {
        Map<String, String> hs = new HashMap<String, String>();
        hs.put("userid", userid);
        hs.put("amount", quanAmount + "");
        OkHttpUtils.post("http://api.example/mobile/newuser.php?act=rechargeQuan", hs,
                new NetCallback() {
                    @Override
                    public void onHttpSuccess(BaseResponse result) {
                        listener.success();
                    }

                    @Override
                    public void onFailure(Call call, BaseResponse result) {
                        super.onFailure(call, result);
                    }
                });

    }
}
