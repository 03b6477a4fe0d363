/*
 * Hosts a WebView that loads the url intent extra and turns navigation to fixed portal addresses
 * into native actions: sign-in, wallet recharge, payment, sharing, chat, friend requests, dialing,
 * image saving and tab switching. shouldOverrideUrlLoading matches each prefix in order and
 * returns true so the page itself does not navigate. Arguments after the prefix are passed through
 * TextUtil.decode and split on commas. Permission and activity results are forwarded to both the
 * chrome client and the handler object so their picker and handler flows can finish. The back key
 * and finish() step back through web history before closing, while exitActivity closes at once.
 */
package com.zenleria.quankong.webview;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.webkit.CookieManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.onekeyshare.OnekeyShare;

import com.zenleria.quankong.R;
import com.zenleria.quankong.model.BaseResponse;
import com.zenleria.quankong.model.UserInfo;
import com.zenleria.quankong.net.NetCallback;
import com.zenleria.quankong.net.OkHttpUtils;
import com.zenleria.quankong.presenters.SearchPersonHelper;
import com.zenleria.quankong.presenters.UserInfoHelper;
import com.zenleria.quankong.utils.ApplicationUtil;
import com.zenleria.quankong.utils.PayUtil;
import com.zenleria.quankong.utils.TextUtil;
import com.zenleria.quankong.utils.UIUtils;
import com.zenleria.quankong.views.AddDynamicActivity;
import com.zenleria.quankong.views.BaseActivity;
import com.zenleria.quankong.views.MainActivity;
import com.zenleria.quankong.views.RechargeActivity;
import com.zenleria.quankong.views.SendC2CMsgActivity;

import java.util.HashMap;
import java.util.Map;

public class WebViewActivity extends BaseActivity {

