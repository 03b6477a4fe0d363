package com.zenleria.quankong.webview;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.zenleria.quankong.R;
import com.zenleria.quankong.utils.UIUtils;

import java.util.ArrayList;

/**
 * Picks several pictures: photos one at a time, or many from the album at once. Each pick is
 * added to the selection (up to 9), and the listener gets the whole selection. The activity must
 * hand its activity and permission results on to this dialog.
 */
public class ChooseMultiplePictureDialog extends Dialog {
    public static final int Taking_PERMISSION_REQUEST_CODE = 22;
    static final int MAX_COUNT = 9;

    Activity activity;
    CropImageUtils cropImageUtils;
    ChoosePictureDialogListener listener;
    ArrayList<String> paths = new ArrayList<>();

    public ChooseMultiplePictureDialog(@NonNull Activity activity) {
        super(activity, R.style.dialog);
        this.activity = activity;
        cropImageUtils = new CropImageUtils(activity);
        setContentView(R.layout.dialog_choose_picture);
        View tvTaking = findViewById(R.id.tvTaking);
        // Without a camera there is nothing to take a photo with.
        if (!activity.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_ANY)) {
            tvTaking.setVisibility(View.GONE);
        }

        tvTaking.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                takePhoto();
            }
        });
        findViewById(R.id.tvChoose).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                cropImageUtils.openAlbum(true);
            }
        });
        findViewById(R.id.tvCancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (listener != null)
                    listener.onCancel();
            }
        });
    }

    public void setListener(ChoosePictureDialogListener listener) {
        this.listener = listener;
    }

    void takePhoto() {
        if (ContextCompat.checkSelfPermission(activity, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.CAMERA}, Taking_PERMISSION_REQUEST_CODE);
        } else {
            cropImageUtils.takePhoto();
        }
    }

    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        if (requestCode != Taking_PERMISSION_REQUEST_CODE)
            return;
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            cropImageUtils.takePhoto();
        } else {
            UIUtils.toastLongMessage("未获取授权，无法开启相机");
            if (listener != null)
                listener.onCancel();
        }
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != CropImageUtils.REQUEST_TAKE_PHOTO && requestCode != CropImageUtils.REQUEST_OPEN_ALBUM)
            return;
        int before = paths.size();
        cropImageUtils.onActivityResult(requestCode, resultCode, data, new CropImageUtils.OnResultListener() {
            @Override
            public void takePhotoFinish(String path) {
                add(path);
            }

            @Override
            public void selectPictureFinish(String path) {
                add(path);
            }

            @Override
            public void cropPictureFinish(String path) {
            }
        });
        if (listener == null)
            return;
        if (paths.size() > before)
            listener.onResult(new ArrayList<>(paths));
        else
            listener.onCancel();
    }

    void add(String path) {
        if (path != null && paths.size() < MAX_COUNT)
            paths.add(path);
    }

    public void showOnMainThread() {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                show();
            }
        });
    }

    public void dissmissOnMainThread() {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                dismiss();
            }
        });
    }

    @Override
    public void show() {
        super.show();
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.gravity = Gravity.BOTTOM;
        lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
        lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        getWindow().getDecorView().setPadding(0, 0, 0, 0);
        getWindow().setAttributes(lp);
    }

    public interface ChoosePictureDialogListener {
        void onResult(ArrayList<String> paths);

        void onCancel();
    }
}
