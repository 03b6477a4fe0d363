/*
 * Bottom sheet with take-photo, choose-from-album and cancel actions. It drives CropImageUtils and
 * reports one local file path. Each action first dismisses the sheet, then opens the camera (after
 * a CAMERA permission check), opens the album or reports a cancel. The host must forward
 * onActivityResult and onRequestPermissionsResult here. Results pass through resultListener to
 * picked, which sends the path either to cropping or to deliver, and deliver turns a null path
 * into onCancel. Subclasses change openAlbum, cancelled and onActivityResult by overriding them.
 */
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

/**
 * "Take photo / choose from album / cancel" sheet. The picture, cropped to a square when
 * isCropPicture is set, comes back as a local file path through the listener. The activity must
 * hand its activity and permission results on to this dialog.
 */
public class ChoosePictureDialog extends Dialog {
    /**
     * Request code for the CAMERA permission; onRequestPermissionsResult only acts on this value,
     * so the host's other requests must use other codes.
     */
    public static final int Taking_PERMISSION_REQUEST_CODE = 22;

    /**
     * Read each time a picture comes back, so it can change between picks.
     */
    public boolean isCropPicture;
    View tvTaking;
    View tvChoose;
    View tvCancel;
    /**
     * Needed to check and request permissions, and as the context for CropImageUtils.
     */
    Activity activity;
    CropImageUtils cropImageUtils;
    ChoosePictureDialogListener listener;

    public ChoosePictureDialog(@NonNull Activity activity) {
        super(activity, R.style.dialog);
        this.activity = activity;
        cropImageUtils = new CropImageUtils(activity);
        setContentView(R.layout.dialog_choose_picture);
        tvTaking = findViewById(R.id.tvTaking);
        tvChoose = findViewById(R.id.tvChoose);
        tvCancel = findViewById(R.id.tvCancel);
        // Without a camera there is nothing to take a photo with.
        if (!activity.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_ANY)) {
            // Hidden rather than disabled, so the sheet shows only the album and cancel rows.
            tvTaking.setVisibility(View.GONE);
        }

        tvTaking.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each button dismisses the sheet before its action, so the sheet is gone whatever
                // the action opens.
                dismiss();
                takePhoto();
            }
        });
        tvChoose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                openAlbum();
            }
        });
        tvCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                cancelled();
            }
        });
    }

    public void setListener(ChoosePictureDialogListener listener) {
        this.listener = listener;
    }

    void takePhoto() {
        // Without the permission, it is requested and the camera opens later from
        // onRequestPermissionsResult if it is granted.
        if (ContextCompat.checkSelfPermission(activity, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.CAMERA}, Taking_PERMISSION_REQUEST_CODE);
        } else {
            cropImageUtils.takePhoto();
        }
    }

    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Other codes are ignored, so the host can forward every permission result here.
        if (requestCode != Taking_PERMISSION_REQUEST_CODE)
            return;
        // An empty grantResults, as from an interrupted request, counts as a denial.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            cropImageUtils.takePhoto();
        } else {
            UIUtils.toastLongMessage("未获取授权，无法开启相机");
            // A denial is reported as a cancel, so the caller still hears back.
            cancelled();
        }
    }

    void openAlbum() {
        cropImageUtils.openAlbum();
    }

    void cancelled() {
        if (listener != null)
            listener.onCancel();
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Every result is handed to CropImageUtils, which decides which request codes it handles.
        cropImageUtils.onActivityResult(requestCode, resultCode, data, resultListener);
    }

    /**
     * A taken or chosen picture goes through the crop first when isCropPicture is set.
     */
    CropImageUtils.OnResultListener resultListener = new CropImageUtils.OnResultListener() {
        @Override
        public void takePhotoFinish(String path) {
            picked(path);
        }

        @Override
        public void selectPictureFinish(String path) {
            picked(path);
        }

        @Override
        public void cropPictureFinish(String path) {
            // Cropped output goes straight to deliver and is never cropped again.
            deliver(path);
        }
    };

    void picked(String path) {
        // Example: with isCropPicture set and path "/a.jpg", the crop runs with this same listener
        // and cropPictureFinish then delivers its output. A null path skips the crop and ends as
        // onCancel.
        if (path != null && isCropPicture)
            cropImageUtils.cropPicture(path, resultListener);
        else
            deliver(path);
    }

    void deliver(String path) {
        // With no listener set, the result is dropped.
        if (listener == null)
            return;
        if (path == null)
            listener.onCancel();
        else
            listener.onResult(path);
    }

    @Override
    public void show() {
        super.show();
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        // Docked at the bottom, full width and as tall as its rows.
        lp.gravity = Gravity.BOTTOM;
        lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
        lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        getWindow().getDecorView().setPadding(0, 0, 0, 0);
        getWindow().setAttributes(lp);
    }

    public interface ChoosePictureDialogListener {
        void onResult(String path);

        void onCancel();
    }
}
