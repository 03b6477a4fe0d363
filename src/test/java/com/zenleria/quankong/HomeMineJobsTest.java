/*
 * Covers the home and mine tabs, settings, the QR scanner and the screens they lead to, by tapping
 * rows and checking which activity and page each tap starts. Most checks go through name(), which
 * reduces a started intent to its class's simple name plus its url extra. The home and mine lists
 * are read through row(), which scrolls each position into view first. Some tests change the
 * server directly: a raw profile edit, follows made through the API, or its backend maps changed
 * by reflection and restored afterwards. The QR tests make and read codes with ZXing and the app's
 * own code generator.
 */
package com.zenleria.quankong;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.zenleria.quankong.im.IMMessageReceiver;
import com.zenleria.quankong.scan.ScanActivity;
import com.zenleria.quankong.scan.ScanImageUtil;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;

import com.zenleria.quankong.views.AuctionActivity;
import com.zenleria.quankong.views.CardsActivity;
import com.zenleria.quankong.views.CatoryActivity;
import com.zenleria.quankong.views.CollectionActivity;
import com.zenleria.quankong.views.EnterpriseIdentificationActivity;
import com.zenleria.quankong.views.HappyCurrencyActivity;
import com.zenleria.quankong.views.HelperActivity;
import com.zenleria.quankong.views.PersonalIdentificationActivity;
import com.zenleria.quankong.views.ProductDetailsActivity;
import com.zenleria.quankong.views.ShopsLocatedActivity;
import com.zenleria.quankong.views.VisitActivity;
import com.zenleria.quankong.views.customviews.KSlideView.KSlideView;
import com.zenleria.quankong.views.MainActivity;
import com.zenleria.quankong.views.RoomsActivity;
import com.zenleria.quankong.views.SearchPsersonActivity;
import com.zenleria.quankong.views.SendC2CMsgActivity;
import com.zenleria.quankong.views.SettingActivity;
import com.zenleria.quankong.views.TourismActivity;
import com.zenleria.quankong.views.WalletActivity;
import com.zenleria.quankong.webview.WebViewActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;

import standin.server.Backend;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Duration;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

/** Jobs of the home and mine tabs, settings and the screens they lead to. */
public class HomeMineJobsTest extends AppTest {

    /** The row view at this adapter position, scrolled into view. */
    static View row(RecyclerView rv, int position) {
        // A RecyclerView only has view holders for laid-out rows, so the list is scrolled first.
        // The main looper then runs for 50 ms so that position is bound, or
        // findViewHolderForAdapterPosition would return null.
        rv.scrollToPosition(position);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        return rv.findViewHolderForAdapterPosition(position).itemView;
    }

    /** Taps the view and tells the screen it opens and the page it loads. */
    static String tap(Activity from, View view) {
        view.performClick();
        // Returns the started screen as a name string, so one equality check covers both the class
        // and the page.
        return name(nextStarted(from));
    }

    static String name(Intent next) {
        // The regex strips everything up to the last dot, so ".views.WalletActivity" becomes
        // "WalletActivity". A missing url extra is written as the text "null", as in
        // "RoomsActivity null".
        return next.getComponent().getShortClassName().replaceFirst(".*\\.", "") + " " + next.getStringExtra("url");
    }

    /** Opens the web screen that the intent names, and the page that its web view loads from the server. */
    static String webPage(Intent intent) throws Exception {
        WebViewActivity web = Robolectric.buildActivity(WebViewActivity.class, intent).setup().get();
        // The page is fetched again by the Url the web view last loaded, so the check is on what
        // the server serves for that address.
        String url = shadowOf((WebView) web.findViewById(R.id.webView)).getLastLoadedUrl();
        return page(url);
    }

