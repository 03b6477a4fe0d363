/*
 * Checks what the app's web screen does with the links its pages lead to. Each test opens a page,
 * finds a link by its visible text, and hands the URL to the screen's WebViewClient; if the client
 * does not take it, the URL is fetched with the app's cookies and any 302 redirect goes back to
 * the client. The app's response is read from started intents, toasts and whether the screen
 * finishes. Tests log in first where pages need a user's session.
 */
package com.zenleria.quankong;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.webkit.CookieManager;
import android.webkit.WebView;

import com.zenleria.quankong.model.UserInfo;
import com.zenleria.quankong.views.MainActivity;
import com.zenleria.quankong.webview.WebViewActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** The web pages (WebViewActivity) and what the app does with the navigations that they lead to. */
public class WebPageJobsTest extends AppTest {

    /** Opens a page in the app's web screen, as the rows and menus do. */
    static WebViewActivity open(String url) {
        // The url extra is the page the web screen loads; setup takes the activity through its
        // lifecycle to resumed.
        return Robolectric.buildActivity(WebViewActivity.class, new Intent().putExtra("url", url)).setup().get();
    }

    /** The page the screen shows; the link on it whose text is {@code text}, made absolute. */
    static String link(WebViewActivity web, String text) throws Exception {
        String url = shadowOf((WebView) web.findViewById(R.id.webView)).getLastLoadedUrl();
        // The HTML is fetched again from the last loaded URL and searched for an anchor with
        // exactly this text, quoted so characters like + or ( match literally.
        Matcher m = Pattern.compile("<a href=\"([^\"]*)\">" + Pattern.quote(text) + "</a>").matcher(page(url));
        assertTrue(text, m.find());
        // HTML writes & in href attributes as &amp;, so it is undone before the href is resolved;
        // goods.php?id=1 on a page under /mobile/ becomes /mobile/goods.php?id=1 on the same host.
        return new URL(new URL(url), m.group(1).replace("&amp;", "&")).toString();
    }

