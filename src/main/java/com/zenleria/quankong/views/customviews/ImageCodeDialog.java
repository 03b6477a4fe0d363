/*
 * Full-screen dialog showing a QR code for the string in imgValue. The image view is a fixed 300
 * dp square. Each show() regenerates the bitmap at that size from imgValue before showing, and
 * leaves the previous image in place when imgValue is empty.
 */
package com.zenleria.quankong.views.customviews;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;

import com.zenleria.quankong.R;
import com.zenleria.quankong.scan.ScanImageUtil;

public class ImageCodeDialog extends Dialog {
    ImageView img;
    public String imgValue;
    public ImageCodeDialog(@NonNull Context context) {
        this(context, R.style.dialog);
    }

    public ImageCodeDialog(@NonNull Context context, int themeResId) {
        super(context, themeResId);
        img = new ImageView(context);
        int w = (int) context.getResources().getDimension(R.dimen.dp_300);
        img.setLayoutParams(new ViewGroup.LayoutParams(w, w));
        setContentView(img);
    }

    @Override
    public void show() {
        if (!TextUtils.isEmpty(imgValue)) {
            int w = (int) getContext().getResources().getDimension(R.dimen.dp_300);
            Bitmap bitmap = ScanImageUtil.createQRcodeImage(imgValue, w, w);
            img.setImageBitmap(bitmap);
        }

        super.show();

        // Attributes are set after super.show(), once the window exists; MATCH_PARENT in both
        // directions with zero decor padding makes it fill the screen.
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.gravity = Gravity.CENTER_HORIZONTAL;
        lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
        lp.height = ViewGroup.LayoutParams.MATCH_PARENT;
        getWindow().getDecorView().setPadding(0, 0, 0, 0);
        getWindow().setAttributes(lp);
    }
}
