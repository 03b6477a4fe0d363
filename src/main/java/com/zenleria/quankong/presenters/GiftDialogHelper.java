/*
 * Runs the gift flow for a room: fetching the gift list, buying gifts, sending one gift to a user
 * and then announcing it as a room message. Results mostly reach the screen through the
 * GiftDialogHelperListener given at construction; buyGifts and getUserinfo can take their own
 * callback objects instead. sendGift needs the playRoomHelper from the two-argument constructor,
 * because after a successful send sendGiftMsg posts through it. With the one-argument constructor
 * that field stays null, so that form is used for listing, buying and profile lookups.
 */
package com.zenleria.quankong.presenters;

import android.text.TextUtils;

import com.zenleria.quankong.model.BaseResponse;
import com.zenleria.quankong.model.GiftInfo;
import com.zenleria.quankong.model.UserInfo;
import com.zenleria.quankong.net.NetCallback;
import com.zenleria.quankong.net.OkHttpUtils;
import com.zenleria.quankong.utils.UIUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;

public class GiftDialogHelper {

    /**
     * Receives list, send and profile results; it may be null when every call used supplies its
     * own callback.
     */
    GiftDialogHelperListener listener;
    /**
     * Holds the most recently fetched gift list; it is replaced on each getGifts success and
     * passed to the listener together with the display rows.
     */
    List<GiftInfo> result;
    /**
     * Used only by sendGiftMsg and set only by the two-argument constructor.
     */
    PlayRoomHelper playRoomHelper;

    public GiftDialogHelper(GiftDialogHelperListener listener) {
        this.listener = listener;
    }

    public GiftDialogHelper(GiftDialogHelperListener listener, PlayRoomHelper playRoomHelper) {
        this.listener = listener;
        this.playRoomHelper = playRoomHelper;
    }

    /**
     * 获取礼物列表
     */
    public void getGifts(String userid, int type) {
        if (TextUtils.isEmpty(userid)) {
            UIUtils.toastLongMessage("用户ID不能为空");
            return;
        }
        Map<String, String> param = new HashMap<>();
        param.put("userid", "" + userid);
        // The server's type is one more than the caller's, so a caller type of 0 is sent as "1".
        param.put("type", "" + (type + 1));
        OkHttpUtils.post("http://api.example/mobile/room.php?act=getGift", param, new NetCallback() {
            @Override
            public void onHttpSuccess(BaseResponse baseResponse) {
                result = baseResponse.getList(GiftInfo.class);
                List<Map<String, String>> data = new ArrayList<>();
                // Each gift becomes one row map keyed by view names; "type" is fixed at "1" for
                // every row, and a price of 50 shows as "50" followed by the currency label.
                for (GiftInfo gift : result) {
                    Map<String, String> item = new HashMap<String, String>();
                    item.put("type", "" + 1);
                    item.put("imgIcon", gift.giftimage);
                    item.put("tvTitle", gift.giftname);
                    item.put("tvPrice", "" + gift.price + "权控币");
                    data.add(item);
                }
                listener.onGetGiftsNetSeccuss(data, result);
            }
        });
    }

    /**
     * 赠送礼物
     *
     * @param userID 	赠送人id
     * @param userinfo 	接收人
     * @param giftInfo 	礼物
     */
    public void sendGift(final String roomUserid, String userID, final UserInfo userinfo, final GiftInfo giftInfo, final SendGiftCallback callback) {
        if (TextUtils.isEmpty(userID)) {
            UIUtils.toastLongMessage("用户ID不能为空");
            return;
        }
        // userinfo and giftInfo are dereferenced here without checks, so both must be non-null.
        if (TextUtils.isEmpty(userinfo.getUserid())) {
            UIUtils.toastLongMessage("收礼人ID不能为空");
            return;
        }
        if (TextUtils.isEmpty(giftInfo.giftid)) {
            UIUtils.toastLongMessage("礼物ID不能为空");
            return;
        }
        Map<String, String> param = new HashMap<>();
        param.put("userid", userID);  //赠送人ID
        param.put("takeserid", userinfo.getUserid());   // 接收人ID
        param.put("giftid", giftInfo.giftid);            // 礼物ID
        // Exactly one unit is always sent, which matches the "1" in the text built by sendGiftMsg.
        param.put("giftnum", "1");
        // The callback parameter is never invoked; send success is reported only to the listener.
        OkHttpUtils.post("https://api.example/mobile/room.php?act=sendGift", param, new NetCallback() {
            @Override
            public void onHttpSuccess(BaseResponse baseResponse) {
                listener.onSendGiftNetSeccess();
                // The room announcement is posted only after the server confirms the send.
                sendGiftMsg(roomUserid, userinfo, giftInfo);
            }

            @Override
            public void onFailure(Call call, BaseResponse baseResponse) {
                // Error code 2, or a message that starts with the purchase prompt, goes to
                // onNoGifts instead of the default failure handling.
                if (baseResponse.error == 2 || baseResponse.msg.startsWith("请购买后")) {
                    listener.onNoGifts(giftInfo);
                } else {
                    super.onFailure(call, baseResponse);
                }
            }
        });
    }

