package com.tencent;

/** Stand-in for the Tencent IM SDK: a conversation with one user, or with a group. */
public enum TIMConversationType {
    C2C, Group
}
