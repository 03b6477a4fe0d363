/*
 * Fetches the list of special account numbers for sale and buys one for a user. getLianghaoList
 * posts with no parameters and turns each Account into a row map with tvNum and a formatted
 * tvCost. It hands back both the rows and the Account list, which share the same order.
 * buyLianghao sends the user id and item id and reports only success to its callback; on failure
 * the caller sees just the base class's toast.
 */
package com.zenleria.quankong.presenters;

import com.zenleria.quankong.model.Account;
import com.zenleria.quankong.model.BaseResponse;
import com.zenleria.quankong.net.NetCallback;
import com.zenleria.quankong.net.OkHttpUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;

public class BuyAccountHelper {

    public interface GetLianghaoListCallback {
        void onSuccess(List<Map<String, String>> list, List<Account> listBeen);

        void onFailure();
    }

    /**
     * 获取可购买的靓号列表
     */
    public void getLianghaoList(final GetLianghaoListCallback callback) {
        // This overload does not set callback.url or callback.param.
        OkHttpUtils.post("http://app-server.example/mobile/newuser.php?act=lianghaoList", new NetCallback() {
            @Override
            public void onHttpSuccess(BaseResponse baseResponse) {
                List<Account> accounts = baseResponse.getList(Account.class);
                List<Map<String, String>> list = new ArrayList<>();
                for (Account account : accounts) {
                    // 处理数据
                    Map<String, String> map = new HashMap<>();
                    map.put("tvNum", account.number);
                    // The price is prefixed for display. For example, price 88 becomes "价格：¥88".
                    map.put("tvCost", "价格：¥" + account.price);
                    list.add(map);
                }
                callback.onSuccess(list, accounts);
            }

            @Override
            public void onFailure(Call call, BaseResponse response) {
                // Called on the handler's thread after the base class toasts the server message.
                super.onFailure(call, response);
                callback.onFailure();
            }

            @Override
            public void onFailure(Call call, IOException e) {
                // This path is called on OkHttp's worker thread, unlike the BaseResponse failure
                // path above.
                super.onFailure(call, e);
                callback.onFailure();
            }
        });
    }

    public interface BuyLianghaoCallback {
        void onSuccess();

    }

    /**
     * 购买新的靓号
     */
    public void buyLianghao(String userId, String lianghaoId, final BuyLianghaoCallback callback) {
        Map<String, String> map = new HashMap<>();
        map.put("userid", userId);
        map.put("lianghaoid", lianghaoId);

        OkHttpUtils.post("http://app-server.example/mobile/newuser.php?act=buyLianghao", map, new NetCallback() {
            @Override
            public void onHttpSuccess(BaseResponse baseResponse) {
                callback.onSuccess();
            }

            // Only the base class toast runs here, because BuyLianghaoCallback has no failure
            // method.
            @Override
            public void onFailure(Call call, BaseResponse response) {
                super.onFailure(call, response);
            }
        });
    }
}
