package com.baoyz.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

/**
 * Stand-in for the pull-to-refresh layout library: a layout that hosts one list (its first child).
 * Pulling down while the list is at its top moves the list down over a grey disc; let go far
 * enough down, it shows the refreshing state (the list stays lowered over a blue disc) and calls
 * onRefresh, as setRefreshing(true) does. setRefreshing(false) puts the list back.
 */
public class PullRefreshLayout extends FrameLayout {
    private final int touchSlop;
    /** How far the list must be pulled to refresh, and where it rests while refreshing. */
    private final int distance;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private OnRefreshListener listener;
    private int refreshStyle;
    private boolean refreshing;
    private boolean dragging;
    private float startY;
    private float offset;

    public PullRefreshLayout(Context context) {
        this(context, null);
    }

    public PullRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        distance = (int) (64 * getResources().getDisplayMetrics().density);
    }

    /** Only one look is drawn here; the style is kept. */
    public void setRefreshStyle(int style) {
        refreshStyle = style;
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        this.listener = listener;
    }

    public void setRefreshing(boolean on) {
        if (on == refreshing) {
            return;
        }
        refreshing = on;
        setOffset(on ? distance : 0);
        if (on && listener != null) {
            listener.onRefresh();
        }
    }

    private boolean listAtTop() {
        View list = getChildAt(0);
        return list == null || !list.canScrollVertically(-1);
    }

    private void setOffset(float y) {
        offset = y;
        if (getChildCount() > 0) {
            getChildAt(0).setTranslationY(y);
        }
        invalidate();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (refreshing) {
            return false;
        }
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            startY = ev.getY();
            dragging = false;
        } else if (ev.getActionMasked() == MotionEvent.ACTION_MOVE && ev.getY() - startY > touchSlop && listAtTop()) {
            dragging = true;
        }
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (refreshing) {
            return false;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                startY = ev.getY();
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                if (!dragging && ev.getY() - startY > touchSlop && listAtTop()) {
                    dragging = true;
                }
                if (dragging) {
                    setOffset(Math.min(Math.max(ev.getY() - startY, 0), 2 * distance));
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                boolean pulled = dragging && offset >= distance && ev.getActionMasked() == MotionEvent.ACTION_UP;
                dragging = false;
                if (pulled) {
                    setRefreshing(true);
                } else {
                    setOffset(0);
                }
                break;
        }
        return true;
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (offset > 0) {
            paint.setColor(refreshing ? 0xFF2F80ED : 0xFF9E9E9E);
            canvas.drawCircle(getWidth() / 2f, offset / 2, Math.min(offset / 2, distance / 3f), paint);
        }
    }

    public interface OnRefreshListener {
        void onRefresh();
    }
}
