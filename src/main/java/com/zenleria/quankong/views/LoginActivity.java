/*
 * Hosts the sign-in web pages in a WebView and turns certain URLs they navigate to into native
 * actions. A userinfo callback URL carries the login result, which is parsed, saved and used to
 * log into IM before MainActivity opens; the QQ and Wechat URLs start ShareSDK authorization; the
 * register and close URLs open RegistActivity or finish. A finished authorization returns through
 * onComplete, which saves uuid and type and calls authLogin; on success the authLogin page loads
 * and leads back to the userinfo callback, and on failure an AuthBindDialog appears. A saved user
 * ID, uuid and type let onCreate go straight to that authLogin page.
 */
package com.zenleria.quankong.views;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;

import com.zenleria.quankong.R;
import com.zenleria.quankong.model.BaseResponse;
import com.zenleria.quankong.presenters.LoginHelper;
import com.zenleria.quankong.presenters.UserInfoHelper;
import com.zenleria.quankong.utils.ApplicationUtil;
import com.zenleria.quankong.utils.TextUtil;
import com.zenleria.quankong.utils.UIUtils;
import com.zenleria.quankong.views.customviews.SetupDailog;

import java.util.HashMap;

public class LoginActivity extends BaseActivity implements AuthBindDialog.AuthBindDialogListener,PlatformActionListener {
    WebView webView;
    /**
     * Created with the activity; onComplete posts its loadUrl through this handler so the WebView
     * is touched from the thread that built the activity.
     */
    Handler handler = new Handler();
    WebSettings webSettings ;
    LoginHelper helper;
    /**
     * Shown at startup and closed once the IM login succeeds, or 2000 ms after an automatic login
     * page starts loading.
     */
    SetupDailog setupDailog;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        boolean isNetworkConnected = ApplicationUtil.isNetworkConnected(this);
        // With no network only the empty layout is set, so webView, helper and setupDailog stay
        // null; finish and onKeyDown check webView for null for this reason.
        if(!isNetworkConnected){
            setContentView(R.layout.activity_empty);
            return;
        }
        setupDailog = new SetupDailog(this);
        setupDailog.show();
        setContentView(R.layout.activity_login);
        webView = (WebView)findViewById(R.id.webView);
        helper = new LoginHelper();
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Everything after this prefix, once the URL is decoded, is the response text
                // handed to BaseResponse.
                String loginUrl = "http://app.example/userinfo";
                if(url.startsWith(loginUrl)){
                    // view.getUrl() is the page now shown; String.valueOf turns a null into
                    // "null", so with no page loaded the callback is also swallowed.
                    if(!String.valueOf(view.getUrl()).startsWith("https://app.example/")){
                        return true;//only the app's own login pages, over https, sign a user in
                    }
                    String  ret = TextUtil.decode(url).substring(loginUrl.length());
                    BaseResponse baseResponse = new BaseResponse(ret);
                    // An error value of 0 is success; any other value only shows the server's msg,
                    // and the user stays on the page.
                    if(baseResponse.error == 0){
                        UserInfoHelper.saveUserInfo(baseResponse.getMap());
                        // saveUserInfo must run first so that getUserID returns the ID that was
                        // just received.
                        helper.loginIM(UserInfoHelper.getUserID(), new LoginHelper.LoginRoomCallback() {
                            @Override
                            public void onSuccess() {
                                // When the flag is set, the switch waits 2000 ms with the dialog
                                // still showing; otherwise MainActivity opens at once with
                                // SINGLE_TOP.
                                if(SetupDailog.isFrist){
                                    new Handler().postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            Intent intent =new Intent(LoginActivity.this, MainActivity.class);
                                            startActivity(intent);
                                            setupDailog.dismiss();
                                            // exitActivity is used instead of finish, because the
                                            // overridden finish would step back in WebView history
                                            // rather than close the screen.
                                            exitActivity();
                                        }
                                    }, 2000);
                                }else{
                                    Intent intent =new Intent(LoginActivity.this, MainActivity.class);
                                    intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                                    startActivity(intent);
                                    setupDailog.dismiss();
                                    exitActivity();
                                }

                            }

                            @Override
                            public void onError(String msg) {
                                UIUtils.toastLongMessage("登录失败");
                            }
                        });
                    }else{
                        UIUtils.toastLongMessage(baseResponse.msg);
                    }
                    // Returning true keeps the WebView from loading the callback URL itself.
                    return true;
                }
                String qqLoginUrl = "http://app.example/mobile/user.php?act=oath&type=qq";
                // This is an exact match, so the same link with extra or reordered parameters
                // loads as a normal page.
                if(url.equals(qqLoginUrl)){
                    Platform qq = ShareSDK.getPlatform(QQ.NAME);
                    // removeAccount(true) drops any stored authorization, so showUser(null) starts
                    // a fresh one; its result reaches onComplete, onError or onCancel on this
                    // activity.
                    qq.removeAccount(true);
                    qq.SSOSetting(false);
                    qq.setPlatformActionListener(LoginActivity.this);
                    qq.showUser(null);
                    return true;
                }
                String wechatLoginUrl = "http://app.example/mobile/weixin_login.php";
                if(url.equals(wechatLoginUrl)){
                    Platform wx = ShareSDK.getPlatform(Wechat.NAME);
                    wx.removeAccount(true);
                    wx.SSOSetting(false);
                    wx.setPlatformActionListener(LoginActivity.this);
                    wx.showUser(null);
                    return true;
                }
                if(url.equals("http://app.example/mobile/user.php?act=register")){
                    startActivity(new Intent(LoginActivity.this, RegistActivity.class));
                    return true;
                }
                String closeUrl = "http://app.example/close";
                // This goes through the overridden finish, so a page with history goes back one
                // step instead of closing the activity.
                if(url.startsWith(closeUrl)){
                    LoginActivity.this.finish();
                    return true;
                }
                return super.shouldOverrideUrlLoading(view, url);
            }
        });
        webSettings = webView.getSettings();
        webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);

        // This replaces the whole default user agent with a fixed value.
        webSettings.setUserAgentString("android_platform");
        webSettings.setJavaScriptEnabled(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);//打开js方法window.open()
        webSettings.setSupportZoom(true); // 支持缩放
        webSettings.setBuiltInZoomControls(true); // 设置内置的缩放控件。
        webSettings.setDisplayZoomControls(false); // 隐藏原生的缩放控件
        String uuid = UserInfoHelper.getUUID();
        String type = UserInfoHelper.getLoginType();
        String nickname = UserInfoHelper.getUserName();
        // Automatic login needs all three saved values; otherwise the plain login page loads and
        // the dialog stays until the callback path dismisses it.
        if(!TextUtils.isEmpty(UserInfoHelper.getUserID()) && !TextUtils.isEmpty(uuid) && !TextUtils.isEmpty(type)){
            // uuid and type are appended as they are and only the nickname is encoded; for example
            // uuid "abc", type "1" and nickname "Li Lei" give
            // "...uuid=abc&type=1&nickname=Li%20Lei".
            String loginURl = "https://app.example/mobile/newuser.php?act=authLogin&uuid=" + uuid + "&type=" + type + "&nickname=" + Uri.encode(nickname);

            webView.loadUrl(loginURl);
            // The dialog closes after 2000 ms whether or not the page has finished loading.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    setupDailog.dismiss();
                }
            }, 2000);
        } else {
            webView.loadUrl("https://app.example/mobile/user.php");
        }
    }

    @Override
    protected void exitActivity() {
        super.finish();
    }

    @Override
    public void finish() {
        // Goes back one page while the WebView has history and closes the activity only at the
        // first page.
        if(webView != null && webView.canGoBack()){
            webView.goBack();
        }else{
            super.finish();
        }

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back walks the WebView history first; at the first page ApplicationUtil.doubleClose
        // decides what happens, and false is returned in both cases.
        if(webView != null && keyCode == KeyEvent.KEYCODE_BACK ){
            if(webView.canGoBack()){
                webView.goBack();
            }else{
                ApplicationUtil.doubleClose(this, keyCode, event);
            }
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }


    @Override
    public void onComplete(Platform platform, int action, HashMap<String, Object> result) {
        final String type;
        final String userid;
        final String userName;
        String plateName = platform.getDb().getPlatformNname();
        userid = platform.getDb().getUserId();
        userName = platform.getDb().getUserName();
            if("QQ".equals(plateName)){
                type = "1";

            }else{
                type = "2";
            }
            UserInfoHelper.saveUUID(userid);
            UserInfoHelper.saveLoginType(type);
            helper.authLogin(userid, type, new LoginHelper.AuthLoginCallback() {
                @Override
                public void onSuccess() {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    String loginURl = "https://app.example/mobile/newuser.php?act=authLogin&uuid=" + userid + "&type=" + type + "&nickname=" + Uri.encode(userName);
                    webView.loadUrl(loginURl);
                }
            });
                }

                @Override
                public void ononFailure(String uuid, String type) {
                    AuthBindDialog dialog = new AuthBindDialog(LoginActivity.this);
                    dialog.setListener(LoginActivity.this);
                    dialog.show(uuid, type, userName);
                }
            });
    }

    @Override
    public void onError(Platform platform, int action, Throwable throwable) {

    }

    @Override
    public void onCancel(Platform platform, int action) {

    }

    @Override
    public void onPointerCaptureChanged(boolean hasCapture) {

    }

    @Override
    public void onSuccess() {
        Intent intent = new Intent(this, MainActivity.class);
        startActivity(intent);
    }
}
