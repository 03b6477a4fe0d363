/*
 * Builds the current user's conversation list by combining local IM conversation data with user
 * details from the app server. getAllConversationUsers first logs in to IM through LoginHelper,
 * then walks the local conversations and sorts peers into numeric one-to-one ids and '@'-prefixed
 * group ids. One-to-one ids are resolved through getUserList and group ids through
 * TIMGroupManager. Each result becomes a map of display fields with an unread count and the last
 * message text. The two halves finish independently, so GetAllConversationUsersCallback can be
 * called once per kind.
 */
package com.zenleria.quankong.presenters;

import android.text.TextUtils;

import com.tencent.TIMConversation;
import com.tencent.TIMConversationType;
import com.tencent.TIMGroupDetailInfo;
import com.tencent.TIMGroupManager;
import com.tencent.TIMManager;
import com.tencent.TIMMessage;
import com.tencent.TIMTextElem;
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

public class MsgHelper {


    /**
     * onSuccess may arrive zero, one or two times. It does not arrive when IM login fails, when a
     * lookup fails (only a toast is shown) or when no peer qualifies. Otherwise it can arrive once
     * for the one-to-one list and once for the group list.
     */
    public void getAllConversationUsers(final GetAllConversationUsersCallback callback) {
        new LoginHelper().loginIM(UserInfoHelper.getUserID(), new LoginHelper.LoginRoomCallback() {
            @Override
            public void onError(String errMsg) {

                UIUtils.toastShortMessage("登录IM失败");
            }

            @Override
            public void onSuccess() {

                long total = TIMManager.getInstance()
                        .getConversationCount();
                StringBuffer sb = new StringBuffer();
                ArrayList<String> ids = new ArrayList<>();
                // Conversations are read by index from 0 to getConversationCount() - 1, and empty
                // peers are skipped before the type check.
                for (long i = 0; i < total; i++) {
                    TIMConversation conversationByIndex = TIMManager.getInstance()
                            .getConversationByIndex(i);
                    String peer = conversationByIndex.getPeer();
                    if (TextUtils.isEmpty(peer)) {
                        continue;
                    }
                    if (conversationByIndex.getType() == TIMConversationType.Group) {
                        // Only group peers that begin with '@' are queried, and one fixed group id
                        // is always left out.
                        if (!TextUtils.isEmpty(peer) && peer.startsWith("@")) {

                            if (!"@TGS#bZS6VZPF3".equals(peer)) {
                                ids.add(peer);
                            }
                        }
                    } else if (conversationByIndex.getType() == TIMConversationType.C2C) {

                        // A one-to-one peer is collected only if it parses as an int. A peer such
                        // as 'admin', or a number beyond int range, throws and is silently
                        // skipped. Each accepted id is appended with a trailing comma.
                        try {
                            Integer.parseInt(peer);
                            sb.append(peer).append(",");
                        } catch (Exception e) {

                        }

                    }
                }
                // The length check skips the lookup when no id was collected. Otherwise the last
                // comma is removed, so '101,202,' becomes '101,202'.
                if (sb.length() > 1) {
                    sb.deleteCharAt(sb.length() - 1);
                    getUserList(sb.toString(), new GetUserListCallback() {
                        @Override
                        public void onSuccess(List<UserInfo> userInfos) {

                            List<Map<String, String>> infos = new ArrayList<>();

                            for (UserInfo userInfo : userInfos) {
                                // Users with an empty id are dropped, so the delivered list can be
                                // shorter than the one the server returned.
                                if (TextUtils.isEmpty(userInfo.getUserid())) {
                                    continue;
                                }
                                Map<String, String> conversationInfo = new HashMap<>();
                                conversationInfo.put("tvName", userInfo.nickname);
                                conversationInfo.put("imgHead", userInfo.getHeadimg());
                                conversationInfo.put("userid", userInfo.getUserid());
                                conversationInfo.put("type", "c2c");
                                // tvTime is always left empty in both branches; no time is derived
                                // from the messages.
                                conversationInfo.put("tvTime", "");
                                // unReadNum is stored before the last message is fetched. If there
                                // is no message, the first element is not a TIMTextElem or parsing
                                // throws, the entry keeps its unread count but has no tvInfo, and
                                // it is still added to the list.
                                try {
                                        TIMConversation conversation = TIMManager.getInstance()
                                        .getConversation(TIMConversationType.C2C, userInfo.getUserid());
                                conversationInfo.put("unReadNum", "" + conversation.getUnreadMessageNum());
                                TIMMessage timMessage = conversation.getLastMsgs(1)
                                        .get(0);

                                TIMTextElem timTextElem = (TIMTextElem) timMessage.getElement(0);
                                // The message text is parsed through the BaseResponse constructor.
                                // An error value of 33 or 77 selects a fixed placeholder label
                                // instead of the parsed msg.
                                BaseResponse response = new BaseResponse(timTextElem.getText());
                                String lastMessage = "";
                                if (response.error == 33 || response.error == 77) {

                                    lastMessage = "图片";
                                } else {

                                    lastMessage = response.msg;
                                }
                                conversationInfo.put("tvInfo", lastMessage);
                                }catch (Exception e){

                                }
                                infos.add(conversationInfo);

                            }
                            callback.onSuccess(infos);
                        }

                        @Override
                        public void fail() {
                            // On failure this only shows a toast, and
                            // GetAllConversationUsersCallback is never called for the one-to-one
                            // half.
                            UIUtils.toastShortMessage("获取好友会话失败");
                        }
                    });

                }

                // The group request starts without waiting for the user-list request and reports
                // its own list through a separate onSuccess call.
                if (ids.size() > 0) {
                    TIMGroupManager.getInstance()
                            .getGroupDetailInfo(ids, new TIMValueCallBack<List<TIMGroupDetailInfo>>() {
                                @Override
                                public void onError(int i, String s) {
                                    UIUtils.toastShortMessage("获取群组会话失败");
                                }

                                @Override
                                public void onSuccess(List<TIMGroupDetailInfo> timGroupDetailInfos) {
                                    List<Map<String, String>> infos = new ArrayList<>();

                                    for (TIMGroupDetailInfo groupInfo : timGroupDetailInfos) {
                                        if (TextUtils.isEmpty(groupInfo.getGroupId())) {
                                            continue;
                                        }
                                        Map<String, String> conversationInfo = new HashMap<>();
                                        conversationInfo.put("tvName", groupInfo.getGroupName());
                                        // An empty face URL is replaced with the string 'a', so
                                        // imgHead is never empty for a group.
                                        conversationInfo.put("imgHead", TextUtils.isEmpty(groupInfo.getFaceUrl()) ? "a" : groupInfo.getFaceUrl());
                                        conversationInfo.put("userid", groupInfo.getGroupId());
                                        conversationInfo.put("tvTime", "");
                                        conversationInfo.put("type", "group");
                                        // Failures here behave as in the one-to-one branch: tvInfo
                                        // may be missing, but the group is still listed.
                                        try {
                                            TIMConversation conversation = TIMManager.getInstance()
                                                    .getConversation(TIMConversationType.Group, groupInfo.getGroupId());

                                            conversationInfo.put("unReadNum", "" + conversation.getUnreadMessageNum());
                                            TIMMessage timMessage = conversation.getLastMsgs(1)
                                                    .get(0);

                                            TIMTextElem timTextElem = (TIMTextElem) timMessage.getElement(0);
                                            BaseResponse response = new BaseResponse(timTextElem.getText());
                                            String lastMessage = "";
                                            if (response.error == 33 || response.error == 77) {

                                                lastMessage = "图片";
                                            } else {

                                                lastMessage = response.msg;
                                            }
                                            conversationInfo.put("tvInfo", lastMessage);
                                        } catch (Exception e) {

                                        }
                                        infos.add(conversationInfo);

                                    }
                                    callback.onSuccess(infos);
                                }
                            });
                }

            }
        });

    }

