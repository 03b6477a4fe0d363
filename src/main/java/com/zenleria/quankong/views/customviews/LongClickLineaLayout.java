/*
 * Linear layout that reports press and release to a listener. Touch down moves state to 1 and
 * calls onLongClick at once, with no hold delay. Up or cancel moves it to 0 and calls onClickUP.
 */
package com.zenleria.quankong.views.customviews;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.LinearLayout;

public class LongClickLineaLayout extends LinearLayout {
    int state;
    public LongClickLineaLayout(Context context) {
        super(context);
    }

    public LongClickLineaLayout(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public LongClickLineaLayout(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public interface LongClickLineaLayoutLstener {
        void onLongClick();
        void onClickUP();
    }

    LongClickLineaLayoutLstener lstener;

    public void setLstener(LongClickLineaLayoutLstener lstener) {
        this.lstener = lstener;
    }

    /**
     * Only a change of state calls the listener. Because state starts at 0, an up without a prior
     * down reports nothing, and repeated downs report once.
     */
    public void setState(int state) {
        if (this.state == state)
            return;
        this.state = state;
        if (lstener != null) {
            if (state == 1) {
                lstener.onLongClick();
            } else if (state == 0) {
                lstener.onClickUP();
            }
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                setState(1);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                setState(0);
                break;
        }
        // Returning true consumes every event here, so child views never receive touches; move
        // events are consumed without changing state.
        return true;
    }
}
