/*
 * Unpacks the "data" and "action" extras that IMMessageListener broadcasts and passes them to the
 * subclass's two-argument onReceive. Subclasses register for BroadcastAction to receive these
 * intents.
 */
package com.zenleria.quankong.im;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * 该类处理侦听收到消息事件.
 * 请在程序完整退出前，调用unregisterReceiver().防止内存泄露.
 *
 */
public abstract class IMMessageReceiver extends BroadcastReceiver {
    public static String BroadcastAction = "com.zenleria.quankong.im.IMMessageReceiver";

    @Override
    public void onReceive(Context context, Intent intent) {
        String data = intent.getStringExtra("data");
        // A broadcast without an "action" extra arrives as -1, which matches none of the
        // listener's codes.
        int action = intent.getIntExtra("action", -1);
        onReceive(data, action);
    }

    public abstract void onReceive(String data, int action);

}
