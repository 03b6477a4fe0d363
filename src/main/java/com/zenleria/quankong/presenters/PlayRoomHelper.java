/*
 * Wraps the app's room operations: backend HTTP calls through OkHttpUtils, login, room and group
 * calls to the ILive and TIM SDKs, and a shared SoundPool for named sound effects. Most operations
 * are asynchronous and report back through small callback interfaces that carry success only, so
 * on many failures the caller hears nothing and the user sees a toast at most. Joining a room
 * chains IM login, live-room login and the live-room join, then announces the user with a JSON
 * message in the group whose id is getLiveRoomID of the owner's user id. The sound fields are
 * static and shared by every instance, so initSoundPool must run before playSound can find any
 * sample.
 */
package com.zenleria.quankong.presenters;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.tencent.TIMCallBack;
import com.tencent.TIMConversation;
import com.tencent.TIMConversationType;
import com.tencent.TIMGroupManager;
import com.tencent.TIMManager;
import com.tencent.TIMMessage;
import com.tencent.TIMTextElem;
import com.tencent.TIMValueCallBack;
import com.tencent.ilivesdk.ILiveCallBack;
import com.tencent.ilivesdk.core.ILiveLoginManager;
import com.tencent.ilivesdk.core.ILiveRoomManager;
import com.tencent.ilivesdk.core.ILiveRoomOption;
import com.zenleria.quankong.R;
import com.zenleria.quankong.im.IMMessageListener;
import com.zenleria.quankong.model.BaseResponse;
import com.zenleria.quankong.model.RoomInfo;
import com.zenleria.quankong.model.RoomResponse;
import com.zenleria.quankong.model.UserInfo;
import com.zenleria.quankong.net.NetCallback;
import com.zenleria.quankong.net.OkHttpUtils;
import com.zenleria.quankong.utils.SpUtil;
import com.zenleria.quankong.utils.UIUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import okhttp3.Call;

import org.json.JSONObject;

public class PlayRoomHelper {


    /**
     * Number of users skipped at the front of the room's user list before getHeads starts
     * collecting avatars.
     */
    public static final int MaxHeads = 16;

    /**
     * Builds one map per user beyond the first MaxHeads, with keys "imgIcon" for the head image
     * and "type" fixed to "1". For example, 20 users give 4 entries and 16 or fewer give an empty
     * list. A null response, a null user list or any exception also yields an empty list.
     */
    public List<Map<String, String>> getHeads(RoomResponse rr) {
        try {
            List<Map<String, String>> ret = new ArrayList<>();
            if (rr != null && rr.users != null) {
                // Starts at index MaxHeads, not 0, so the first 16 users never appear in the
                // result.
                for (int i = MaxHeads; i < rr.users.size(); ++i) {
                    UserInfo ui = rr.users.get(i);
                    Map<String, String> head = new HashMap<>();
                    head.put("imgIcon", ui.headimg);
                    head.put("type", "1");
                    ret.add(head);
                }
            }
            return ret;
        } catch (Exception err) {
            return new ArrayList<>();
        }
    }

    public interface GetUserinfoCallback {
        void onGetUserinfoNetSeccess(UserInfo userInfo);
    }

    /**
     * Posts the user id and hands the parsed UserInfo to the callback. On failure only the base
     * NetCallback handling runs, and the callback is not called.
     */
    public void getUserinfo(final String userid, final GetUserinfoCallback callback) {
        Map<String, String> params = new HashMap<>();
        params.put("userid", userid);
        OkHttpUtils.post("http://api.example/mobile/newuser.php?act=getUserinfo", params, new NetCallback() {
            @Override
            public void onHttpSuccess(BaseResponse result) {
                UserInfo userInfo = result.getObj(UserInfo.class);
                callback.onGetUserinfoNetSeccess(userInfo);
            }

            @Override
            public void onFailure(Call call, BaseResponse result) {
                super.onFailure(call, result);
            }

        });
    }

