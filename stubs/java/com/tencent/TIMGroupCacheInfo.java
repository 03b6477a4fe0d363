package com.tencent;

/** Stand-in for the Tencent IM SDK: a cached group, named only as a listener parameter type. */
public class TIMGroupCacheInfo {
}
