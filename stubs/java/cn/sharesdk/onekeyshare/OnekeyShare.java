package cn.sharesdk.onekeyshare;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import cn.sharesdk.framework.PlatformActionListener;

import java.util.HashMap;

/**
 * Stand-in for ShareSDK's one-key share dialog (there is no share service here): show reports the
 * share as done to the callback, on the main thread, with no platform chosen.
 */
public class OnekeyShare {
    private final HashMap<String, Object> content = new HashMap<>();
    private PlatformActionListener callback;

    /** There is no platform client to sign in through here, so this changes nothing. */
    public void disableSSOWhenAuthorize() {
    }

    public void setTitle(String title) {
        content.put("title", title);
    }

    public void setTitleUrl(String titleUrl) {
        content.put("titleUrl", titleUrl);
    }

    public void setText(String text) {
        content.put("text", text);
    }

    public void setImageUrl(String imageUrl) {
        content.put("imageUrl", imageUrl);
    }

    public void setUrl(String url) {
        content.put("url", url);
    }

    public void setCallback(PlatformActionListener callback) {
        this.callback = callback;
    }

    public void show(Context context) {
        final PlatformActionListener cb = callback;
        final HashMap<String, Object> shared = new HashMap<>(content);
        if (cb != null) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                public void run() {
                    cb.onComplete(null, 0, shared);
                }
            });
        }
    }
}
