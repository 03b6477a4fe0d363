/*
 * Static helpers used by the screens: a network check, a status bar style, a double back press to
 * close, and an update check. The update path runs checkVersion, which posts to VERSION_URL and
 * compares versionCode with the installed one. It then calls showUpdateDialog, which downloads the
 * apk under APK_NAME and shows the progress, and finally install, which opens the downloaded file
 * with the system installer. doubleClose keeps its state in the static lastBackTime, so every
 * activity that calls it shares it.
 */
package com.zenleria.quankong.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.zenleria.quankong.model.BaseResponse;
import com.zenleria.quankong.net.NetCallback;
import com.zenleria.quankong.net.OkHttpUtils;
import com.zenleria.quankong.views.VersionUpdataDialog;

import org.json.JSONObject;

import java.io.File;
import java.io.IOException;

import okhttp3.Call;

public class ApplicationUtil {
    /** Newest published version: data {"versionCode":int, "versionName", "content", "url" (the apk)}. */
    public static final String VERSION_URL = "http://api.example/mobile/newuser.php?act=getVersion";
    /**
     * The same name is used for the download and for finding the file in install, so both must
     * match.
     */
    private static final String APK_NAME = "quankong.apk";
    /**
     * Longest gap in milliseconds between the two back presses that close the screen.
     */
    private static final long DOUBLE_CLOSE_TIME = 2000;
    /**
     * Zero means no press is waiting for its second.
     */
    private static long lastBackTime;

    public static boolean isNetworkConnected(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no connectivity service or no active network, the result is false.
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /**
     * A white status bar with dark icons.
     */
    public static void setStatusBar(Activity activity) {
        // Below M the light-status-bar flag does not exist, so the bar is left as it is.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return;
        }
        Window window = activity.getWindow();
        // setStatusBarColor takes effect only when the bar is not translucent and the window draws
        // the system bar backgrounds.
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(Color.WHITE);
        View decor = window.getDecorView();
        // ORing keeps the view's other system UI flags.
        decor.setSystemUiVisibility(decor.getSystemUiVisibility() | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
    }

    /**
     * The first back press only warns; a second one within two seconds closes the screen.
     */
    public static void doubleClose(Activity activity, int keyCode, KeyEvent event) {
        // uptimeMillis does not jump when the wall clock is changed.
        long now = SystemClock.uptimeMillis();
        // For example, a press at 5000 ms stores the time and warns. A second press at 6500 ms is
        // 1500 ms later and closes the screen. If the second press comes at 8000 ms instead, the
        // gap is 3000 ms and it only warns again.
        if (lastBackTime == 0 || now - lastBackTime > DOUBLE_CLOSE_TIME) {
            lastBackTime = now;
            UIUtils.toastShortMessage("再按一次退出权控");
        } else {
            // Resetting means the next screen that uses this starts from a first press.
            lastBackTime = 0;
            activity.finish();
        }
    }

    /**
     * Asks the server for the newest version and, when it is newer than the installed one, offers
     * to download and install it. A failed check is silent.
     */
    public static void checkVersion(final Activity activity) {
        OkHttpUtils.post(VERSION_URL, new NetCallback() {
            @Override
            public void onHttpSuccess(BaseResponse baseResponse) {
                try {
                    // The response's data field holds the version object as a JSON string.
                    JSONObject data = new JSONObject(baseResponse.data);
                    int installed = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionCode;
                    // A missing versionCode throws and is swallowed below. The isFinishing check
                    // stops a dialog from being shown on a closing activity.
                    if (data.getInt("versionCode") > installed && !activity.isFinishing()) {
                        // versionName and content become "" when missing; url is required and
                        // throws if absent.
                        showUpdateDialog(activity, data.optString("versionName"), data.optString("content"),
                                data.getString("url"));
                    }
                } catch (Exception e) {
                }
            }

            // A failed request and a failed response are both ignored, so the check stays silent.
            @Override
            public void onFailure(Call call, IOException exception) {
            }

            @Override
            public void onFailure(Call call, BaseResponse response) {
            }
        });
    }

    private static void showUpdateDialog(final Activity activity, String versionName, String content, final String url) {
        final VersionUpdataDialog dialog = new VersionUpdataDialog(activity);
        dialog.tvTitle.setText("发现新版本 " + versionName);
        dialog.tvMsg.setText(content);
        dialog.tvUpdate.setText("立即更新");
        // The maximum of 100 matches the percent that onDownloading reports.
        dialog.progressBar.setMax(100);
        // The progress bar stays hidden until a download starts.
        dialog.progressBar.setVisibility(View.GONE);
        dialog.tvUpdate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The button is disabled so a second download cannot start while one runs.
                // onDownloadFailed enables it again.
                dialog.tvUpdate.setEnabled(false);
                dialog.progressBar.setProgress(0);
                dialog.progressBar.setVisibility(View.VISIBLE);
                OkHttpUtils.download(url, APK_NAME, new OkHttpUtils.OnDownloadListener() {
                    @Override
                    public void onDownloadSuccess() {
                        // The dialog closes before the installer opens.
                        dialog.dismiss();
                        install(activity);
                    }

                    @Override
                    public void onDownloading(int progress) {
                        dialog.progressBar.setProgress(progress);
                        dialog.tvUpdate.setText("下载中 " + progress + "%");
                    }

                    @Override
                    public void onDownloadFailed() {
                        dialog.tvUpdate.setEnabled(true);
                        dialog.tvUpdate.setText("重新下载");
                        UIUtils.toastShortMessage("下载失败");
                    }
                });
            }
        });
        dialog.show();
    }

    private static void install(Activity activity) {
        try {
            // The path is the one the download used for APK_NAME.
            File apk = new File(OkHttpUtils.getDownloadSaveDir(APK_NAME));
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setDataAndType(Uri.fromFile(apk), "application/vnd.android.package-archive");
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            activity.startActivity(intent);
        } catch (Exception e) {
            UIUtils.toastLongMessage("新版本已下载，请手动安装");
        }
    }
}