    public interface GetRoomUserInfoCallback {
        void onSuccess(RoomInfo roomInfo, List<String> users);

    }

    /**
     * Loads the room owner's info and then the owner's fans, and delivers both together. An empty
     * id returns at once. Parse errors are swallowed, and in either case the callback is never
     * invoked.
     */
    public void getRoomUserInfo(final String roomUserid, final GetRoomUserInfoCallback callback) {
        if (TextUtils.isEmpty(roomUserid)) {
            return;
        }
        try {
            Map<String, String> params = new HashMap<>();
            params.put("userid", roomUserid);
            OkHttpUtils.post("http://api.example/mobile/room.php?act=getRoomUserInfo", params, new NetCallback() {
                @Override
                public void onHttpSuccess(BaseResponse result) {
                    try {
                        // The response data is a JSON object whose "userinfo" field holds the room
                        // info. That field is written back into result.data so that getObj parses
                        // RoomInfo from it rather than from the outer object.
                        JSONObject jso = new JSONObject(result.data);
                        result.data = jso.getString("userinfo");
                        final RoomInfo roomInfo = result.getObj(RoomInfo.class);
                        // The callback fires only after this second request succeeds, and gets the
                        // fans reduced to their user ids in the order returned.
                        new FansHelper().getFans(roomUserid, new FansHelper.GetFansCallback() {
                            @Override
                            public void onSuccess(List<Map<String, String>> list, List<UserInfo> followers) {
                                List<String> users = new ArrayList<>();
                                for (UserInfo follower : followers) {
                                    users.add(follower.getUserid());
                                }
                                callback.onSuccess(roomInfo, users);
                            }
                        });
                    } catch (Exception err) {

                    }
                }

                @Override
                public void onFailure(Call call, BaseResponse result) {
                    super.onFailure(call, result);
                }

                @Override
                public void onFailure(Call call, IOException e) {
                    super.onFailure(call, e);
                }
            });
        } catch (Exception err) {

        }
    }

    public interface GetFocusCallback {
        void onSuccess(List<String> userIdList);
    }

    /**
     * Fetches the list of users that userid follows and passes only their ids to the callback.
     * Parse errors and HTTP failures skip the callback.
     */
    public void getFocus(String userid, final GetFocusCallback callback) {
        try {
            Map<String, String> params = new HashMap<>();
            params.put("userid", userid);

            OkHttpUtils.post("http://api.example/mobile/newuser.php?act=getGuanzhuList", params, new NetCallback() {
                @Override
                public void onHttpSuccess(BaseResponse result) {
                    try {
                        List<UserInfo> users = result.getList(UserInfo.class);
                        List<String> userIdList = new ArrayList<>();
                        for (UserInfo userInfo : users) {
                            userIdList.add(userInfo.getUserid());
                        }
                        callback.onSuccess(userIdList);
                    } catch (Exception err) {

                    }
                }
            });
        } catch (Exception err) {

        }
    }

    public abstract static class FocusCallback {
        public abstract void onSuccess();

        public abstract void onFailure();
    }

    /**
     * Posts type, userid and roomuserid. Unlike most helpers here, it reports HTTP failure to the
     * caller through FocusCallback.onFailure after the base handling.
     */
    public void focus(String type, String userid, String roomuserid, String roomId, final FocusCallback callback) {
        Map<String, String> params = new HashMap<>();
        params.put("type", type);
        params.put("userid", userid);
        params.put("roomuserid", roomuserid);

        OkHttpUtils.post("http://api.example/mobile/room.php?act=addRoomFocus", params, new NetCallback() {
            @Override
            public void onHttpSuccess(BaseResponse result) {
                callback.onSuccess();
            }

            @Override
            public void onFailure(Call call, BaseResponse result) {
                super.onFailure(call, result);
                callback.onFailure();
            }
        });
    }

    public interface ReplacePositionCallback {
        void onSuccess();

    }

