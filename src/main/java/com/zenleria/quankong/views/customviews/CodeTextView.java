/*
 * Shows a 60-second countdown on a text view. startTimer disables clicks and starts a
 * java.util.Timer whose task sends a message to a Handler once per second. The Handler decrements
 * seconds and updates the text on the Handler's thread. When the count reaches zero, the text
 * changes to the retry label, seconds resets to 60 and stopTimer re-enables clicks.
 */
package com.zenleria.quankong.views.customviews;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.widget.TextView;

import java.util.Timer;
import java.util.TimerTask;

@SuppressLint("AppCompatCustomView")
public class CodeTextView extends TextView {


    public CodeTextView(Context context){
        super(context);
    }

    public CodeTextView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public CodeTextView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

    }

    /**
     * 60秒读秒相关
     */
    int seconds = 60;
    private Timer timer;// 计时器
    private TimerTask timerTask;

    /**
     * Built with the no-argument constructor, so it runs on the thread that creates the view, and
     * the timer thread only posts messages. From 60, the first tick shows 59; the sixtieth tick
     * makes --seconds 0 and ends the countdown.
     */
    private Handler hander = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            if(--seconds > 0){
                setText(seconds + "秒后获取");
            }else {
                setText("重新获取");
                seconds = 60;
                stopTimer();
            }
            invalidate();
        }
    };

    public void startTimer() {
        // Cancelling first means a repeated call cannot leave two timers sending ticks.
        stopTimer();
        setClickable(false);
        timer = new Timer();
        timerTask = new TimerTask() {
            @Override
            public void run() {
                hander.sendEmptyMessage(1);
            }
        };
        timer.schedule(timerTask, 1000, 1000);
        seconds = 60;
        setText(seconds + "秒后获取");
    }
    public void stopTimer() {
        setClickable(true);
        if (timerTask != null) {
            timerTask.cancel();
            timerTask = null;
        }
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }
}
