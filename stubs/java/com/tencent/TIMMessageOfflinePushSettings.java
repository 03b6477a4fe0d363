package com.tencent;

/** Stand-in for the Tencent IM SDK: how a message shows in an offline push (no push service here). */
public class TIMMessageOfflinePushSettings {
    private String descr;

    public void setDescr(String descr) {
        this.descr = descr;
    }
}