    /**
     * Asks the backend to move userid to seat place in roomid. On success it broadcasts the change
     * to the room group named after roomUserid, then calls the callback. HTTP failures reach only
     * the base handlers.
     */
    public void replacePosition(final String roomUserid, String userid, String roomid, int place, final ReplacePositionCallback callback) {
        try {
            Map<String, String> mp = new HashMap<>();
            mp.put("userid", userid);
            mp.put("roomid", roomid);
            // The int seat number is sent as a decimal string, for example 3 becomes "3".
            mp.put("seatid", place + "");
            OkHttpUtils.post("http://api.example/mobile/room.php?act=roomSetSeat", mp, new NetCallback() {
                @Override
                public void onHttpSuccess(BaseResponse result) {
                    // The room message reuses BaseResponse as its payload: error 4 marks a seat
                    // change and data carries the acting user's id, so listeners can tell whose
                    // seat moved.
                    BaseResponse br = new BaseResponse();
                    br.error = 4;
                    br.data = UserInfoHelper.getUserID();
                    br.msg = "位置变更";
                    sendRoomMsg(roomUserid, br, 1);
                    callback.onSuccess();
                }

                @Override
                public void onFailure(Call call, BaseResponse result) {
                    super.onFailure(call, result);
                }

                @Override
                public void onFailure(Call call, IOException e) {
                    super.onFailure(call, e);
                }
            });
        } catch (Exception err) {
            UIUtils.toastLongMessage("replacePosition error");
        }
    }

    /**
     * Passes through the SDK's int result for camera idx unchanged.
     */
    public int enableCamera(int idx, boolean enable) {
        return ILiveRoomManager.getInstance().enableCamera(idx, enable);
    }

    /**
     * Returns the SDK's result, or -1 after a toast if the call throws.
     */
    public int enableMic(boolean enable) {
        try {
            return ILiveRoomManager.getInstance().enableMic(enable);
        } catch (Exception err) {
            UIUtils.toastLongMessage("enableMic error");
            return -1;
        }
    }

    public void onPause() {
        ILiveRoomManager.getInstance().onPause();
    }

    public void onResume() {
        ILiveRoomManager.getInstance().onResume();
    }

    public interface JoinRoomCallback {
        void success();
    }

    /**
     * The calls run strictly in sequence: IM login, then live-room login, then joinLiveRoom. Each
     * step starts only inside the previous step's success callback, and any failure ends in a
     * toast without calling the callback.
     */
    public void joinRoom(final RoomInfo room, final JoinRoomCallback callback) {
        new LoginHelper().loginIM(UserInfoHelper.getUserID(), new LoginHelper.LoginRoomCallback() {
            @Override
            public void onSuccess() {

                new LoginHelper().loginLiveRoom(UserInfoHelper.getUserID(), new LoginHelper.LoginRoomCallback() {
                    @Override
                    public void onSuccess() {
                        joinLiveRoom(room, callback);
                    }

                    @Override
                    public void onError(String errMsg) {
                        // This exact error text gets a toast saying the account is logged in on
                        // another device; any other error gets the generic login failure toast.
                        if ("Kicked off by other device".equals(errMsg)) {
                            UIUtils.toastLongMessage("登录房间失败, 该账号在其他设备中登录了");
                        } else {
                            UIUtils.toastLongMessage("登录房间失败");
                        }
                    }
                });
            }

            @Override
            public void onError(String errMsg) {
                UIUtils.toastLongMessage("登录IM失败");
            }
        });
    }

    //加入9999广播群
    public void joinBroadcastGroup() {
        // The persisted flag makes the join request run at most until one attempt is recorded as
        // successful, then never again.
        boolean joinSuccess = SpUtil.getBoolean("joinBroadcastGroupSuccess", false);
        if (joinSuccess) {
            return;
        }
        TIMGroupManager.getInstance().applyJoinGroup("9999", "request to join 9999", new TIMCallBack() {
            @Override
            public void onError(int code, String desc) {
                // Error code 10025 is treated the same as success and sets the flag, so the
                // request is not repeated.
                if (code == 10025) {
                    SpUtil.putBoolean("joinBroadcastGroupSuccess", true);
                }
            }

            @Override
            public void onSuccess() {
                SpUtil.putBoolean("joinBroadcastGroupSuccess", true);
            }
        });
    }

