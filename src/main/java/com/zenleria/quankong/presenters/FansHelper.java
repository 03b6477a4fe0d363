/*
 * Loads two follow lists for a user and maps each UserInfo into a row for display. getFans posts
 * to the getFocusList action, and getFocus posts to getGuanzhuList. Both build identical rows: the
 * head image url prefixed with the server root, the nickname, a fixed type of "1" and the user id.
 * Both hand back the rows together with the parsed list in the same order. Neither overrides a
 * failure hook, so errors only toast and the callbacks are not called.
 */
package com.zenleria.quankong.presenters;

import com.zenleria.quankong.model.BaseResponse;
import com.zenleria.quankong.model.UserInfo;
import com.zenleria.quankong.net.NetCallback;
import com.zenleria.quankong.net.OkHttpUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FansHelper {

    public interface GetFansCallback {
        void onSuccess(List<Map<String, String>> list, List<UserInfo> userInfos);
    }

    public void getFans(String userId, final GetFansCallback callback) {
        Map<String, String> map = new HashMap<>();
        map.put("userid", userId);

        OkHttpUtils.post("http://app-server.example/mobile/newuser.php?act=getFocusList", map, new NetCallback() {
            @Override
            public void onHttpSuccess(BaseResponse baseResponse) {
                List<UserInfo> userInfos = baseResponse.getList(UserInfo.class);
                List<Map<String, String>> list = new ArrayList<>();
                for (UserInfo userInfo : userInfos) {
                    Map<String, String> map = new HashMap<>();
                    map.put("imgIcom", "http://app-server.example/" + userInfo.headimg);
                    map.put("tvTitle", userInfo.nickname);
                    // Every row from either list gets type "1".
                    map.put("type", "1");
                    map.put("userid", userInfo.getUserid());
                    list.add(map);
                }

                // Index i of list corresponds to index i of userInfos.
                callback.onSuccess(list, userInfos);
            }
        });
    }

    public interface GetFocusCallback {
        void onSuccess(List<Map<String, String>> list, List<UserInfo> userInfos);
    }

    /**
     * 我关注的T
     */
    public void getFocus(final String userId, final GetFocusCallback callback) {
        Map<String, String> map = new HashMap<>();
        map.put("userid", userId);

        // The row mapping below matches getFans; only the action differs.
        OkHttpUtils.post("http://app-server.example/mobile/newuser.php?act=getGuanzhuList", map, new NetCallback() {
            @Override
            public void onHttpSuccess(BaseResponse baseResponse) {
                List<UserInfo> userInfos = baseResponse.getList(UserInfo.class);
                List<Map<String, String>> list = new ArrayList<>();
                for (UserInfo userInfo : userInfos) {
                    Map<String, String> map = new HashMap<>();
                    map.put("imgIcom", "http://app-server.example/" + userInfo.headimg);
                    map.put("tvTitle", userInfo.nickname);
                    map.put("type", "1");
                    map.put("userid", userInfo.getUserid());
                    list.add(map);
                }
                callback.onSuccess(list, userInfos);
            }
        });
    }
}
