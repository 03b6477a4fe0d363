package com.tencent.ilivesdk.core;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.tencent.ilivesdk.ILiveCallBack;

/**
 * Stand-in for the Tencent iLive SDK's login (the media server is not here): any non-empty
 * signature is accepted, and logging in again as the same user succeeds too. Callbacks run on the
 * main thread.
 */
public class ILiveLoginManager {
    static final String MODULE = "ILiveSDK";
    private static final ILiveLoginManager instance = new ILiveLoginManager();
    /** The logged-in user, or null. */
    String user;

    public static ILiveLoginManager getInstance() {
        return instance;
    }

    public void iLiveLogin(String userId, String userSig, ILiveCallBack cb) {
        if (TextUtils.isEmpty(userId) || TextUtils.isEmpty(userSig)) {
            answer(cb, -1, "userId and userSig are required");
            return;
        }
        user = userId;
        answer(cb, 0, null);
    }

    /** Calls back on the main thread: onSuccess for code 0, else onError. */
    static void answer(final ILiveCallBack cb, final int code, final String msg) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            public void run() {
                if (code == 0) {
                    cb.onSuccess(null);
                } else {
                    cb.onError(MODULE, code, msg);
                }
            }
        });
    }
}
