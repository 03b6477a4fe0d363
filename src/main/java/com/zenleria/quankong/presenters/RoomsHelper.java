/*
 * Loads the room list for a view and joins single rooms. getRooms posts the page, the current user
 * id and optional keywords, turns each returned RoomInfo into a display map, and gives both lists
 * to the IRoomsView from the constructor. joinRoom posts user, room and password. A server error
 * code of 2 is handed back through onPasswordError so the caller can ask for a password and retry.
 */
package com.zenleria.quankong.presenters;

import android.text.TextUtils;

import com.zenleria.quankong.model.BaseResponse;
import com.zenleria.quankong.model.RoomInfo;
import com.zenleria.quankong.model.RoomResponse;
import com.zenleria.quankong.net.NetCallback;
import com.zenleria.quankong.net.OkHttpUtils;
import com.zenleria.quankong.utils.UIUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;

public class RoomsHelper {


    public RoomsHelper(IRoomsView roomsView){
        this.roomsView=roomsView;
    }

    IRoomsView roomsView;


    /**
     * 获取聊天室列表
     * @param page 页码
     * @param keywords 关键词
     */
    public void getRooms(int page, String keywords) {

        Map<String, String> parmas = new HashMap<>();

        parmas.put("page", "" + page);

        // The user id comes from UserInfoHelper rather than from a parameter.
        parmas.put("userid", UserInfoHelper.getUserID());

        // The keywords key is left out when keywords is null or empty, rather than sent blank.
        if (!TextUtils.isEmpty(keywords)) {
            parmas.put("keywords", keywords);
        }

        OkHttpUtils.post("http://api.chatroom.example/mobile/room.php?act=getRoomAll", parmas, new NetCallback() {
            @Override
            public void onHttpSuccess(BaseResponse response) {
                // Any exception while parsing or mapping ends the callback without notifying the
                // view.
                try {
                    List<RoomInfo> roomInfoList = response.getList(RoomInfo.class);

                    List<Map<String, String>> mapList = new ArrayList<>();

                    for (RoomInfo rom : roomInfoList) {
                        Map<String, String> map = new HashMap<>();
                        map.put("roomName", rom.roomname);
                        map.put("userName", rom.nickname);
                        // An empty online count shows as 0人, and an online value of 12 becomes
                        // 12人.
                        map.put("peopleNum", (TextUtils.isEmpty(rom.online) ? "0" : rom.online) + "人");
                        map.put("imgHead", rom.headimg);

                        mapList.add(map);
                    }

                    // mapList is built in the same order as roomInfoList, so index i in both lists
                    // refers to the same room.
                    roomsView.onGetRoomsNetSuccess(mapList,roomInfoList);
                } catch (Exception ex) {

                }
            }

            @Override
            public void onFailure(Call call, BaseResponse response) {
                super.onFailure(call, response);
            }
        });
    }

    /**
     * onPasswordError receives the original room, user and callback, so an implementation can call
     * joinRoom again with the entered password.
     */
    public interface RoomResponeCallback {
        void onSuccess(RoomResponse response);
         void onPasswordError(int roomId,String userId,RoomResponeCallback callback);
    }

    /**
     * 进入房间
     * @param roomid 房间号
     * @param userid 用户Id
     * @param callback 回调
     */
    public void joinRoom(final int roomid, final String userid, final RoomResponeCallback callback) {
        // Joins with an empty password, which leads to onPasswordError when the server answers
        // with error 2.
        joinRoom(roomid, userid, "", callback);
    }

    /**
     * 进入房间
     * @param roomid 房间号
     * @param userid 用户Id
     * @param password 密码
     * @param callback 回调
     */
    public void joinRoom(final int roomid, final String userid, String password, final RoomResponeCallback callback) {

        // Only userid is checked; roomid and password are sent as given.
        if (TextUtils.isEmpty(userid)) {
            UIUtils.toastLongMessage("用户ID不能为空");
            return;
        }

        Map<String, String> parmas = new HashMap<>();
        parmas.put("userid", userid);
        parmas.put("roomid", "" + roomid);
        parmas.put("password", password);

        OkHttpUtils.post("http://api.chatroom.example/mobile/room.php?act=getIntoRoom", parmas, new NetCallback() {

            @Override
            public void onHttpSuccess(BaseResponse response) {

                RoomResponse roomResponse = response.getObj(RoomResponse.class);

                if (callback != null) {
                    callback.onSuccess(roomResponse);
                }
            }

            @Override
            public void onFailure(Call call, BaseResponse response) {
                // Error 2 with a callback present goes to onPasswordError and returns without
                // calling super, so the default failure handling is skipped; other codes, or a
                // null callback, fall through to super.
                if (response.error == 2) {
                    if (callback != null) {
                        callback.onPasswordError(roomid, userid, callback);
                        return;
                    }
                }
                super.onFailure(call, response);
            }
        });
    }

}
