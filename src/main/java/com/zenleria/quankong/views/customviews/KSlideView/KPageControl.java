/*
 * Draws page-indicator dots for a pager. Each setter stores its value and calls invalidate(), so
 * onDraw works out the whole layout again from the current fields on each pass. The dots form one
 * row, centred both ways in the view. selectedImage and normalImage are public fields read at draw
 * time, so a change shows on the next redraw.
 */
package com.zenleria.quankong.views.customviews.KSlideView;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;

/**
 * A centred row of count page dots, each itemWidth square with space between them. The selected
 * dot draws selectedImage and the others normalImage; without images they are plain circles.
 */
public class KPageControl extends View {
    public Bitmap selectedImage;
    public Bitmap normalImage;
    int count;
    int itemWidth;
    int space;
    /**
     * Not checked against count; an index outside 0..count-1 leaves every dot drawn as unselected.
     */
    int selectedIndex;
    Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    Rect rect = new Rect();

    public KPageControl(Context context) {
        super(context);
    }

    public void setCount(int count) {
        this.count = count;
        invalidate();
    }

    public void setItemWidth(int itemWidth) {
        this.itemWidth = itemWidth;
        invalidate();
    }

    public void setSpace(int space) {
        this.space = space;
        invalidate();
    }

    public void setSelectedIndex(int selectedIndex) {
        this.selectedIndex = selectedIndex;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // With no dots or a zero width there is nothing to lay out.
        if (count <= 0 || itemWidth <= 0)
            return;
        // Example: count 3, itemWidth 16, space 16 gives total 48 + 32 = 80; in a 200-wide view,
        // left is 60 and the dots start at x 60, 92 and 124.
        int total = count * itemWidth + (count - 1) * space;
        int left = (getWidth() - total) / 2;
        int top = (getHeight() - itemWidth) / 2;
        for (int i = 0; i < count; i++) {
            int x = left + i * (itemWidth + space);
            rect.set(x, top, x + itemWidth, top + itemWidth);
            boolean selected = i == selectedIndex;
            Bitmap image = selected ? selectedImage : normalImage;
            if (image != null) {
                // A null source rect draws the whole bitmap scaled into the dot's square.
                canvas.drawBitmap(image, null, rect, paint);
            } else {
                // Circles fill the square, so their radius is half the item width.
                paint.setColor(selected ? Color.parseColor("#E8543F") : Color.parseColor("#99888888"));
                canvas.drawCircle(rect.exactCenterX(), rect.exactCenterY(), itemWidth / 2f, paint);
            }
        }
    }
}
