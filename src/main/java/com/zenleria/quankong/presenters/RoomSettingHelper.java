/*
 * Saves a room's settings to the server and, on success, broadcasts the new settings as JSON, so
 * any receiver registered for IMMessageReceiver.BroadcastAction with action
 * ACTION_Roominfo_Chanage can update. The callback is optional, and both of its uses are
 * null-checked.
 */
package com.zenleria.quankong.presenters;

import android.content.Intent;

import com.google.gson.Gson;
import com.zenleria.quankong.QuangKongApp;
import com.zenleria.quankong.im.IMMessageListener;
import com.zenleria.quankong.im.IMMessageReceiver;
import com.zenleria.quankong.model.BaseResponse;
import com.zenleria.quankong.model.RoomInfo;
import com.zenleria.quankong.net.NetCallback;
import com.zenleria.quankong.net.OkHttpUtils;

import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;

public class RoomSettingHelper {


    /**
     * 设置房间信息
     * @param userId 用户Id
     * @param roominfo 房间实体
     * @param callback 设置回调
     */
    public static void setRoominfo(String userId, final RoomInfo roominfo, final SetRoominfoCallback callback) {
        // Any exception thrown while building or posting the request, such as one from a null
        // roominfo, is caught and ends the call with neither success nor fail.
        try {
            Map<String, String> parmas = new HashMap<>();
            parmas.put("userid", userId);
            // roomid, enableMic and enableUpTree are turned into strings by concatenation, while
            // roomNotification is put in as it is.
            parmas.put("roomid", "" + roominfo.roomid);
            parmas.put("enableMic", "" + roominfo.enableMic);
            parmas.put("enableUpTree", "" + roominfo.enableUpTree);
            parmas.put("roomNotification", roominfo.roomNotification);

            OkHttpUtils.post("http://api.chatroom.example/mobile/room.php?act=setRoomInfo", parmas, new NetCallback() {
                @Override
                public void onHttpSuccess(BaseResponse response) {

                    if (callback != null) {
                        callback.success();
                    }

                    // The broadcast runs after the callback and serializes roominfo as it stands
                    // when the response arrives, so changes made to that object in between are
                    // included.
                    Intent intent = new Intent(IMMessageReceiver.BroadcastAction);
                    intent.putExtra("data", new Gson().toJson(roominfo));
                    intent.putExtra("action", IMMessageListener.ACTION_Roominfo_Chanage);
                    QuangKongApp.getApplication().sendBroadcast(intent);

                }

                // Only server error responses call fail; network IOExceptions are not overridden
                // here and reach neither callback method.
                @Override
                public void onFailure(Call call, BaseResponse response) {
                    super.onFailure(call, response);
                    if (callback != null) {
                        callback.fail();
                    }
                }
            });
        } catch (Exception ex) {

        }
    }


    public interface SetRoominfoCallback {

        void success();

        void fail();
    }
}
