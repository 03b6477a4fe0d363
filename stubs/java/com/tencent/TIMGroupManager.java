package com.tencent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the Tencent IM SDK's group service: the groups of the in-process IM service and
 * their members, kept for the life of the process. It acts for the logged-in user; callbacks run
 * on the main thread. The group type is not kept: every group works alike here.
 */
public class TIMGroupManager {
    /** Error code: the user is already a member, or the group id is taken. */
    static final int EXISTS = 10025;
    private static final TIMGroupManager instance = new TIMGroupManager();
    static final Map<String, TIMGroupDetailInfo> groups = new LinkedHashMap<>();
    private static int made;

    public static TIMGroupManager getInstance() {
        return instance;
    }

    /** Makes a group under a new id that starts with "@". */
    public void createGroup(String type, List<String> members, String name, TIMValueCallBack<String> cb) {
        String id;
        do {
            id = "@TGS#" + ++made;
        } while (groups.containsKey(id));
        createGroup(type, members, name, id, cb);
    }

    /** The creator owns the group; the creator and the members are in it at once. */
    public void createGroup(String type, List<String> members, String name, String groupId, TIMValueCallBack<String> cb) {
        String me = TIMManager.getInstance().user;
        if (me == null) {
            TIMManager.fail(cb, TIMManager.ERROR, "not logged in");
        } else if (groups.containsKey(groupId)) {
            TIMManager.fail(cb, EXISTS, "group " + groupId + " exists");
        } else {
            TIMGroupDetailInfo group = new TIMGroupDetailInfo(groupId, name, me);
            groups.put(groupId, group);
            List<String> all = new ArrayList<>(members);
            all.add(0, me);
            addMembers(group, all);
            TIMManager.succeed(cb, groupId);
        }
    }

    public void applyJoinGroup(String groupId, String reason, TIMCallBack cb) {
        TIMGroupDetailInfo group = groups.get(groupId);
        String me = TIMManager.getInstance().user;
        if (refused(group, groupId, cb)) {
            return;
        }
        if (group.members.contains(me)) {
            TIMManager.fail(cb, EXISTS, "already a member of " + groupId);
            return;
        }
        addMembers(group, Collections.singletonList(me));
        TIMManager.succeed(cb);
    }

    public void quitGroup(String groupId, TIMCallBack cb) {
        TIMGroupDetailInfo group = groups.get(groupId);
        if (refused(group, groupId, cb)) {
            return;
        }
        if (!group.members.remove(TIMManager.getInstance().user)) {
            TIMManager.fail(cb, TIMManager.ERROR, "not a member of " + groupId);
            return;
        }
        TIMManager.succeed(cb);
    }

    public void deleteGroup(String groupId, TIMCallBack cb) {
        if (!refused(groups.get(groupId), groupId, cb)) {
            groups.remove(groupId);
            TIMManager.succeed(cb);
        }
    }

    public void inviteGroupMember(String groupId, List<String> userIds, TIMValueCallBack<List<TIMGroupMemberResult>> cb) {
        TIMGroupDetailInfo group = groups.get(groupId);
        if (group == null) {
            TIMManager.fail(cb, TIMManager.ERROR, "no group " + groupId);
            return;
        }
        List<TIMGroupMemberResult> results = new ArrayList<>();
        for (int i = 0; i < userIds.size(); i++) {
            results.add(new TIMGroupMemberResult());
        }
        addMembers(group, userIds);
        TIMManager.succeed(cb, results);
    }

    /** The groups the logged-in user is in. */
    public void getGroupList(TIMValueCallBack<List<TIMGroupBaseInfo>> cb) {
        String me = TIMManager.getInstance().user;
        if (me == null) {
            TIMManager.fail(cb, TIMManager.ERROR, "not logged in");
            return;
        }
        List<TIMGroupBaseInfo> list = new ArrayList<>();
        for (TIMGroupDetailInfo group : groups.values()) {
            if (group.members.contains(me)) {
                list.add(new TIMGroupBaseInfo(group));
            }
        }
        TIMManager.succeed(cb, list);
    }

    /** One entry for each of the ids that names a group. */
    public void getGroupDetailInfo(List<String> groupIds, TIMValueCallBack<List<TIMGroupDetailInfo>> cb) {
        List<TIMGroupDetailInfo> list = new ArrayList<>();
        for (String id : groupIds) {
            if (groups.containsKey(id)) {
                list.add(groups.get(id));
            }
        }
        TIMManager.succeed(cb, list);
    }

    public void getGroupMembers(String groupId, TIMValueCallBack<List<TIMGroupMemberInfo>> cb) {
        TIMGroupDetailInfo group = groups.get(groupId);
        if (group == null) {
            TIMManager.fail(cb, TIMManager.ERROR, "no group " + groupId);
            return;
        }
        TIMManager.succeed(cb, infos(group.members));
    }

    public void modifyGroupName(String groupId, String name, TIMCallBack cb) {
        TIMGroupDetailInfo group = groups.get(groupId);
        if (!refused(group, groupId, cb)) {
            group.groupName = name;
            TIMManager.succeed(cb);
        }
    }

    public void modifyGroupNotification(String groupId, String text, TIMCallBack cb) {
        TIMGroupDetailInfo group = groups.get(groupId);
        if (!refused(group, groupId, cb)) {
            group.groupNotification = text;
            TIMManager.succeed(cb);
        }
    }

    /** Fails cb when no one is logged in or the group does not exist. */
    private static boolean refused(TIMGroupDetailInfo group, String groupId, TIMCallBack cb) {
        String why = TIMManager.getInstance().user == null ? "not logged in" : group == null ? "no group " + groupId : null;
        if (why != null) {
            TIMManager.fail(cb, TIMManager.ERROR, why);
        }
        return why != null;
    }

    /** Adds the users not yet in; the logged-in user's group listener hears of them if it is a member. */
    private static void addMembers(final TIMGroupDetailInfo group, List<String> users) {
        final List<String> added = new ArrayList<>();
        for (String user : users) {
            if (!group.members.contains(user) && !added.contains(user)) {
                added.add(user);
            }
        }
        group.members.addAll(added);
        final TIMGroupAssistantListener listener = TIMManager.getInstance().groupAssistantListener;
        if (listener != null && !added.isEmpty() && group.members.contains(TIMManager.getInstance().user)) {
            TIMManager.post(new Runnable() {
                public void run() {
                    listener.onMemberJoin(group.getGroupId(), infos(added));
                }
            });
        }
    }

    private static List<TIMGroupMemberInfo> infos(List<String> users) {
        List<TIMGroupMemberInfo> list = new ArrayList<>();
        for (String user : users) {
            list.add(new TIMGroupMemberInfo(user));
        }
        return list;
    }
}