    public interface QuitRoomCallback {
        void success();
    }

    /**
     * Quits the current live room. The room argument is not read.
     */
    public void quitRoom(RoomInfo room, final QuitRoomCallback callback) {
        ILiveRoomManager.getInstance().quitRoom(new ILiveCallBack() {
            @Override
            public void onSuccess(Object data) {
                UIUtils.toastLongMessage("退出房间成功");
                if (callback != null) callback.success();
            }

            @Override
            public void onError(String module, int errCode, String errMsg) {
                // The callback fires on error too, so the caller's exit path always continues;
                // only the success branch shows a toast.
                if (callback != null) callback.success();
            }
        });
    }

    public interface QuitLiveRoomCallback {
        void success();
    }

    /**
     * Same behaviour as quitRoom without the room argument: the callback runs on both success and
     * error.
     */
    public void quitLiveRoom(final QuitLiveRoomCallback callback) {
        ILiveRoomManager.getInstance().quitRoom(new ILiveCallBack() {
            @Override
            public void onSuccess(Object data) {
                UIUtils.toastLongMessage("退出房间成功");
                if (callback != null) callback.success();
            }

            @Override
            public void onError(String module, int errCode, String errMsg) {
                if (callback != null) callback.success();
            }
        });
    }


    /**
     * Maps a numeric user id to its live room and group id by adding 10000. For example, "123"
     * gives 10123. Non-numeric input shows a toast and returns 0. The same id names the TIM group
     * in createGroup and sendRoomMsg.
     */
    public static int getLiveRoomID(String userid) {
        try {
            return Integer.parseInt(userid) + 10000;
        } catch (Exception err) {
            UIUtils.toastLongMessage("getLiveRoomID error");
        }
        return 0;
    }

    public interface CreateLiveRoomCallback {
        void success();
    }

    // 创建房间
    public void createLiveRoom(final CreateLiveRoomCallback callback) {
        // The room id comes from the current user's id, so each user owns exactly one live room.
        final int roomid = PlayRoomHelper.getLiveRoomID(UserInfoHelper.getUserID());
        OkHttpUtils.get("http://sign.example/WebSignApi.php?act=roomSign&sdkappid=YOUR_SDK_APP_ID&roomid=" + roomid + "&userid=" + UserInfoHelper.getUserID(), new NetCallback() {
            @Override
            public void onHttpSuccess(BaseResponse result) {
                final Map mp = result.getMap();
                // The signature response supplies userSig for this login and privateMapKey for the
                // room options. The login uses the fixed identity "GroupManager", not the current
                // user.
                ILiveLoginManager.getInstance().iLiveLogin("GroupManager", (String) mp.get("userSig"), new ILiveCallBack() {
                    @Override
                    public void onSuccess(Object data) {
                        // imsupport is false here, while joinLiveRoom sets it to true. Camera and
                        // mic stay off, the speaker is on, and the starting role is "Guest".
                        ILiveRoomOption option = new ILiveRoomOption()
                                .privateMapKey((String) mp.get("privateMapKey"))
                                .imsupport(false)
                                .exceptionListener(IMMessageListener.getInstance())
                                .roomDisconnectListener(IMMessageListener.getInstance())
                                .controlRole("Guest") //默认身份
                                .autoCamera(false)  //自动打开摄像头
                                .autoMic(false)
                                .autoSpeaker(true);
                        ILiveRoomManager.getInstance().createRoom(roomid, option, new ILiveCallBack() {
                            @Override
                            public void onSuccess(Object data) {
                                callback.success();
                            }

                            @Override
                            public void onError(String module, int errCode, String errMsg) {
                                // errCode 1 is treated as success and still calls the callback;
                                // any other error only toasts.
                                if (errCode == 1) {
                                    callback.success();
                                } else
                                    UIUtils.toastShortMessage("创建房间失败");
                            }
                        });
                    }

                    @Override
                    public void onError(String module, int errCode, String errMsg) {
                        UIUtils.toastShortMessage("创建房间失败");
                    }
                });


            }
        });
    }

