/*
 * Wraps group queries and edits on the TIM group manager: reading one group's details, turning its
 * members into app user profiles, renaming it and setting its notice, and quitting it. Every call
 * is asynchronous; errors show a toast, and the caller's callback is reached only on success.
 * getGroupMembers chains two asynchronous steps: first the SDK member list, then a MsgHelper
 * lookup by the joined IDs.
 */
package com.zenleria.quankong.presenters;

import android.text.TextUtils;

import com.tencent.TIMCallBack;
import com.tencent.TIMGroupDetailInfo;
import com.tencent.TIMGroupManager;
import com.tencent.TIMGroupMemberInfo;
import com.tencent.TIMValueCallBack;
import com.zenleria.quankong.model.UserInfo;
import com.zenleria.quankong.utils.UIUtils;

import java.util.ArrayList;
import java.util.List;

public class GroupinfoHelper {

    /**
     * 获取群信息
     */
    public void getGroupInfo(String groupid, final GetGroupInfoCallback callback) {
        // The SDK takes a list of IDs, so the single ID is wrapped; only the first detail returned
        // is passed on, and a null or empty result gives no callback at all.
        List<String> list = new ArrayList<>();
        list.add(groupid);
        TIMGroupManager.getInstance().getGroupDetailInfo(list, new TIMValueCallBack<List<TIMGroupDetailInfo>>() {
            @Override
            public void onError(int i, String s) {
                UIUtils.toastShortMessage("获取群组信息失败");
            }

            @Override
            public void onSuccess(List<TIMGroupDetailInfo> timGroupDetailInfos) {
                if (timGroupDetailInfos != null) {
                    if (timGroupDetailInfos.size() > 0) {
                        callback.success(timGroupDetailInfos.get(0));
                    }
                }
            }
        });
    }

    public interface GetGroupInfoCallback {
        void success(TIMGroupDetailInfo timGroupDetailInfo);
    }

    /**
     * 获取群成员
     */
    public void getGroupMembers(String groupid, final GetGroupMembersIDsCallback callback) {
        TIMGroupManager.getInstance().getGroupMembers(groupid, new TIMValueCallBack<List<TIMGroupMemberInfo>>() {
            @Override
            public void onError(int i, String s) {
                UIUtils.toastShortMessage("获取群成员失败");
            }

            @Override
            public void onSuccess(List<TIMGroupMemberInfo> timGroupMemberInfos) {
                // Member IDs are joined with commas, for example "u1,u2,u3", and the trailing
                // comma is then removed unconditionally, so the member list must not be empty.
                StringBuffer members = new StringBuffer();
                for (TIMGroupMemberInfo info : timGroupMemberInfos) {
                    members.append(info.getUser()).append(",");
                }
                members.deleteCharAt(members.length() - 1);
                // 通过ID获取群成员
                new MsgHelper().getUserList(members.toString(), new MsgHelper.GetUserListCallback() {
                    @Override
                    public void onSuccess(List<UserInfo> userInfos) {
                        callback.success(userInfos);
                    }

                    @Override
                    public void fail() {
                        UIUtils.toastShortMessage("获取群成员失败");
                    }
                });
            }
        });
    }

    public interface GetGroupMembersIDsCallback {
        void success(List<UserInfo> userInfos);
    }

    /**
     * 保存群信息
     */
    public void saveGroupInfo(String groupid, String name, String notification, final SaveGroupInfoCallback callback) {
        // The rename and the notice change are sent together without waiting for each other;
        // callback.success follows the rename alone, and the notice outcome shows only as a toast
        // on error.
        TIMGroupManager.getInstance().modifyGroupName(groupid, name, new TIMCallBack() {
            @Override
            public void onError(int i, String s) {
                UIUtils.toastShortMessage("修改群名称失败");
            }

            @Override
            public void onSuccess() {
                callback.success();
            }
        });
        TIMGroupManager.getInstance().modifyGroupNotification(groupid, notification, new TIMCallBack() {
            @Override
            public void onError(int i, String s) {
                UIUtils.toastShortMessage("修改群公告失败");
            }

            @Override
            public void onSuccess() {

            }
        });
    }

    public interface SaveGroupInfoCallback {
        void success();
    }

    /**
     * 退出群
     */
    public void quitGroup(String groupid, final QuitGroupCallback callback) {
        // An empty group ID returns at once, with no toast and no callback.
        if (TextUtils.isEmpty(groupid)) {
            return;
        }
        TIMGroupManager.getInstance().quitGroup(groupid, new TIMCallBack() {
            @Override
            public void onError(int i, String s) {
                UIUtils.toastShortMessage("退出失败");
            }

            @Override
            public void onSuccess() {
                callback.success();
            }
        });
    }

    public interface QuitGroupCallback {
        void success();
    }
}
