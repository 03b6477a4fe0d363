package com.tencent;

/** Stand-in for the Tencent IM SDK: the kind of a message element (text is the only one made here). */
public enum TIMElemType {
    Text
}
