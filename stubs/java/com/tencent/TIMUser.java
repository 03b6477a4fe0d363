package com.tencent;

/** Stand-in for the Tencent IM SDK: the user who logs in. */
public class TIMUser {
    String identifier;

    public void setIdentifier(String identifier) {
        this.identifier = identifier;
    }
}
