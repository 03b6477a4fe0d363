package com.tencent;

/** Stand-in for the Tencent IM SDK: one member of a group. */
public class TIMGroupMemberInfo {
    private final String user;

    TIMGroupMemberInfo(String user) {
        this.user = user;
    }

    public String getUser() {
        return user;
    }
}