    public interface CreateGroupCallback {
        void onSuccess();
    }

    /**
     * Logs into IM as "GroupManager" and creates an AVChatRoom group. The group id is the owner's
     * live room id as a string and its name is roomName plus "_android". The callback fires on
     * success and also on error 10025.
     */
    public void createGroup(final String roomUserid, final String roomName, final CreateGroupCallback callback) {
        new LoginHelper().loginIM("GroupManager", new LoginHelper.LoginRoomCallback() {
            @Override
            public void onSuccess() {
                TIMGroupManager.getInstance().createGroup("AVChatRoom", new ArrayList<String>(), roomName + "_android", PlayRoomHelper.getLiveRoomID(roomUserid) + "", new TIMValueCallBack<String>() {
                    @Override
                    public void onError(int code, String desc) {
                        if (code == 10025)
                        {
                            callback.onSuccess();
                        } else
                            UIUtils.toastShortMessage("创建房间失败");
                    }

                    @Override
                    public void onSuccess(String s) {
                        callback.onSuccess();
                    }
                });
            }

            @Override
            public void onError(String errMsg) {
                UIUtils.toastLongMessage("获取签名失败");
            }
        });
    }

    public void quitGroup(RoomInfo room) {
        // This group id uses the "myroom_" prefix plus the owner id, not the numeric live room id
        // that sendRoomMsg targets.
        TIMGroupManager.getInstance().quitGroup("myroom_" + room.userid, new TIMCallBack() {  //房间群
            @Override
            public void onError(int i, String s) {
            }

            @Override
            public void onSuccess() {
            }
        });
    }

    public interface GetRoomAllUsersCallback {
        void onSuccess(List<UserInfo> users);
    }

    /**
     * Posts the room id as room_id and passes the parsed user list to the callback. Parse errors
     * and HTTP failures skip the callback.
     */
    public void getRoomAllUsers(int roomid, final GetRoomAllUsersCallback callback) {
        try {
            Map<String, String> mp = new HashMap<>();
            mp.put("room_id", roomid + "");
            OkHttpUtils.post("http://api.example/mobile/room.php?act=getUserinfoByRoom", mp, new NetCallback() {
                @Override
                public void onHttpSuccess(BaseResponse result) {
                    try {
                        List<UserInfo> users = result.getList(UserInfo.class);
                        callback.onSuccess(users);
                    } catch (Exception err) {

                    }
                }

                @Override
                public void onFailure(Call call, BaseResponse result) {
                    super.onFailure(call, result);
                }

                @Override
                public void onFailure(Call call, IOException e) {
                    super.onFailure(call, e);
                }
            });
        } catch (Exception err) {
        }
    }

    /**
     * Applies to join the "myroom_" group of the room owner, and on success or error 10025 posts
     * the entry announcement.
     */
    private void joinGroup(final RoomInfo room) {
        TIMGroupManager.getInstance().applyJoinGroup("myroom_" + room.userid, "request to join", new TIMCallBack() {
            @Override
            public void onError(int code, String desc) {
                if (code == 10025) {
                    joinGroupSuccess(room);
                } else
                    UIUtils.toastShortMessage("加入房间失败");
            }

            @Override
            public void onSuccess() {
                joinGroupSuccess(room);
            }
        });
    }


    /**
     * Sends an error 1 message carrying the current user's id and nickname to the owner's
     * live-room group.
     */
    private void joinGroupSuccess(RoomInfo room) {
        BaseResponse br = new BaseResponse();
        br.error = 1;
        br.data = UserInfoHelper.getUserID();
        br.msg = UserInfoHelper.getUserNickName() + " 进入了房间";
        sendRoomMsg(room.userid, br, 1);
    }


