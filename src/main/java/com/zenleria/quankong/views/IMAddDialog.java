/*
 * Small drop-down popup with two text items, tvItem0 and tvItem1. Callers reach them through the
 * public fields to attach their own handlers. showAsDropDown and dismiss forward straight to the
 * PopupWindow.
 */
package com.zenleria.quankong.views;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.zenleria.quankong.R;

public class IMAddDialog {

    public TextView tvItem0;
    public TextView tvItem1;
    PopupWindow window;
    Context context;

    public IMAddDialog(Context context) {
        this.context = context;
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_im_add, null, false);
        tvItem0 = (TextView) view.findViewById(R.id.tvItem0);
        tvItem1 = (TextView) view.findViewById(R.id.tvItem1);

        int w = (int) context.getResources().getDimension(R.dimen.dp_100);
        // Width is the dp_100 dimension in pixels and height is 80% of it, so 300 px wide gives
        // 240 px tall. The true flag makes the popup focusable.
        window = new PopupWindow(view, w, (int) (w * 0.8), true);
        // A background drawable is set so that touches outside can dismiss the popup on older
        // platform versions.
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        window.setOutsideTouchable(true);
        window.setTouchable(true);
    }

    public void showAsDropDown(View anchor, int xoff, int yoff) {
        window.showAsDropDown(anchor, xoff, yoff);
    }

    public void dismiss() {
        window.dismiss();
    }
}
