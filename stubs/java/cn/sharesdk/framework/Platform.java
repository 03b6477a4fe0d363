package cn.sharesdk.framework;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import java.util.HashMap;

/**
 * Stand-in for ShareSDK's sign-in platform (there is no QQ or WeChat service here): showUser signs
 * in as the identity that the system properties sharesdk.userId and sharesdk.userName give, and
 * fails when sharesdk.userId is not set. The listener is called on the main thread.
 */
public class Platform {
    private final PlatformDb db;
    private PlatformActionListener listener;

    Platform(String name) {
        db = new PlatformDb(name);
    }

    public PlatformDb getDb() {
        return db;
    }

    /** Forgets the signed-in account. */
    public void removeAccount(boolean clear) {
        db.userId = "";
        db.userName = "";
    }

    /** There is no platform client to sign in through here, so the setting changes nothing. */
    public void SSOSetting(boolean disabled) {
    }

    public void setPlatformActionListener(PlatformActionListener listener) {
        this.listener = listener;
    }

    public void showUser(String account) {
        final PlatformActionListener l = listener;
        final String userId = System.getProperty("sharesdk.userId");
        if (!TextUtils.isEmpty(userId)) {
            db.userId = userId;
            db.userName = System.getProperty("sharesdk.userName", "");
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            public void run() {
                if (l == null) {
                    return;
                }
                if (TextUtils.isEmpty(userId)) {
                    l.onError(Platform.this, 0, new IllegalStateException("no sign-in identity set"));
                } else {
                    l.onComplete(Platform.this, 0, new HashMap<String, Object>());
                }
            }
        });
    }
}