    /**
     * 购买礼物
     *
     * @param nums 	数量
     */
    public void buyGifts(String userID, String giftID, String nums, final BuyGiftsListener listener) {
        // Quantity is checked as text: an empty value or exactly "0" is rejected, while a value
        // such as "00" is sent to the server as is.
        if (TextUtils.isEmpty(nums) || "0".equals(nums)) {
            UIUtils.toastLongMessage("数量无效");
            return;
        }
        if (TextUtils.isEmpty(userID)) {
            UIUtils.toastLongMessage("用户ID不能为空");
            return;
        }
        if (TextUtils.isEmpty(giftID)) {
            UIUtils.toastLongMessage("礼物ID不能为空");
            return;
        }

        Map<String, String> param = new HashMap<>();
        param.put("userid", userID);
        param.put("giftid", giftID);
        param.put("giftnum", nums);
        OkHttpUtils.post("https://api.example/mobile/room.php?act=buyGift", param, new NetCallback() {
            @Override
            public void onHttpSuccess(BaseResponse baseResponse) {
                UIUtils.toastLongMessage(baseResponse.msg);
                // The parameter named listener shadows the field, so purchase success goes to this
                // BuyGiftsListener, not to the dialog listener.
                listener.onBuySeccess();
            }

            @Override
            public void onFailure(Call call, BaseResponse baseResponse) {
                super.onFailure(call, baseResponse);
            }
        });
    }

    /**
     * 获取用户详细信息
     */
    public void getUserinfo(String userid, final GetUserinfoCallback callback) {
        Map<String, String> param = new HashMap<>();
        param.put("userid", userid);
        OkHttpUtils.post("http://api.example/mobile/newuser.php?act=getUserinfo", param, new NetCallback() {
            @Override
            public void onHttpSuccess(BaseResponse baseResponse) {
                UserInfo userinfo = baseResponse.getObj(UserInfo.class);
                // A non-null callback takes the result; otherwise it goes to the field listener,
                // so at least one of the two must be set.
                if (callback != null)
                    callback.onSuccess(userinfo);
                else
                    listener.onGetUserinfoNetSeccess(userinfo);
            }

            @Override
            public void onFailure(Call call, BaseResponse baseResponse) {
                super.onFailure(call, baseResponse);
            }
        });
    }

    public interface GetUserinfoCallback {
        void onSuccess(UserInfo userinfo);
    }

    public interface SendGiftCallback {
        void onSuccess();
    }

    public abstract static class BuyGiftsListener {

        public abstract void onBuySeccess();

    }

    public void sendGiftMsg(String roomUserid, UserInfo userinfo, GiftInfo giftInfo) {
        BaseResponse baseResponse = new BaseResponse();
        baseResponse.error = 0;
        // The announcement text names the current user's nickname, the receiver's nickname and the
        // gift name.
        baseResponse.msg = UserInfoHelper.getUserNickName() + " 赠送了 "
                         + userinfo.nickname + " 1个 " + giftInfo.giftname;
        // The voice name, receiver ID and gift image are packed into one comma-separated string,
        // so none of the three should contain a comma; the 1 below is passed through to
        // sendRoomMsg as is.
        baseResponse.data = giftInfo.voice_name + "," + userinfo.getUserid() + "," + giftInfo.giftimage;
        playRoomHelper.sendRoomMsg(roomUserid, baseResponse, 1);
    }

    public interface GiftDialogHelperListener {
        void onGetGiftsNetSeccuss(List<Map<String, String>> data, List<GiftInfo> list);
        void onNoGifts(GiftInfo giftInfo);
        void onSendGiftNetSeccess();
        void onGetUserinfoNetSeccess(UserInfo userinfo);
    }
}