    /**
     * Joins the owner's live room with IM support on, then announces entry and calls the callback.
     */
    private void joinLiveRoom(final RoomInfo room, final JoinRoomCallback callback) {
        ILiveRoomOption option = new ILiveRoomOption()
                .imsupport(true)
                .exceptionListener(IMMessageListener.getInstance())
                .roomDisconnectListener(IMMessageListener.getInstance())
                .controlRole("Guest") //默认身份
                .autoCamera(false)  //自动打开摄像头
                .autoMic(false)
                .autoSpeaker(true);
        ILiveRoomManager.getInstance().joinRoom(getLiveRoomID(room.userid), option, new ILiveCallBack() {
            @Override
            public void onSuccess(Object data) {
                UIUtils.toastLongMessage("进入房间成功");
                joinGroupSuccess(room);
                if (callback != null) callback.success();
            }

            @Override
            public void onError(String module, int errCode, String errMsg) {
                // errCode 1003 takes the same path as success, with the toast, announcement and
                // callback. Other codes toast the module, code and message.
                if (errCode == 1003) {
                    UIUtils.toastLongMessage("进入房间成功");
                    joinGroupSuccess(room);
                    if (callback != null) callback.success();
                } else
                    UIUtils.toastLongMessage(module + " 加入房间失败：" + errCode + "    " + errMsg);
            }
        });
    }

    /**
     * Serializes br to JSON as the text of a single-element message. sendtype 0 only echoes it
     * locally through IMMessageListener without sending; 1 sends it to the group conversation; any
     * other value does nothing. Any exception ends in a toast.
     */
    public void sendRoomMsg(String roomUserId, BaseResponse br, int sendtype) {
        try {
            TIMMessage msg = new TIMMessage();
            TIMTextElem textElem = new TIMTextElem();
            textElem.setText(new Gson().toJson(br));
            // A non-zero result from addElement means the element was not added, so nothing is
            // echoed or sent.
            if (msg.addElement(textElem) != 0) {
                return;
            }
            // The conversation is looked up before sendtype is checked, even though only sendtype
            // 1 uses it.
            TIMConversation conversation = TIMManager.getInstance().getConversation(TIMConversationType.Group, PlayRoomHelper.getLiveRoomID(roomUserId) + "");   //正式群
            if (sendtype == 0) {
                List<TIMMessage> messages = new ArrayList<>();
                messages.add(msg);
                IMMessageListener.getInstance().onNewMessages(messages); //消息回显
            } else if (sendtype == 1) {
                conversation.sendMessage(msg, IMMessageListener.getInstance());
            }
        } catch (Exception err) {
            UIUtils.toastLongMessage("sendRoomMsg error");
        }
    }

    /**
     * Static, so one pool and its loaded samples are shared by every PlayRoomHelper instance; null
     * means initSoundPool has not run yet.
     */
    static SoundPool sp;
    /**
     * Maps the 1-based index of each sound to the sample id returned by SoundPool.load.
     */
    static Map<Integer, Integer> sampleIds;
    /**
     * Maps each sound name to its 1-based index as a string. For example, "an" maps to "1", and
     * that index is the key into sampleIds.
     */
    static Map<String, String> mp3s = new ConcurrentHashMap<>();

    /**
     * Stream id returned by the most recent play call on this instance.
     */
    int currStreamId;

