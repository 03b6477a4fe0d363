package com.zenleria.quankong.views;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;

/**
 * Base of the app's screens. Every screen closes when the logout broadcast "bd_sxb_exit" arrives
 * (sent by SettingAdapter), so logging out leaves no screen behind.
 */
public class BaseActivity extends Activity {
    public static final String EXIT_ACTION = "bd_sxb_exit";

    private final BroadcastReceiver exitReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            exitActivity();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        IntentFilter filter = new IntentFilter(EXIT_ACTION);
        if (Build.VERSION.SDK_INT >= 33) {
            registerReceiver(exitReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(exitReceiver, filter);
        }
    }

    @Override
    protected void onDestroy() {
        unregisterReceiver(exitReceiver);
        super.onDestroy();
    }

    /**
     * Closes the screen without going through a subclass's finish(), which some screens turn into
     * a step back in their WebView history.
     */
    protected void exitActivity() {
        super.finish();
    }
}
