/*
 * Wraps the app's friend and group operations. Friend actions are form POSTs sent through
 * OkHttpUtils, with results arriving in a NetCallback; group actions go through the TIM group
 * manager singleton. Each method builds its own parameter map and passes the outcome to a callback
 * interface declared next to it, and no state is kept between calls. createPrivateGroup and
 * getGroupList first log in to IM through LoginHelper and send the group request only from that
 * login's success callback, so the group call never runs before login completes. Failures mostly
 * end in a toast or the default NetCallback handling rather than a caller callback.
 */
package com.zenleria.quankong.presenters;

import android.text.TextUtils;

import com.tencent.TIMGroupBaseInfo;
import com.tencent.TIMGroupManager;
import com.tencent.TIMGroupMemberResult;
import com.tencent.TIMValueCallBack;
import com.zenleria.quankong.model.BaseResponse;
import com.zenleria.quankong.model.UserInfo;
import com.zenleria.quankong.net.NetCallback;
import com.zenleria.quankong.net.OkHttpUtils;
import com.zenleria.quankong.utils.UIUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

public class FriendsHelper {

    /**
     * 好友确认
     */
    public void comfirmFrends(String userid, String frendid, String type, final ComfirmFrendsCallback callback) {
        // userid, frendid and type go to the server unchanged as form fields, so the accepted
        // values of type are whatever the server allows.
        Map<String, String> map = new HashMap<>();
        map.put("userid", userid);
        map.put("frendid", frendid);
        map.put("type", type);
        OkHttpUtils.post("http://api.example/mobile/newuser.php?act=comfirmFrends", map, new NetCallback() {
            @Override
            public void onHttpSuccess(BaseResponse baseResponse) {
                // The server's message is shown before the caller is notified; callback is called
                // with no null check, so a caller must supply one.
                UIUtils.toastLongMessage(baseResponse.msg);
                callback.onSuccess();
            }

            @Override
            public void onFailure(Call call, BaseResponse baseResponse) {
                // Only the default failure handling runs; ComfirmFrendsCallback has no failure
                // method, so the caller never hears of a failure.
                super.onFailure(call, baseResponse);
            }
        });
    }

    public interface ComfirmFrendsCallback {
        void onSuccess();
    }

    /**
     * 获取好友列表
     */
    public void getFrendsList(String userid, final GetFrendsListCallback callback) {
        Map<String, String> map = new HashMap<>();
        map.put("userid", userid);
        OkHttpUtils.post("http://api.example/mobile/newuser.php?act=getFrendsList", map, new NetCallback() {
            @Override
            public void onHttpSuccess(BaseResponse baseResponse) {

                // 按首字母分组，最后是 "#"
                final String[] letters = {"A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M", "N", "O", "P",
                        "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z", "#"};
                // The data is either the exact text "[]" or an object keyed by initial letter,
                // each value a JSON array of users. The result is one flat list that mixes letter
                // headers (String) with UserInfo entries. For example, {"B":[u1],"A":[u2,u3]}
                // becomes ["A", u2, u3, "B", u1], because the loop follows the letters array, not
                // the JSON key order.
                try {
                    JSONObject jsonObject;
                    // This is an exact text match: only this string short-circuits to an empty
                    // list, and the return skips the parsing below.
                    if ("[]".equals(baseResponse.data)) {
                        callback.onSuccess(new ArrayList<Object>());
                        return;
                    } else {
                        jsonObject = new JSONObject(baseResponse.data);
                    } ArrayList<Object> frends = new ArrayList<Object>();
                    // Only these 27 keys are looked up, so any other key in the response is
                    // ignored.
                    for (String letter : letters) {
                        String frendsJson = null;
                        if (jsonObject.has(letter)) {
                            frendsJson = jsonObject.getString(letter);
                        } if (TextUtils.isEmpty(frendsJson)) {
                            continue;
                        } frends.add(letter);
                        // A temporary BaseResponse exists only to reuse its getList parsing on
                        // this one letter's array.
                        BaseResponse frendsResponse = new BaseResponse();
                        frendsResponse.data = frendsJson;
                        frends.addAll(frendsResponse.getList(UserInfo.class));
                    } callback.onSuccess(frends);
                } catch (JSONException e) {
                    // A malformed payload is reported to the caller through onFailure rather than
                    // thrown.
                    e.printStackTrace();
                    callback.onFailure();
                }
            }

            @Override
            public void onFailure(Call call, BaseResponse baseResponse) {
                super.onFailure(call, baseResponse);
                // Server-reported failures run the default handling and then also reach the
                // caller's onFailure.
                callback.onFailure();
            }

            @Override
            public void onFailure(Call call, IOException e) {
                super.onFailure(call, e);
                // Network-level failures are forwarded the same way, so this method, unlike its
                // siblings, reports every failure path.
                callback.onFailure();
            }
        });
    }

    public interface GetFrendsListCallback {
        void onSuccess(ArrayList<Object> list);

        void onFailure();
    }

    public void getUserinfo(String userid, PlayRoomHelper.GetUserinfoCallback callback) {
        // Delegates to a new PlayRoomHelper, so friend screens can fetch a profile without holding
        // a room helper.
        new PlayRoomHelper().getUserinfo(userid, callback);
    }

