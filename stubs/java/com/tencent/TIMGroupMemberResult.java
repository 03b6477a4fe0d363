package com.tencent;

/** Stand-in for the Tencent IM SDK: the outcome of inviting one user into a group. */
public class TIMGroupMemberResult {
}
