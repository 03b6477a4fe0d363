/*
 * Delegates user-info lookups to PlayRoomHelper and friend-list lookups to FriendsHelper, and
 * posts a logout request to the app server.
 */
package com.zenleria.quankong.presenters;

import com.zenleria.quankong.model.BaseResponse;
import com.zenleria.quankong.net.NetCallback;
import com.zenleria.quankong.net.OkHttpUtils;
import com.zenleria.quankong.utils.UIUtils;

import java.util.HashMap;
import java.util.Map;

public class MineHelper {
    public void getUserinfo(String userid, PlayRoomHelper.GetUserinfoCallback callback) {
        new PlayRoomHelper().getUserinfo(userid, callback);
    }

    public void getFriends(final FriendsHelper.GetFrendsListCallback callback) {
        // The user ID comes from UserInfoHelper.getUserID() rather than from a parameter, so this
        // always fetches the friends of the stored current user.
        new FriendsHelper().getFrendsList(UserInfoHelper.getUserID(), callback);
    }

    public void logout(final String userid, final MineHelperCallback callback) {
        Map<String, String> params = new HashMap<>();
        params.put("userid", userid);
        OkHttpUtils.post("http://app-server.example/mobile/newuser.php?act=logout", params, new NetCallback() {
            // Only the success path is handled: the server's msg is shown as a long toast and then
            // onSuccess fires, while failures never reach callback.
            @Override
            public void onHttpSuccess(BaseResponse response) {
                UIUtils.toastLongMessage(response.msg);
                callback.onSuccess();

            }
        });
    }

    public interface MineHelperCallback {
        void onSuccess();
    }
}
