/*
 * Wraps three room blacklist requests (listing, adding and removing), each building a form map of
 * room and user ids and posting it through OkHttpUtils. The class holds no state, so one instance
 * can serve any room. Only success reaches the caller: no method overrides onFailure, so errors
 * stay with NetCallback's default handling. Callbacks are invoked without a null check, so callers
 * must pass one.
 */
package com.zenleria.quankong.presenters;

import com.zenleria.quankong.model.BaseResponse;
import com.zenleria.quankong.model.UserInfo;
import com.zenleria.quankong.net.NetCallback;
import com.zenleria.quankong.net.OkHttpUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RoomBlacklistHelper {


    /**
     * 获取房间黑名单
     * @param roomId 房间号
     * @param callback 回调
     */
    public void getRoomBlackList(String roomId, final GetRoomBlackListCallback callback){


        Map<String,String> parmas=new HashMap<>();

        parmas.put("roomid",roomId);

        OkHttpUtils.post("http://api.chatroom.example/mobile/room.php?act=roomBlackList", parmas, new NetCallback() {
            @Override
            public void onHttpSuccess(BaseResponse response) {
                // The response body is parsed as a list of UserInfo and passed on as it is.
                List<UserInfo> list=response.getList(UserInfo.class);

                callback.onSuccess(list);
            }
        });
    }


    /**
     * 设置房间黑名单
     * @param userId 用户Id
     * @param roomId 房间号
     * @param callback 回调
     */
    public void setRoomBlackUser(String userId, String roomId, final SetRoomBlackUserCallback callback){

        Map<String,String> parmas=new HashMap<>();

        parmas.put("userid",userId);

        parmas.put("roomid", roomId);

        OkHttpUtils.post("http://api.chatroom.example/mobile/room.php?act=setRoomBlackUser", parmas, new NetCallback() {
            @Override
            public void onHttpSuccess(BaseResponse response) {

                callback.onSuccess();

            }
        });

    }


    /**
     * 取消房间黑名单
     * @param userId 用户Id
     * @param roomId 房间号
     * @param roomUserId 用户Id
     * @param callback 回调
     */
    public void unRoomBlackUser(String userId, String roomId,String roomUserId,final UnRoomBlackUserCallback callback){
        // Unlike setRoomBlackUser, this also sends a third id under the key roomuserid.
        Map<String,String> parmas=new HashMap<>();

        parmas.put("userid",userId);

        parmas.put("roomid",roomId);

        parmas.put("roomuserid", roomUserId);

        OkHttpUtils.post("http://api.chatroom.example/mobile/room.php?act=unsetRoomBlackUser", parmas, new NetCallback() {
            @Override
            public void onHttpSuccess(BaseResponse response) {

                callback.onSuccess();

            }
        });
    }




    /**
     * Each interface has a single success method; none carries a failure case.
     */
    public interface SetRoomBlackUserCallback{
        void onSuccess();
    }
    public interface GetRoomBlackListCallback{
        void onSuccess(List<UserInfo> list);
    }
    public interface UnRoomBlackUserCallback{
        void onSuccess();
    }
}
