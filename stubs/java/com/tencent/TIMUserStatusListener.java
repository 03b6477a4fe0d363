package com.tencent;

/** Stand-in for the Tencent IM SDK: told when the session is taken away or its signature expires. */
public interface TIMUserStatusListener {
    void onForceOffline();

    void onUserSigExpired();
}
