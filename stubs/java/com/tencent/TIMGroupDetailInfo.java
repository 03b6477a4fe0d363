package com.tencent;

import java.util.ArrayList;
import java.util.List;

/** Stand-in for the Tencent IM SDK: a group, as the in-process IM service keeps it. */
public class TIMGroupDetailInfo {
    final String groupId;
    final String groupOwner;
    final List<String> members = new ArrayList<>();
    String groupName;
    String groupNotification = "";

    TIMGroupDetailInfo(String groupId, String groupName, String groupOwner) {
        this.groupId = groupId;
        this.groupName = groupName;
        this.groupOwner = groupOwner;
    }

    public String getGroupId() {
        return groupId;
    }

    public String getGroupName() {
        return groupName;
    }

    /** No group here has a picture. */
    public String getFaceUrl() {
        return "";
    }

    public String getGroupNotification() {
        return groupNotification;
    }

    public long getMemberNum() {
        return members.size();
    }

    public String getGroupOwner() {
        return groupOwner;
    }
}
