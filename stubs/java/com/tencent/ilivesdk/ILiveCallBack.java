package com.tencent.ilivesdk;

/** Stand-in for the Tencent iLive SDK: the result of a login or room call. */
public interface ILiveCallBack {
    void onSuccess(Object data);

    void onError(String module, int errCode, String errMsg);
}
