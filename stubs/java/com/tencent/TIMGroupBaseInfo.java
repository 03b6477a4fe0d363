package com.tencent;

/** Stand-in for the Tencent IM SDK: a group as the list of the user's groups shows it. */
public class TIMGroupBaseInfo {
    private final String groupId;
    private final String groupName;
    private final String faceUrl;

    TIMGroupBaseInfo(TIMGroupDetailInfo group) {
        groupId = group.getGroupId();
        groupName = group.getGroupName();
        faceUrl = group.getFaceUrl();
    }

    public String getGroupId() {
        return groupId;
    }

    public String getGroupName() {
        return groupName;
    }

    public String getFaceUrl() {
        return faceUrl;
    }
}
