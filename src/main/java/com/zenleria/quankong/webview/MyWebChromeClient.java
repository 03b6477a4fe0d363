/*
 * Lets pages in a WebView pick an image for a file input and shows their JavaScript alerts as
 * native dialogs. Each file-chooser entry point stores the page's callback, then shows a reused
 * dialog with take-photo, choose-image and cancel buttons. Permission prompts and picker results
 * come back through onRequestPermissionsResult and onActivityResult, which the hosting activity
 * must forward here. onActivityCallBack hands the resulting file Uri, or null, to whichever
 * callback is pending and then clears it.
 */
package com.zenleria.quankong.webview;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.webkit.JsResult;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.Toast;

import java.io.File;

class MyWebChromeClient extends WebChromeClient {

    /**
     * Single-Uri callback from the openFileChooser entry points; null while no such request is
     * pending.
     */
    ValueCallback<Uri> mUploadMessage;

    /**
     * Array callback from onShowFileChooser; onActivityCallBack answers it before mUploadMessage
     * when both are set.
     */
    ValueCallback<Uri[]> mUploadCallbackAboveL;

    Activity activity;
    /**
     * Created on the first choosePicture call and reused afterwards, so the button listeners are
     * attached only once.
     */
    ChoosePictureDialog dialog;
    private CropImageUtils cropImageUtils;

    public MyWebChromeClient(Activity activity) {
        this.activity = activity;
        cropImageUtils = new CropImageUtils(activity);
    }

    // 旧版WebView选择文件时调用的隐藏回调
    public void openFileChooser(ValueCallback<Uri> uploadMsg) {
        mUploadMessage = uploadMsg;
        choosePicture();
    }

    /**
     * acceptType and capture are ignored, so every file input opens the same picture dialog.
     */
    public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType,
                                String capture) {
        mUploadMessage = uploadMsg;
        choosePicture();
    }

    @Override
    public boolean onShowFileChooser(WebView webView,
                                     ValueCallback<Uri[]> filePathCallback,
                                     FileChooserParams fileChooserParams) {
        mUploadCallbackAboveL = filePathCallback;
        choosePicture();
        // Returning true keeps the request open in this client, which must later call
        // onReceiveValue through onActivityCallBack.
        return true;
    }

    public void choosePicture() {

        if (dialog == null) {
            dialog = new ChoosePictureDialog(activity);
            dialog.tvTaking.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    takingPictures();
                }
            });
            dialog.tvChoose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    chooseImage();
                }
            });
            dialog.tvCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    // Cancel answers the pending callback with null so the page sees the choice as
                    // cancelled.
                    onActivityCallBack(null);
                }
            });
        }
        dialog.show();
    }

    /**
     * 拍照权限请求码
     */
    public static final int Taking_PERMISSION_REQUEST_CODE = 22;

    public void takingPictures() {
        // The camera check applies only on API 23 and above; the read-storage check applies on
        // every version, and a missing grant on either leads to the request branch.
        if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.M &&
                ContextCompat.checkSelfPermission(activity, Manifest.permission.CAMERA) !=
                        PackageManager.PERMISSION_GRANTED) ||
                ContextCompat.checkSelfPermission(activity, Manifest.permission
                        .READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            // 如果没有权限就申请权限
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                // Both permissions are asked in one call, so grantResults index 0 is CAMERA and
                // index 1 is READ_EXTERNAL_STORAGE in onRequestPermissionsResult.
                activity.requestPermissions(new String[]{Manifest.permission.CAMERA,
                        Manifest.permission.READ_EXTERNAL_STORAGE}, Taking_PERMISSION_REQUEST_CODE);
            }
        } else {
            cropImageUtils.takePhoto();
        }
    }

    /**
     * 请求权限返回码
     */
    public static final int Choose_PERMISSION_REQUEST_CODE = 33;

    public void chooseImage() {
        if (ContextCompat.checkSelfPermission(activity, Manifest.permission
                .WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            // ActivityCompat picks the right mechanism for the running version; the answer arrives
            // with code 33.
            ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission
                    .WRITE_EXTERNAL_STORAGE}, Choose_PERMISSION_REQUEST_CODE);
        } else {
            cropImageUtils.openAlbum();
        }
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data, final WebView
            webView) {
        // Each of the three outcomes maps a null path to a null answer and any other path to a
        // file Uri.
        cropImageUtils.onActivityResult(requestCode, resultCode, data, new CropImageUtils
                .OnResultListener() {

            @Override
            public void takePhotoFinish(String path) {
                if (path == null) {
                    onActivityCallBack(null);
                } else {
                    Uri uri = Uri.fromFile(new File(path));
                    onActivityCallBack(uri);
                }
            }

            @Override
            public void selectPictureFinish(String path) {
                if (path == null) {
                    onActivityCallBack(null);
                } else {
                    Uri uri = Uri.fromFile(new File(path));
                    onActivityCallBack(uri);
                }
            }

            @Override
            public void cropPictureFinish(String path) {
                if (path == null) {
                    onActivityCallBack(null);
                } else {
                    Uri uri = Uri.fromFile(new File(path));
                    onActivityCallBack(uri);
                }
            }
        });
    }

    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull
            int[] grantResults) {
        // The activity forwards every permission result here, and request codes other than 22 and
        // 33 fall through with no effect.
        switch (requestCode) {
            case Taking_PERMISSION_REQUEST_CODE:
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED) { //允许权限
                    cropImageUtils.takePhoto();
                } else {
                    ToastUtils.showLongToast("未获取授权，无法开启相机");
                    onActivityCallBack(null);
                }
                // Index 1 is READ_EXTERNAL_STORAGE, following the order of the array passed to
                // requestPermissions.
                if (grantResults[1] != PackageManager.PERMISSION_GRANTED) {
                    ToastUtils.showLongToast("未获取授权，无法上传图片");
                    onActivityCallBack(null);
                }
                break;
            case Choose_PERMISSION_REQUEST_CODE:
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    cropImageUtils.openAlbum();
                } else {
                    ToastUtils.showLongToast("未获取授权，无法选择图片");
                    onActivityCallBack(null);
                }
        }
    }

    /**
     * Returning true means the app shows the alert itself, and result.confirm() is what lets the
     * page's alert() call return.
     */
    @Override
    public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
        //这里是进行了Dialog的弹出
        AlertDialog.Builder builder = new AlertDialog.Builder(activity)
                .setTitle("提示").setMessage(message)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        result.confirm();
                    }
                });
        // Without cancel, the OK button is the only way to close the dialog, so confirm is always
        // reached.
        builder.setCancelable(false);
        builder.create();
        builder.show();
        return true;
    }

    /**
     * Delivers the picked image once: the newer array callback gets a one-element array or null,
     * the older one gets the Uri itself, and each is cleared after use so a later result cannot
     * reach a stale request.
     */
    public void onActivityCallBack(Uri uri) {
        if (mUploadCallbackAboveL != null) {
            if (uri == null) {
                mUploadCallbackAboveL.onReceiveValue(null);
            } else {
                mUploadCallbackAboveL.onReceiveValue(new Uri[]{uri});
            }
            mUploadCallbackAboveL = null;
        } else if (mUploadMessage != null) {
            mUploadMessage.onReceiveValue(uri);
            mUploadMessage = null;
        } else {
            // Reached when a result arrives and no page request is waiting.
            Toast.makeText(activity, "无法获取数据", Toast.LENGTH_LONG).show();
        }
    }

}
