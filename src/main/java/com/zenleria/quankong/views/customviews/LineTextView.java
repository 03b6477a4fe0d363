/*
 * Text view that draws a grey horizontal line through its vertical middle across its full width,
 * on top of the text, like a strike-through.
 */
package com.zenleria.quankong.views.customviews;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.TextView;

@SuppressLint("AppCompatCustomView")
public class LineTextView extends TextView {


    public LineTextView(Context context) {
        super(context);
        init(context,null);
    }

    public LineTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context,attrs);
    }

    public LineTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context,attrs);
    }

    private void init(Context context, AttributeSet attrs){
    }


    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // A default Paint has stroke width 0, which draws a one-pixel hairline. Drawing after
        // super.onDraw puts the line over the text.
        Paint p = new Paint();
        p.setColor(Color.parseColor("#999999"));
        canvas.drawLine(0,getHeight()/2,getWidth(),getHeight()/2,p);
    }
}
