package com.zenleria.quankong;

import android.app.Application;
import android.content.Context;

import com.tencent.TIMManager;
import com.zenleria.quankong.im.IMMessageListener;

/**
 * The application. Keeps the process-wide instance and starts the IM service, with
 * IMMessageListener hearing its messages, user-status and group events.
 */
public class QuangKongApp extends Application {
    private static QuangKongApp instance;

    /**
     * The application context; null before the application is created.
     */
    public static Context getApplication() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        TIMManager manager = TIMManager.getInstance();
        IMMessageListener listener = IMMessageListener.getInstance();
        manager.addMessageListener(listener);
        manager.setUserStatusListener(listener);
        manager.setGroupAssistantListener(listener);
    }
}