    /**
     * ids is a comma-separated list such as '101,202', placed in the params map under 'ids'. The
     * response list is parsed into UserInfo objects and passed on without filtering.
     */
    public void getUserList(String ids, final GetUserListCallback callback) {
        Map<String, String> params = new HashMap<>();
        params.put("ids", ids);

        OkHttpUtils.get("http://app-server.example/mobile/newuser.php?act=getUserList&ids=", params, new NetCallback() {

            @Override
            public void onHttpSuccess(BaseResponse response) {

                ArrayList<UserInfo> userInfos = response.getList(UserInfo.class);
                callback.onSuccess(userInfos);
            }

            // Both failure overloads map to fail() with no detail, so callers cannot tell a failed
            // response from an I/O error.
            @Override
            public void onFailure(Call call, BaseResponse response) {
                callback.fail();

            }

            @Override
            public void onFailure(Call call, IOException e) {

                callback.fail();
            }
        });
    }

    public interface GetUserListCallback {
        void onSuccess(List<UserInfo> userInfos);

        void fail();
    }

    /**
     * Each map holds tvName, imgHead, userid, type ('c2c' or 'group') and tvTime, plus unReadNum
     * and tvInfo when they could be read.
     */
    public interface GetAllConversationUsersCallback {
        void onSuccess(List<Map<String, String>> userInfos);
    }
}
