/*
 * Lets web pages save a network picture into the shared Pictures folder through the JavaScript
 * bridge. Below Android 10, when the storage permission is missing, saveNetImage keeps the URL in
 * pendingUrl and asks for the permission. The activity must pass the answer to
 * onRequestPermissionsResult, which retries the save once if it was granted. The download runs
 * through OkHttpUtils; on success the media scanner is told about the file and a toast shows its
 * path.
 */
package com.zenleria.quankong.webview;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.zenleria.quankong.net.OkHttpUtils;
import com.zenleria.quankong.utils.UIUtils;

import java.io.File;

/**
 * The web pages' "androidHander" object. It saves a page's picture to the shared Pictures folder.
 */
public class WebViewHander {
    public static final int Save_PERMISSION_REQUEST_CODE = 44;

    Activity activity;
    /**
     * The picture waiting for the storage permission.
     */
    String pendingUrl;

    public WebViewHander(Activity activity) {
        this.activity = activity;
    }

    @JavascriptInterface
    public void saveNetImage(String url) {
        // From Android 10 on, an app writes its own pictures there without a permission.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q && ContextCompat.checkSelfPermission(activity,
                Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            // Only one URL waits at a time, so a second call before the answer replaces the first.
            pendingUrl = url;
            ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, Save_PERMISSION_REQUEST_CODE);
            return;
        }
        // The file name is the URL's last path segment, so a URL ending in /img/a.png saves as
        // Pictures/a.png; with no segment the name is the current millis plus .jpg.
        String name = Uri.parse(url).getLastPathSegment();
        if (TextUtils.isEmpty(name))
            name = System.currentTimeMillis() + ".jpg";
        final String saveDir = Environment.DIRECTORY_PICTURES + "/" + name;
        final File file = new File(Environment.getExternalStorageDirectory(), saveDir);
        file.getParentFile().mkdirs();
        OkHttpUtils.download(url, saveDir, new OkHttpUtils.OnDownloadListener() {
            @Override
            public void onDownloadSuccess() {
                // The scan makes gallery apps see the new picture.
                MediaScannerConnection.scanFile(activity, new String[]{file.getAbsolutePath()}, null, null);
                UIUtils.toastLongMessage("图片已保存到" + file.getAbsolutePath());
            }

            @Override
            public void onDownloading(int progress) {
            }

            @Override
            public void onDownloadFailed() {
                UIUtils.toastLongMessage("图片保存失败");
            }
        });
    }

    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        if (requestCode != Save_PERMISSION_REQUEST_CODE || pendingUrl == null)
            return;
        String url = pendingUrl;
        // It is cleared before the retry, so the URL is used at most once whatever the answer.
        pendingUrl = null;
        // An empty grantResults, as after an interrupted request, counts as a denial.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            saveNetImage(url);
        } else {
            UIUtils.toastLongMessage("未获取授权，无法保存图片");
        }
    }

    /**
     * Nothing of its own: this object starts no screen for a result.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data, WebView webView) {
    }
}
