package com.tencent;

import java.util.List;

/** Stand-in for the Tencent IM SDK: told of changes in the groups the logged-in user is in. */
public interface TIMGroupAssistantListener {
    void onGroupAdd(TIMGroupCacheInfo info);

    void onGroupDelete(String groupId);

    void onGroupUpdate(TIMGroupCacheInfo info);

    void onMemberJoin(String groupId, List<TIMGroupMemberInfo> members);

    void onMemberQuit(String groupId, List<String> members);

    void onMemberUpdate(String groupId, List<TIMGroupMemberInfo> members);
}