    /** Taps a link: the web view is asked first; what the server answers with a redirect comes to it next. */
    static void follow(WebViewActivity web, String url) throws Exception {
        WebView view = (WebView) web.findViewById(R.id.webView);
        // A URL the client takes has been acted on by the app, so nothing is fetched.
        if (shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, url)) {
            return;
        }
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        // The web view's cookies carry the logged-in session; automatic redirects are off so each
        // Location passes through the client as a tap would.
        c.setRequestProperty("Cookie", CookieManager.getInstance().getCookie(url));
        c.setInstanceFollowRedirects(false);
        // Only a 302 is followed; any other status ends the tap with nothing more done.
        if (c.getResponseCode() == 302) {
            follow(web, c.getHeaderField("Location"));
        }
    }

    @Test
    public void pagesLeadToTheAppsScreensAndActions() throws Exception {
        MainActivity main = login("13800000402");
        // The login form over plain http starts nothing, while the same form over https brings the
        // app back to its main screen.
        WebViewActivity cleartext = open("http://portal.example/mobile/user.php?act=login");
        follow(cleartext, "http://portal.example/mobile/user.php?act=act_login&mobile=13800000402&password=123456");
        assertNull(shadowOf(cleartext).getNextStartedActivity());
        WebViewActivity login = open("https://portal.example/mobile/user.php?act=login");
        follow(login, "https://portal.example/mobile/user.php?act=act_login&mobile=13800000402&password=123456");
        assertEquals(MainActivity.class.getName(), nextStarted(login).getComponent().getClassName());
        WebViewActivity wallet = open("http://portal.example/mobile/user.php?act=account_raply");
        follow(wallet, link(wallet, "余额充值"));
        Intent recharge = nextStarted(wallet);
        assertEquals("RechargeActivity", recharge.getComponent().getShortClassName().replaceFirst(".*\\.", ""));
        assertEquals(1, recharge.getIntExtra("type", 0));

        // Buying, then paying by either method, ends in a toast that the payment was not
        // completed.
        WebViewActivity goods = open("http://portal.example/mobile/goods.php?id=1");
        follow(goods, link(goods, "立即购买"));
        WebViewActivity orders = open("http://portal.example/mobile/user.php?act=order_list");
        follow(orders, link(orders, "微信支付"));
        waitForToast("微信支付未完成");
        follow(orders, link(orders, "支付宝支付"));
        waitForToast("支付宝支付未完成");

        WebViewActivity ads = open("http://portal.example/mobile/adv.php?act=all_adv_list");
        follow(ads, link(ads, "分享得10权控币"));
        waitForToast("分享成功，获得10权控币");

        WebViewActivity album = open("http://portal.example/mobile/userinfo.php?act=show_circle&user_id=402");
        follow(album, link(album, "发布动态"));
        assertEquals(10001, shadowOf(album).getNextStartedActivityForResult().requestCode);

        // The friend link sends a request, the message link opens a chat with that user, and
        // tapping an image saves it.
        WebViewActivity profile = open("http://portal.example/mobile/userinfo.php?act=info&user_id=93");
        follow(profile, link(profile, "加好友"));
        waitForToast("好友申请已发送");
        follow(profile, link(profile, "发消息"));
        UserInfo service = nextStarted(profile).getParcelableExtra("userInfo");
        assertEquals("93 权控客服", service.userid + " " + service.nickname);
        follow(profile, "http://api.example/up/avatar93.png");
        waitUntil(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("图片已保存到"));

        // With the call permission granted, a tel link starts a dial intent, whose number differs
        // from the one in the link.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        follow(profile, "tel:18888888888");
        assertEquals("tel:13000000000", nextStarted(profile).getDataString());

        // Mall links to the user page and the home page switch the main screen's tab to 4 and to
        // 0, and finish the web screen.
        WebViewActivity mallToMine = open("http://portal.example/mobile/catalog.php");
        follow(mallToMine, "http://portal.example/mobile/user.php");
        waitUntil(() -> MainActivity.selectedIndex == 4 && mallToMine.isFinishing());
        WebViewActivity mallToHome = open("http://portal.example/mobile/catalog.php");
        follow(mallToHome, "http://portal.example/mobile/index.php");
        waitUntil(() -> MainActivity.selectedIndex == 0 && mallToHome.isFinishing());
        // With no page history, back finishes the screen.
        follow(profile, link(profile, "返回"));
        assertTrue(profile.isFinishing());
    }

    @Test
    public void aRewardAndAFriendRequestAreNotRepeated() throws Exception {
        login("13800000403");
        WebViewActivity ads = open("http://portal.example/mobile/adv.php?act=all_adv_list");
        // A share reward is paid once per ad and the second share is refused; likewise a second
        // friend request to the same user.
        follow(ads, link(ads, "分享得5权控币"));
        waitForToast("分享成功，获得5权控币");
        follow(ads, link(ads, "分享得5权控币"));
        waitForToast("该广告的分享奖励已领取");

        WebViewActivity profile = open("http://portal.example/mobile/userinfo.php?act=info&user_id=401");
        follow(profile, link(profile, "加好友"));
        waitForToast("好友申请已发送");
        follow(profile, link(profile, "加好友"));
        waitForToast("已发送过好友申请，请等待对方验证");
        // A friend link without a target user is refused with a toast.
        follow(profile, "http://portal.example/add_friend");
        waitForToast("未获取到对方信息");
    }

    @Test
    public void closeStepsBackThroughThePagesFirst() throws Exception {
        login("13800000401");
        WebViewActivity web = open("http://portal.example/mobile/catalog.php");
        WebView view = (WebView) web.findViewById(R.id.webView);
        shadowOf(view).pushEntryToHistory("http://portal.example/mobile/catalog.php");
        shadowOf(view).pushEntryToHistory("http://portal.example/mobile/goods.php?id=1");
        // With two history entries, back steps the web view back once and keeps the screen open.
        follow(web, link(web, "返回"));
        assertEquals(1, shadowOf(view).getGoBackInvocations());
        assertTrue(!web.isFinishing());
    }

    @Test
    public void aPictureThatIsGoneIsNotSaved() throws Exception {
        WebViewActivity profile = open("http://portal.example/mobile/userinfo.php?act=info&user_id=93");
        // An image the server does not serve ends in a save-failed toast.
        follow(profile, "http://api.example/up/gone.jpg");
        waitForToast("图片保存失败");
    }
}
