/*
 * Loads one page of friend-circle posts for a user, filtered by a numeric type, and maps each
 * Dynamic into a display row. Each row has the name, text, time and head image. It also carries a
 * list of image urls taken from the post's images map, skipping empty entries. The rows are passed
 * to the callback together with the parsed list, in the same order. getUserinfo simply forwards to
 * PlayRoomHelper.
 */
package com.zenleria.quankong.presenters;

import android.text.TextUtils;

import com.zenleria.quankong.model.BaseResponse;
import com.zenleria.quankong.model.Dynamic;
import com.zenleria.quankong.net.NetCallback;
import com.zenleria.quankong.net.OkHttpUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;

public class FriendDynamicHelper {

    public interface LookFriendCircleCallback {
        void onSuccess(List<Map<String, Object>> list, List<Dynamic> dynamics);
    }

    public void getLookFriendCircle(String userId, int page, int type, final LookFriendCircleCallback callback) {
        Map<String, String> map = new HashMap<>();
        map.put("userid", userId);
        map.put("page", "" + page);
        // page and type are sent as decimal strings. For example, type 1 is sent as "1".
        map.put("type", "" + type);

        OkHttpUtils.post("http://app-server.example/mobile/friendCircle.php?act=lookFriendCircle", map, new NetCallback() {
            @Override
            public void onHttpSuccess(BaseResponse baseResponse) {
                List<Dynamic> dynamics = baseResponse.getList(Dynamic.class);

                List<Map<String, Object>> list = new ArrayList<>();
                for (Dynamic dynamic : dynamics) {
                    Map<String, Object> map = new HashMap<>();
                    map.put("tvName", dynamic.nickname);
                    map.put("tvInfo", dynamic.content);
                    map.put("tvTime", dynamic.addtime);
                    map.put("imgHead", dynamic.headimg);
                    // When the post has no images map, the imgIcons key is absent from the row
                    // rather than mapped to an empty list.
                    if (dynamic.images != null) {
                        List<String> images = new ArrayList<>();
                        for (String image : dynamic.images.values()) {
                            // Null or empty values are skipped, so a map holding
                            // {"1":"a.jpg","2":""} yields a list with just "a.jpg".
                            if (!TextUtils.isEmpty(image)) {
                                images.add(image);
                            }
                        }
                        map.put("imgIcons", images);
                    }
                    list.add(map);
                }
                callback.onSuccess(list, dynamics);
            }

            @Override
            public void onFailure(Call call, BaseResponse response) {
                // Only the base class toast runs on a server error; the callback has no failure
                // method.
                super.onFailure(call, response);
            }
        });
    }


    /**
     * A fresh PlayRoomHelper handles the request, and the callback is passed on unchanged.
     */
    public void getUserinfo(String userid, PlayRoomHelper.GetUserinfoCallback callback) {
        new PlayRoomHelper().getUserinfo(userid, callback);
    }

}
