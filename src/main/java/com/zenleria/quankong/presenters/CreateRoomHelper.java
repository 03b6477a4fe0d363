/*
 * Creates a room after checking required fields locally, and joins a user to their room.
 * createRoom refuses an empty user id, room name or city with a toast, sends stoptime only when it
 * is set, and returns the parsed RoomInfo. joinRoom is a two-step chain: it first asks
 * PlayRoomHelper for the user's room info, then passes that room's id to RoomsHelper.joinRoom.
 */
package com.zenleria.quankong.presenters;

import android.text.TextUtils;

import com.zenleria.quankong.model.BaseResponse;
import com.zenleria.quankong.model.RoomInfo;
import com.zenleria.quankong.net.NetCallback;
import com.zenleria.quankong.net.OkHttpUtils;
import com.zenleria.quankong.utils.UIUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;

public class CreateRoomHelper {

    public interface CreateRoomCallback {
        void success(RoomInfo roomInfo);
    }

    public void createRoom(String userId, String roomname, String stoptime,
                           String city, final CreateRoomCallback callback) {

        // Each check toasts and returns without calling the callback, so the caller hears nothing
        // back.
        if (TextUtils.isEmpty(userId)) {
            UIUtils.toastShortMessage("用户ID不能为空");
            return;
        }

        if (TextUtils.isEmpty(roomname)) {
            UIUtils.toastShortMessage("房间名不能为空");
            return;
        }

        if (TextUtils.isEmpty(city)) {
            UIUtils.toastShortMessage("城市不能为空");
            return;
        }

        Map<String, String> map = new HashMap<>();
        map.put("userid", userId);
        map.put("roomname", roomname);
        map.put("city", city);

        // An empty or null stoptime leaves the field out of the form entirely.
        if (!TextUtils.isEmpty(stoptime)) {
            map.put("stoptime", stoptime);
        }
        OkHttpUtils.post("http://app-server.example/mobile/room.php?act=addRoom", map, new NetCallback() {
            @Override
            public void onHttpSuccess(BaseResponse baseResponse) {
                RoomInfo roomInfo = baseResponse.getObj(RoomInfo.class);
                // The callback is optional; with null the room is still created and the response
                // ignored.
                if (callback != null) {
                    callback.success(roomInfo);
                }
            }

            @Override
            public void onFailure(Call call, BaseResponse response) {
                super.onFailure(call, response);
            }
        });
    }

    public void getRoomUserInfo(String userId, final PlayRoomHelper.GetRoomUserInfoCallback callback) {
        new PlayRoomHelper().getRoomUserInfo(userId, callback);
    }

    /**
     * RoomsHelper is built with null here; only joinRoom is used on it.
     */
    private void joinRoom(int roomid, String userid, RoomsHelper.RoomResponeCallback callback) {
        new RoomsHelper(null).joinRoom(roomid, userid, callback);
    }

    public void joinRoom(final String userid, final RoomsHelper.RoomResponeCallback callback) {
        getRoomUserInfo(userid, new PlayRoomHelper.GetRoomUserInfoCallback() {
            @Override
            public void onSuccess(RoomInfo roomInfo, List<String> listUserHeadImgs) {
                // The room id comes from the first request, so the join request starts only after
                // that one succeeds.
                joinRoom(roomInfo.roomid, userid, callback);
            }
        });
    }
}