    /**
     * Creates the shared pool once, with at most 4 simultaneous streams on the music stream. Later
     * calls return immediately. The raw resources are loaded on a new background thread, so sounds
     * become playable one by one as the loop reaches them.
     */
    public void initSoundPool(final Context context) {
        if (sp != null) {
            return;
        }
        // names and raws are paired by position, so both arrays must keep the same length and
        // order.
        final String[] names = {"an", "bbt", "bgh", "bnhs", "cejj", "cp", "csll", "dhrs", "dsg", "dsw", "hj", "hlj", "jdsg", "jht", "jjjj", "ka", "kh", "kove", "lls", "lx", "mmd", "mty", "ndzj", "pc", "pj", "qkl", "qp", "qq", "rnf", "rym", "sdm", "sendgift", "sjx", "sshcyl", "thddk", "wj", "wndk", "wsklzj", "wyay", "wzyn", "xgdd", "xgj", "xx", "xxn", "yhzx", "yqsn", "zbj", "zhxbd", "zjcn", "zjd", "zzhg"};

        final int[] raws = {R.raw.an, R.raw.bbt, R.raw.bgh, R.raw.bnhs, R.raw.cejj, R.raw.cp, R.raw.csll, R.raw.dhrs, R.raw.dsg, R.raw.dsw, R.raw.hj, R.raw.hlj, R.raw.jdsg, R.raw.jht, R.raw.jjjj, R.raw.ka, R.raw.kh, R.raw.kove, R.raw.lls, R.raw.lx, R.raw.mmd, R.raw.mty, R.raw.ndzj, R.raw.pc, R.raw.pj, R.raw.qkl, R.raw.qp, R.raw.qq, R.raw.rnf, R.raw.rym, R.raw.sdm, R.raw.sendgift, R.raw.sjx, R.raw.sshcyl, R.raw.thddk, R.raw.wj, R.raw.wndk, R.raw.wsklzj, R.raw.wyay, R.raw.wzyn, R.raw.xgdd, R.raw.xgj, R.raw.xx, R.raw.xxn, R.raw.yhzx, R.raw.yqsn, R.raw.zbj, R.raw.zhxbd, R.raw.zjcn, R.raw.zjd, R.raw.zzhg};


        sp = new SoundPool(4, AudioManager.STREAM_MUSIC, 0);
        sampleIds = new ConcurrentHashMap<>();
        //异步加载音频
        new Thread(new Runnable() {
            @Override
            public void run() {
                // mp3s is filled before sampleIds for each index, which is why playSound checks
                // both maps before playing.
                for (int i = 0; i < raws.length; ++i) {
                    mp3s.put(names[i], (i + 1) + "");
                    sampleIds.put(i + 1, sp.load(context, raws[i], 1));
                    //1为优先级
                }
            }
        }).start();
        sp.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {

            @Override
            public void onLoadComplete(SoundPool soundPool, int sampleId,
                                       int status) {
            }
        });
    }

    /**
     * 调用播放音频的方法
     *
     * @param name 播放音频的名称
     */
    public void playSound(Context context, String name) {
        // Skips empty or unknown names and names whose sample is not yet in sampleIds, for example
        // while the background load is still running. It relies on initSoundPool having created
        // sampleIds.
        if(TextUtils.isEmpty(name) || !mp3s.containsKey(name) || !sampleIds.containsKey(Integer.parseInt(mp3s.get(name))))
        {
            return;
        }
        AudioManager am = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        //返回当前AudioManager对象的最大音量值
        float audioMaxVolumn = am.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        //返回当前AudioManager对象的音量值
        float volumnCurrent = am.getStreamVolume(AudioManager.STREAM_MUSIC);

        // Scales playback to the current music volume. For example, a volume of 7 out of a maximum
        // of 15 gives about 0.47 on both channels.
        float volumnRatio = volumnCurrent / audioMaxVolumn;

        // Plays once at normal rate with priority 1, and keeps the stream id the pool returns.
        currStreamId = sp.play(

                sampleIds.get(Integer.parseInt(mp3s.get(name))),//播放的音乐id

                volumnRatio,//左声道音量

                volumnRatio,//右声道音量

                1,//优先级，0为最低

                0,//循环次数，0为不循环，-1为永远循环

                1//回放速度 ，该值在0.5-2.0之间 1为正常速度

        );
    }

}