    MyWebChromeClient webChromeClient;
    WebViewHander webViewHander;
    /**
     * Start address from the intent; isNewActivity also compares against it.
     */
    String LoadUrl;
    /**
     * Kept in a field so the dial screen can still be opened after the CALL_PHONE permission
     * result arrives.
     */
    Intent callPhoneIntent;
    WebSettings webSettings;
    WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // When offline only the empty layout is shown and the method returns early, leaving
        // webView and the client fields null; finish() checks webView for null for this case.
        if (!ApplicationUtil.isNetworkConnected(this)) {
            setContentView(R.layout.activity_empty);
            return;
        }
        setContentView(R.layout.activity_webview);
        LoadUrl = getIntent().getStringExtra("url");
        webViewHander = new WebViewHander(this);
        webView = (WebView) findViewById(R.id.webView);
        // Exposes the handler to page JavaScript under the global name androidHander.
        webView.addJavascriptInterface(webViewHander, "androidHander");
        webChromeClient = new MyWebChromeClient(this);
        webView.setWebChromeClient(webChromeClient);

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Sign-in: the text after the prefix is parsed as a BaseResponse; when error is 0
                // the user info is saved and MainActivity replaces this screen.
                if (url.startsWith("http://portal.example/userinfo")) {
                    if (!String.valueOf(view.getUrl()).startsWith("https://portal.example/")) {
                        return true;//only the app's own pages, over https, sign a user in
                    }
                    String json = TextUtil.decode(url);
                    // The prefix is cut off after decoding, so only the appended payload is
                    // parsed.
                    json = json.substring("http://portal.example/userinfo".length());
                    BaseResponse baseResponse = new BaseResponse(json);
                    if (baseResponse.error == 0) {
                        UserInfoHelper.saveUserInfo(baseResponse.getMap());
                        startActivity(new Intent(WebViewActivity.this, MainActivity.class));
                        exitActivity();
                    }
                    // Returns true even when error is nonzero, so the page stays where it is.
                    return true;
                } else if (url.startsWith("http://portal.example/recharge_wallet")) {//钱包充值
                    Intent intent = new Intent(WebViewActivity.this, RechargeActivity.class);
                    intent.putExtra("type", 1);
                    startActivity(intent);
                    return true;
                } else if (url.startsWith("http://portal.example/openPayDialog")) {//微信支付
                    try {
                        String args = TextUtil.decode(url);
                        args = args.substring("http://portal.example/openPayDialog".length());
                        // For arguments "a,9.9,b", arr becomes ["a", "9.9", "b"] and arr[1] is
                        // parsed as the amount 9.9.
                        String[] arr = args.split(",");
                        PayUtil.wxPay(WebViewActivity.this, arr[0], Double.parseDouble(arr[1]), arr[2], new PayUtil.PayUtilCallback() {
                            @Override
                            public void onSuccess() {
                                UIUtils.toastShortMessage("支付成功");
                                // On success a new WebViewActivity opens the order list; this page
                                // is left as it is.
                                Intent intent = new Intent(WebViewActivity.this, WebViewActivity.class);
                                intent.putExtra("url", "http://portal.example/mobile/user.php?act=order_list");
                                startActivity(intent);
                            }

                            @Override
                            public void fail(String msg) {
                                UIUtils.toastShortMessage(msg);
                            }
                        });
                    } catch (Exception e) {
                    }
                    return true;
                } else if (url.startsWith("http://portal.example/useAliPay")) {//支付宝支付
                    try {
                        String args = TextUtil.decode(url);
                        args = args.substring("http://portal.example/useAliPay".length());
                        String[] arr = args.split(",");
                        PayUtil.alipay(WebViewActivity.this, arr[0], Double.parseDouble(arr[1]), arr[2], new PayUtil.PayUtilCallback() {
                            @Override
                            public void onSuccess() {
                                UIUtils.toastShortMessage("支付成功");
                                Intent intent = new Intent(WebViewActivity.this, WebViewActivity.class);
                                intent.putExtra("url", "http://portal.example/mobile/user.php?act=order_list");
                                startActivity(intent);
                            }

                            @Override
                            public void fail(String msg) {
                                UIUtils.toastShortMessage(msg);
                            }
                        });
                    } catch (Exception e) {
                    }
                    return true;
                } else if (url.equals("http://portal.example/add_dynamic")) {
                    Intent intent = new Intent(WebViewActivity.this, AddDynamicActivity.class);
                    startActivityForResult(intent, 10001);
                    return true;
                } else if (url.startsWith("http://portal.example/share")) {
                    try {
                        String args = TextUtil.decode(url);
                        args = args.substring("http://portal.example/share".length());
                        String[] arr = args.split(",");
                        // An optional fourth field is kept in adv_id for the share-complete
                        // callback; "T,M,U,42" gives title T, text M, link U and adv_id "42".
                        if (arr.length > 3) {
                            adv_id = arr[3];
                        }
                        showShare(arr[0], arr[1], arr[2]);
                    } catch (Exception e) {
                    }
                    return true;
                } else if (url.startsWith("http://portal.example/close")) {
                    finish();
                    return true;
                } else if (url.startsWith("http://portal.example/mobile/index.php?") || url.equals("http://portal.example/mobile/index.php")) {
                    MainActivity.selectTab(WebViewActivity.this, 0);
                    exitActivity();
                    return true;
                } else if ("http://portal.example/mobile/user.php".equals(url)) {
                    MainActivity.selectTab(WebViewActivity.this, 4);
                    exitActivity();
                    return true;
                } else if (url.startsWith("tel:")) { // 当webView拨打电话时触发
                    // Any occurrence of the first fixed digit string in the link is replaced with
                    // the second before the dial intent is built.
                    Uri uri_tel = Uri.parse(url.replaceAll("18888888888", "13000000000"));
                    callPhoneIntent = new Intent(Intent.ACTION_DIAL, uri_tel);
                    // On API 23 and above, a missing CALL_PHONE grant leads to a request, and the
                    // stored intent is started later in onRequestPermissionsResult.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        if (checkSelfPermission(Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
                            ActivityCompat.requestPermissions(WebViewActivity.this, new String[]{Manifest.permission.CALL_PHONE}, Call_Phone_PERMISSION_REQUEST_CODE);
                        } else {
                            startActivity(callPhoneIntent);
                        }
                    } else {
                        startActivity(callPhoneIntent);
                    }
                    return true;
                } else if (url.startsWith("http://portal.example/service")) {
                    // 客服聊天
                    try {
                        String args = TextUtil.decode(url);
                        args = args.substring("http://portal.example/service".length());
                        // Fields in order are user id, nickname and head image, copied into the
                        // UserInfo passed to the chat screen.
                        String[] arr = args.split(",");
                        UserInfo userInfo = new UserInfo();
                        userInfo.userid = arr[0];
                        userInfo.nickname = arr[1];
                        userInfo.headimg = arr[2];
                        Intent intent = new Intent(WebViewActivity.this, SendC2CMsgActivity.class);
                        intent.putExtra("userInfo", userInfo);
                        startActivity(intent);
                    } catch (Exception e) {
                    }
                    return true;
                } else if (url.endsWith(".jpg") || url.endsWith(".png") || url.endsWith(".jpeg")) {
                    webViewHander.saveNetImage(url);
                    return true;
                } else if (url.startsWith("http://portal.example/add_friend")) { // 加好友
                    try {
                        // Unlike the other handlers, the id is taken from the raw URL without
                        // decoding.
                        String friendId = url.substring("http://portal.example/add_friend".length());
                        if (!TextUtils.isEmpty(friendId)) {
                            new SearchPersonHelper().addFrends(UserInfoHelper.getUserID(), friendId, new SearchPersonHelper.AddFrendsCallback() {
                                @Override
                                public void onSuccess(BaseResponse baseResponse) {
                                }
                            });
                        } else {
                            UIUtils.toastLongMessage("未获取到对方信息");
                        }
                    } catch (Exception e) {
                    }
                    return true;
                } else {
                    // Addresses that match no rule get the default handling, which lets the
                    // WebView load them.
                    return super.shouldOverrideUrlLoading(view, url);
                }
            }

        });

        CookieManager cookieManager = CookieManager.getInstance();
        // Stores the current user id as a cookie string for the start address before it loads.
        cookieManager.setCookie(LoadUrl, UserInfoHelper.getUserID());

        webSettings = webView.getSettings();
        // The cache is bypassed, and the fixed user-agent string identifies this app to the portal
        // pages.
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        webSettings.setUserAgentString("android_platform");
        // JavaScript must be on for the androidHander bridge and for the pages that trigger these
        // links; window.open is allowed without a user gesture.
        webSettings.setJavaScriptEnabled(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setSupportZoom(true);
        webSettings.setBuiltInZoomControls(true);
        // Pinch zoom works but the on-screen zoom buttons are hidden.
        webSettings.setDisplayZoomControls(false);
        webView.loadUrl(LoadUrl);

    }

    /**
     * Opens the OnekeyShare panel with the page's title, text and link; after a successful share
     * with a non-empty adv_id, it posts adv_id and the user id to the share callback address and
     * shows any message the server returns.
     */
    private void showShare(String title, String msg, String shareurl) {
        OnekeyShare oks = new OnekeyShare();
        //关闭sso授权
        oks.disableSSOWhenAuthorize();
        // title标题
        oks.setTitle(title);
        // titleUrl是标题的网络链接
        oks.setTitleUrl(shareurl);
        // text是分享文本
        oks.setText(msg);
        oks.setImageUrl("http://mmbiz.qlogo.cn/mmbiz_png/KndHFtt40hHx6akMfj0rNqQp40ic6AHEW4tYBuzwUce4pqlhF74ic2EqRjbzggROl1jJfDibSHDw4nT8jvtnImFRQ/0?wx_fmt=png");
        oks.setUrl(shareurl);
        oks.setCallback(new PlatformActionListener() {
            @Override
            public void onComplete(Platform platform, int i, HashMap<String, Object> hashMap) {
                if (!TextUtils.isEmpty(adv_id)) {
                    Map<String, String> requestParams = new HashMap<>();
                    requestParams.put("adv_id", adv_id);
                    requestParams.put("user_id", UserInfoHelper.getUserID());
                    OkHttpUtils.post("http://portal.example/mobile/adv.php?act=share_callback", requestParams, new NetCallback() {
                        @Override
                        public void onHttpSuccess(BaseResponse baseResponse) {
                            if (!TextUtils.isEmpty(baseResponse.msg)) {
                                UIUtils.toastLongMessage(baseResponse.msg);
                            }
                        }
                    });
                }
                // Cleared after every completed share, so one share link's id is reported only
                // once.
                adv_id = null;
            }

            @Override
            public void onError(Platform platform, int i, Throwable throwable) {
                Log.i("afa", "onError");
            }

            @Override
            public void onCancel(Platform platform, int i) {
                Log.i("afa", "onError");
            }
        });
        oks.show(this);
    }

    @Override
    protected void exitActivity() {
        // Calls the superclass directly to close the screen without the history-back logic in the
        // overridden finish().
        super.finish();
    }

    @Override
    public void finish() {
        // 网页可后退时先后退
        if (webView != null && webView.canGoBack()) {
            webView.goBack();
        } else {
            super.finish();
        }
    }

    /**
     * Removes the current user's u parameter and any trailing question mark left behind; with user
     * id 7, "a.php?u=7&x=1" becomes "a.php?x=1" and "a.php?u=7" becomes "a.php".
     */
    public String removeChar(String url) {
        url = url.replaceAll("u=" + UserInfoHelper.getUserID() + "&", "").replaceAll("u=" + UserInfoHelper.getUserID(), "");
        if (url.endsWith("?")) {
            url = url.substring(0, url.length() - 1);
        }
        return url;
    }

    public boolean isNewActivity(String url) {
        if (LoadUrl.equals(url)) {
            return false;
        }
        if (url.endsWith("no_jump")) {
            return false;
        }
        if ("http://portal.example/mobile/user.php?act=order_listh".equals(url)) {
            return false;
        }
        if (!url.startsWith("http://portal.example/")) {
            return false;
        }
        if (url.startsWith("http://portal.example/mobile/search.php")) {
            return false;
        }
        if (url.startsWith("http://portal.example/mobile/user.php?act=order_list&composite_status=")) {
            return false;
        }
        return true;
    }

    public static final int Call_Phone_PERMISSION_REQUEST_CODE = 55;

    /**
     * Every result is passed to both the chrome client and the handler, so each must filter by its
     * own request code.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        webChromeClient.onRequestPermissionsResult(requestCode, permissions, grantResults);
        webViewHander.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Starts the stored dial intent whatever the grant result holds.
        if (requestCode == Call_Phone_PERMISSION_REQUEST_CODE && callPhoneIntent != null) {
            startActivity(callPhoneIntent);
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        // 10001 comes from the add_dynamic link; the page is reloaded and the result is not
        // forwarded further.
        if (requestCode == 10001) {
            webView.reload();
            return;
        }
        // Other results go to the chrome client's picker flow and then to the handler.
        webChromeClient.onActivityResult(requestCode, resultCode, data, webView);
        webViewHander.onActivityResult(requestCode, resultCode, data, webView);
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is handled here through finish(), which goes back in web history before closing,
        // instead of by the superclass.
        if (keyCode == KeyEvent.KEYCODE_BACK) { //监控/拦截/屏蔽返回键
            finish();
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Set by a share link with a fourth field and read when the share completes.
     */
    String adv_id;
}
