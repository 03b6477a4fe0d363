package com.zenleria.quankong.views.customviews;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * Clips its background and children to a rectangle with its own radius at each corner.
 */
public class RoundAngleFrameLayout extends FrameLayout {
    public float topLeftRadius;
    public float topRightRadius;
    public float bottomLeftRadius;
    public float bottomRightRadius;

    Path path = new Path();
    RectF rect = new RectF();

    public RoundAngleFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWillNotDraw(false);
    }

    public void setRadius(float radius) {
        topLeftRadius = radius;
        topRightRadius = radius;
        bottomLeftRadius = radius;
        bottomRightRadius = radius;
        invalidate();
    }

    @Override
    public void draw(Canvas canvas) {
        // Callers write the radius fields directly, so they are read here on every draw.
        path.reset();
        rect.set(0, 0, getWidth(), getHeight());
        path.addRoundRect(rect, new float[]{topLeftRadius, topLeftRadius, topRightRadius, topRightRadius,
                bottomRightRadius, bottomRightRadius, bottomLeftRadius, bottomLeftRadius}, Path.Direction.CW);
        int count = canvas.save();
        canvas.clipPath(path);
        super.draw(canvas);
        canvas.restoreToCount(count);
    }
}