    static String qrText(Bitmap bitmap) throws Exception {
        int w = bitmap.getWidth(), h = bitmap.getHeight();
        int[] pixels = new int[w * h];
        // Copies the bitmap's ARGB pixels row by row into one array of w * h ints, which is what
        // RGBLuminanceSource takes. If ZXing finds no code, decode throws rather than returning
        // null.
        bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
        return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(w, h, pixels)))).getText();
    }

    /** Picks the picture in the album, through the scan screen's picture sheet. */
    static void choose(ScanActivity scan, Bitmap bitmap) throws Exception {
        // The picture sheet must already be open. Its choose entry starts the album, and the saved
        // PNG is returned to that started intent as RESULT_OK.
        ShadowDialog.getLatestDialog().findViewById(R.id.tvChoose).performClick();
        File picture = new File(scan.getCacheDir(), "picked.png");
        FileOutputStream out = new FileOutputStream(picture);
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        shadowOf(scan).receiveResult(nextStarted(scan), Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
    }

    static RecyclerView mineTab(MainActivity main) {
        main.findViewById(R.id.tab_mine_layout).performClick();
        final RecyclerView rv = (RecyclerView) main.findViewById(R.id.recyclerView);
        // The header row's user name fills in only after the user info arrives, so waiting for it
        // makes the tab ready for row lookups.
        waitUntil(() -> ((TextView) row(rv, 0).findViewById(R.id.tvUserName)).getText().length() > 0);
        return rv;
    }

    @Test
    public void homeTabShowsServerTilesAndOpensPages() throws Exception {
        MainActivity main = login("13800000401");
        final RecyclerView rv = (RecyclerView) main.findViewById(R.id.recyclerView);
        // Row 4's left tile text comes from the server, and the test waits for it because the home
        // list fills asynchronously.
        waitUntil(() -> "蓝牙耳机".equals(((TextView) row(rv, 4).findViewById(R.id.tvLeft)).getText().toString()));
        final ViewGroup pager = (ViewGroup) ((ViewGroup) row(rv, 0)).getChildAt(0);
        // The banner's first page must hold a loaded BitmapDrawable before it is tapped.
        waitUntil(() -> pager.getChildCount() > 0 && ((ImageView) pager.getChildAt(0)).getDrawable() instanceof BitmapDrawable);
        assertEquals("WebViewActivity http://portal.example/mobile/goods.php?id=1", tap(main, pager.getChildAt(0)));

        for (int id : new int[]{R.id.image1, R.id.image2, R.id.image3, R.id.image4}) {
            assertNotNull(((ImageView) row(rv, 1).findViewById(id)).getDrawable());
            assertNotNull(((ImageView) row(rv, 2).findViewById(id)).getDrawable());
        }
        ImageView rooms = (ImageView) row(rv, 1).findViewById(R.id.image2);
        assertEquals(R.drawable.home_room, shadowOf(rooms.getDrawable()).getCreatedFromResId());
        // The rooms tile must show the app's own drawable and open the rooms screen without any
        // url.
        assertEquals("RoomsActivity null", tap(main, rooms));
        assertEquals("HappyCurrencyActivity null", tap(main, row(rv, 2).findViewById(R.id.image2)));
        row(rv, 2).findViewById(R.id.image3).performClick();
        TourismActivity tour = Robolectric.buildActivity(TourismActivity.class, nextStarted(main)).setup().get();
        assertEquals("http://www.ctrip.com/", shadowOf((WebView) tour.findViewById(R.id.webView)).getLastLoadedUrl());
        assertEquals("WebViewActivity http://portal.example/mobile/goods.php?id=1", tap(main, row(rv, 4).findViewById(R.id.groupLeft)));
        assertEquals("WebViewActivity http://portal.example/mobile/goods.php?id=2", tap(main, row(rv, 4).findViewById(R.id.groupRight)));

        EditText search = (EditText) main.findViewById(R.id.edSearch);
        search.requestFocus();
        search.setText("耳机");
        // The search action on the box starts a web page, and the served page must list the
        // matching goods.
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        Intent web = nextStarted(main);
        assertTrue(page(web.getStringExtra("url")).contains("蓝牙耳机"));
    }

    @Test
    public void aTabOutsideTheFiveIsIgnoredAndAClosedMainScreenStopsListening() throws Exception {
        MainActivity main = login("13800000401");
        // Tab 4 selects the mine tab. Tab 5 is out of range, so the selection stays on the mine
        // tab.
        MainActivity.selectTab(main, 4);
        waitUntil(() -> main.findViewById(R.id.tab_mine_text).isSelected());
        MainActivity.selectTab(main, 5);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(main.findViewById(R.id.tab_mine_text).isSelected());

        // A second main screen is built and destroyed. Only the first screen's receivers may
        // remain, one for the tab-change action and one for the IM broadcast.
        Robolectric.buildActivity(MainActivity.class).setup().destroy();
        ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
        assertEquals(1, app.getReceiversForIntent(new Intent(MainActivity.CHANAGE_TAB)).size());
        assertEquals(1, app.getReceiversForIntent(new Intent(IMMessageReceiver.BroadcastAction)).size());
    }

    @Test
    public void myQrCodeIsScannedIntoAUserSearch() throws Exception {
        MainActivity main = login("13800000402");
        RecyclerView rv = mineTab(main);
        row(rv, 0).findViewById(R.id.imgRQImage).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The QR dialog's content view has the code image as its first child. It must decode to
        // the user's own id.
        ImageView code = (ImageView) ((ViewGroup) dialog.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals("402", qrText(((BitmapDrawable) code.getDrawable()).getBitmap()));

        main.findViewById(R.id.tab_chat_layout).performClick();
        main.findViewById(R.id.imgSys).performClick();
        ScanActivity scan = Robolectric.buildActivity(ScanActivity.class, nextStarted(main)).setup().get();
        // A code for id 403 is made with the app's generator and chosen from the album. The
        // scanner must then start user search with that id in the seachID extra.
        choose(scan, ScanImageUtil.createQRcodeImage("403", 400, 400));
        Intent search = nextStarted(scan);
        assertEquals("403", search.getStringExtra("seachID"));
        final SearchPsersonActivity found = Robolectric.buildActivity(SearchPsersonActivity.class, search).setup().get();
        waitUntil(() -> "小明".equals(((TextView) found.findViewById(R.id.tvName)).getText().toString()));
    }

    @Test
    public void mineTabShowsTheUserAndOpensEachRow() throws Exception {
        // The profile edit is sent as a raw form POST with a Cookie header of 403, so the server
        // updates that user. The header row then shows the changed text.
        HttpURLConnection edit = (HttpURLConnection) new URL("http://app.example/mobile/userinfo.php?act=useredit").openConnection();
        edit.setRequestProperty("Cookie", "403");
        edit.setDoOutput(true);
        edit.getOutputStream().write("usersign=%E4%BD%A0%E5%A5%BD&address=%E4%B8%AD%E5%9B%BD".getBytes("UTF-8"));
        assertEquals(200, edit.getResponseCode());

        ChatJobsTest.befriend(403, 401);
        for (String[] follow : new String[][]{{"403", "401"}, {"403", "402"}, {"401", "403"}, {"402", "403"}}) {
            ChatJobsTest.setUpOnServer("room", "addRoomFocus", "type", "1", "userid", follow[0], "roomuserid", follow[1]);
        }
        ActivityController<MainActivity> screen = ChatJobsTest.loginAs("13800000403", "123456");
        MainActivity main = screen.get();
        final RecyclerView rv = mineTab(main);
        // Friends, follows and fans read 1, 2 and 2: one friendship with 401, follows of 401 and
        // 402, and follows back from both of them.
        waitUntil(() -> "1 2 2".equals(text(row(rv, 0), R.id.tvFriendCount) + " " + text(row(rv, 0), R.id.tvFocusOn) + " " + text(row(rv, 0), R.id.tvFans)));
        ChatJobsTest.setUpOnServer("room", "addRoomFocus", "type", "1", "userid", "403", "roomuserid", "93");
        // A third follow, of 93, appears only after the pause and resume reload, and the follows
        // count becomes 3.
        screen.pause().resume();
        waitUntil(() -> "3".equals(text(row(rv, 0), R.id.tvFocusOn)));
        final View head = row(rv, 0);
        assertEquals("小明", ((TextView) head.findViewById(R.id.tvUserName)).getText().toString());
        assertEquals("你好", ((TextView) head.findViewById(R.id.tvInfo)).getText().toString());
        assertEquals("权控号：403", ((TextView) head.findViewById(R.id.tvQID)).getText().toString());
        waitUntil(() -> ((ImageView) head.findViewById(R.id.imgHead)).getDrawable() instanceof BitmapDrawable);

        // Each index is a mine-tab position with the screen and Url it must start. Null entries
        // are positions the loop skips, and the loop starts at 2.
        String[] rows = {null, null, "WalletActivity null", "WebViewActivity http://app.example/mobile/user.php?act=order_list", null,
                "WebViewActivity http://app.example/mobile/uservip.php?act=myFriendReadLogs",
                "WebViewActivity http://app.example/mobile/uservip.php?act=myReadLogs",
                "WebViewActivity http://app.example/mobile/apply.php",
                "WebViewActivity http://app.example/mobile/user.php?act=collection_list", null,
                "WebViewActivity https://app.example/mobile/userinfo.php?act=show_circle&user_id=403",
                "SettingActivity null", null, "SendC2CMsgActivity null"};
        for (int i = 2; i < rows.length; i++) {
            if (rows[i] != null) {
                row(rv, i).performClick();
                Intent next = nextStarted(main);
                assertEquals(rows[i], name(next));
                if (next.hasExtra("url")) {
                    // Every row that opens a web page must get a page from the server with an h3
                    // heading.
                    assertTrue(webPage(next).contains("<h3>"));
                }
            }
        }
    }

    @Test
    public void settingsClearTheCacheAndOpenTheirPages() throws Exception {
        MainActivity main = login("13800000401");
        File junk = new File(main.getCacheDir(), "junk");
        FileOutputStream out = new FileOutputStream(junk);
        // A 3 × 1024 byte file in the cache must show as "3KB" in the settings cache row.
        out.write(new byte[3 * 1024]);
        out.close();
        RecyclerView mine = mineTab(main);
        row(mine, 11).performClick();
        SettingActivity setting = Robolectric.buildActivity(SettingActivity.class, nextStarted(main)).setup().get();
        RecyclerView rv = (RecyclerView) setting.findViewById(R.id.recyclerView);
        TextView size = (TextView) row(rv, 2).findViewById(R.id.tvDetails);
        assertEquals("3KB", size.getText().toString());
        row(rv, 2).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tvOK).performClick();
        waitForToast("缓存已清空");
        // After clearing, the size text reads "0K" and the file is gone.
        assertEquals("0K", size.getText().toString());
        assertTrue(!junk.exists());

        String[] titles = {"余额支付密码", "修改手机号", "帮助"};
        for (int i = 0; i < titles.length; i++) {
            // Settings rows 3 to 5 open web pages whose headings start with these titles, in this
            // order.
            row(rv, 3 + i).performClick();
            String page = webPage(nextStarted(setting));
            assertTrue(page, page.contains("<h3>" + titles[i]));
        }
    }

    @Test
    public void explicitlyStartedScreensShowWhatTheirCodeFills() throws Exception {
        CatoryActivity catory = open(CatoryActivity.class);
        // These screens fill their lists in code without calling the server, so the rows can be
        // checked as soon as the screen opens.
        assertEquals("热门搜索0", text(row((RecyclerView) catory.findViewById(R.id.rvLeft), 0), R.id.tvTitle));
        RecyclerView right = (RecyclerView) catory.findViewById(R.id.rvRight);
        assertEquals("热门搜索0", text(row(right, 1), R.id.tvTitle));
        assertEquals("手机卡1.32", text(row(right, 2), R.id.tvTitle1));
        row(right, 2).findViewById(R.id.imgIcom1).performClick();
        ProductDetailsActivity product = Robolectric.buildActivity(ProductDetailsActivity.class, nextStarted(catory)).setup().get();
        RecyclerView details = (RecyclerView) product.findViewById(R.id.recyclerView);
        // The product page list has eight rows: a slide view first and the details heading last,
        // at position 7.
        assertEquals(8, details.getAdapter().getItemCount());
        assertTrue(row(details, 0) instanceof KSlideView);
        assertEquals("—— 宝贝详情 ——", ((TextView) row(details, 7)).getText().toString());

        AuctionActivity auction = open(AuctionActivity.class);
        assertEquals("竞拍", text(auction.getWindow().getDecorView(), R.id.topbar_title));
        assertEquals("笔记本单宁1", text(row((RecyclerView) auction.findViewById(R.id.recyclerView), 1), R.id.tvTitle));
        CardsActivity cards = open(CardsActivity.class);
        assertEquals("我的卡包", text(cards.getWindow().getDecorView(), R.id.topbar_title));
        assertEquals("深圳市地铁乘车码", text(row((RecyclerView) cards.findViewById(R.id.recyclerView), 2), R.id.tvType));
        assertEquals("帮助中心", text(open(HelperActivity.class).getWindow().getDecorView(), R.id.topbar_title));
        assertEquals("谁看过我", text(open(VisitActivity.class).getWindow().getDecorView(), R.id.topbar_title));

        ShopsLocatedActivity shops = open(ShopsLocatedActivity.class);
        assertEquals("商家入驻", text(shops.getWindow().getDecorView(), R.id.topbar_title));
        assertEquals(R.drawable.shop_bottom, shadowOf(((ImageView) shops.findViewById(R.id.imgBottom)).getDrawable()).getCreatedFromResId());
        assertEquals("EnterpriseIdentificationActivity null", tap(shops, shops.findViewById(R.id.lGroupEnterpriseIdentification)));
        assertEquals("PersonalIdentificationActivity null", tap(shops, shops.findViewById(R.id.lGroupPersonIdentification)));
        PersonalIdentificationActivity personal = open(PersonalIdentificationActivity.class);
        View agree = personal.findViewById(R.id.imgAgree);
        agree.performClick();
        // Tapping the agree box sets its background to a solid red ColorDrawable.
        assertEquals(Color.RED, ((ColorDrawable) agree.getBackground()).getColor());
        EnterpriseIdentificationActivity enterprise = open(EnterpriseIdentificationActivity.class);
        assertEquals("企业实名认证", text(enterprise.getWindow().getDecorView(), R.id.topbar_title));

        login("13800000402");
        WebPageJobsTest.open("http://portal.example/mobile/goods.php?id=3");
        // Collecting goods id 3 as 402 makes the collection grid show exactly one item. Tapping it
        // opens that goods page.
        assertTrue(page("http://portal.example/mobile/goods.php?act=collect&id=3").contains("收藏成功"));
        CollectionActivity collection = open(CollectionActivity.class);
        final RecyclerView grid = (RecyclerView) collection.findViewById(R.id.recyclerView);
        waitUntil(() -> grid.getAdapter().getItemCount() == 1);
        assertEquals("手机支架", text(row(grid, 0), R.id.tvName));
        assertEquals("WebViewActivity http://shop.example/mobile/goods.php?id=3", tap(collection, row(grid, 0)));
    }

    @Test
    public void scanRefusesAPictureWithoutACodeAndFindsNoUnknownId() throws Exception {
        ScanActivity scan = open(ScanActivity.class);
        // A blank bitmap holds no code. The scanner shows the retry message and stays open.
        choose(scan, Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888));
        assertEquals("图片中没有识别到二维码，请重新选择", text(scan.getWindow().getDecorView(), R.id.tvMsg));
        assertTrue(!scan.isFinishing());

        scan.findViewById(R.id.tvChoosePicture).performClick();
        // A well-formed code for an id the server does not know still opens search, which then
        // toasts that the user is not found.
        choose(scan, ScanImageUtil.createQRcodeImage("77777", 400, 400));
        SearchPsersonActivity search = Robolectric.buildActivity(SearchPsersonActivity.class, nextStarted(scan)).setup().get();
        waitForToast("未找到该用户");
        assertEquals(View.INVISIBLE, search.findViewById(R.id.lGoupPerson).getVisibility());
    }

    /** A part of the stand-in server's state, which only its data file fills. */
    @SuppressWarnings("unchecked")
    static Map<Object, Object> serverState(String name) throws Exception {
        // Reads the named map field of the server's backend by reflection. Callers change the live
        // map, not a copy.
        Field field = Backend.class.getDeclaredField(name);
        field.setAccessible(true);
        return (Map<Object, Object>) field.get(server.backend());
    }

    @Test
    public void homeTilesWithoutAUrlToastInsteadOfOpening() throws Exception {
        Map<Object, Object> goods = serverState("goods"), ads = serverState("ads");
        // Copies are taken before the maps change, and the finally block puts them back.
        Map<Object, Object> keptGoods = new LinkedHashMap<>(goods), keptAds = new LinkedHashMap<>(ads);
        // The maps are changed and restored while holding the backend's own lock, so no other code
        // that also locks the backend sees them half changed.
        synchronized (server.backend()) {
            // Only goods "1" is kept and all ads are removed, so the home tiles that point at
            // other goods or at ads have nothing to open.
            goods.keySet().retainAll(Collections.singleton("1"));
            ads.clear();
        }
        try {
            MainActivity main = login("13800000401");
            final RecyclerView rv = (RecyclerView) main.findViewById(R.id.recyclerView);
            waitUntil(() -> "蓝牙耳机".equals(text(row(rv, 4), R.id.tvLeft)));
            row(rv, 5).findViewById(R.id.groupLeft).performClick();
            waitForToast("该宝贝不存在");
            row(rv, 4).findViewById(R.id.groupRight).performClick();
            waitForToast("没有该广告");
            // Both taps only toast, and neither starts a screen.
            assertEquals(null, shadowOf(main).getNextStartedActivity());
        } finally {
            synchronized (server.backend()) {
                // putAll restores the removed entries. An entry added to these maps during the
                // test would stay.
                goods.putAll(keptGoods);
                ads.putAll(keptAds);
            }
        }
    }
}