    /**
     * 获取新朋友列表
     */
    public void getNewFriends(String userid, final GetNewFriendsCallback callback) {
        Map<String, String> map = new HashMap<>();
        map.put("userid", userid);
        OkHttpUtils.post("http://api.example/mobile/newuser.php?act=getNewFriends", map, new NetCallback() {
            @Override
            public void onHttpSuccess(BaseResponse baseResponse) {
                // The whole data field is parsed as a UserInfo list; both failure overrides only
                // run the default handling, so the callback hears only of success.
                ArrayList<UserInfo> userInfos = baseResponse.getList(UserInfo.class);
                callback.onSuccess(userInfos);
            }

            @Override
            public void onFailure(Call call, BaseResponse baseResponse) {
                super.onFailure(call, baseResponse);
            }

            @Override
            public void onFailure(Call call, IOException e) {
                super.onFailure(call, e);
            }
        });
    }

    public interface GetNewFriendsCallback {
        void onSuccess(ArrayList<UserInfo> userInfos);
    }

    /**
     * 删除好友
     *
     * @param frendid 	朋友ID
     */
    public void deleteFriend(String userid, String frendid, final DeleteFriendCallback callback) {
        Map<String, String> map = new HashMap<>();
        map.put("userid", userid);
        map.put("frendid", frendid);
        OkHttpUtils.post("http://api.example/mobile/newuser.php?act=deleteFriend", map, new NetCallback() {
            @Override
            public void onHttpSuccess(BaseResponse baseResponse) {
                UIUtils.toastLongMessage(baseResponse.msg);
                // Here callback may be null, so a caller can delete without listening for the
                // result.
                if (callback != null)
                    callback.onSuccess();
            }

            @Override
            public void onFailure(Call call, BaseResponse baseResponse) {
                super.onFailure(call, baseResponse);
            }
        });
    }

    public interface DeleteFriendCallback{
        void onSuccess();
    }

    /**
     * 创建私有群组
     *
     * @param memberIDs  群组初始成员
     * @param groupName  群组名称
     */
    public void createPrivateGroup(final List<String> memberIDs, final String groupName, final CreatePrivateGroupCallback callback) {
        // Every creation first logs in to IM as the current user; memberIDs and groupName are used
        // only inside the login success path.
        new LoginHelper().loginIM(UserInfoHelper.getUserID(), new LoginHelper.LoginRoomCallback() {
            @Override
            public void onSuccess() {
                // "Private" is the group type passed to the SDK; the new group's ID arrives in
                // onSuccess.
                TIMGroupManager.getInstance().createGroup("Private", memberIDs, groupName,
                        new TIMValueCallBack<String>() {
                    @Override
                    public void onError(int i, String s) {
                        // A creation error and a login error end in the same toast, and
                        // callback.success is not called for either.
                        UIUtils.toastShortMessage("创建失败");
                    }

                    @Override
                    public void onSuccess(String groupId) {
                        callback.success(groupId);
                    }
                });
            }

            @Override
            public void onError(String s) {
                UIUtils.toastShortMessage("创建失败");
            }
        });
    }

    public interface CreatePrivateGroupCallback {
        void success(String groupId);
    }

    /**
     * 获取群列表
     */
    public void getGroupList(final GetGroupListCallback callback) {
        // Uses the same login-first sequence as createPrivateGroup, but a login error here is
        // dropped with no toast or callback.
        new LoginHelper().loginIM(UserInfoHelper.getUserID(), new LoginHelper.LoginRoomCallback() {
            @Override
            public void onSuccess() {
                TIMGroupManager.getInstance().getGroupList(new TIMValueCallBack<List<TIMGroupBaseInfo>>() {
                    @Override
                    public void onError(int i, String s) {
                        UIUtils.toastShortMessage("获取群组信息失败");
                    }

                    @Override
                    public void onSuccess(List<TIMGroupBaseInfo> timGroupBaseInfos) {
                        callback.success(timGroupBaseInfos);
                    }
                });
            }

            @Override
            public void onError(String s) {

            }
        });
    }

    public interface GetGroupListCallback {
        void success(List<TIMGroupBaseInfo> timGroupBaseInfos);
    }

    /**
     * 添加成员
     *
     * @param groupid  群组id
     * @param members  需要增加的成员列表
     */
    public void inviteGroupMember(final String groupid, final List<String> members, final InviteGroupMemberCallback callback) {
        // An empty group ID or member list returns at once, with no toast and no callback.
        if (TextUtils.isEmpty(groupid)) {
            return;
        } if (members == null || members.size() == 0) {
            return;
        }
        // No IM login is done here, unlike createPrivateGroup and getGroupList.
        TIMGroupManager.getInstance().inviteGroupMember(groupid, members, new TIMValueCallBack<List<TIMGroupMemberResult>>() {
            @Override
            public void onError(int i, String s) {
                UIUtils.toastShortMessage("添加失败");
            }
            @Override
            public void onSuccess(List<TIMGroupMemberResult> timGroupMemberResults) {
                // The per-member results are not inspected; success fires whenever the SDK call
                // itself succeeds.
                callback.success();
            }
        });
    }

    public interface InviteGroupMemberCallback {
        void success();
    }
}
