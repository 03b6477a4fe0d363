/*
 * Covers the friend features end to end: searching users by id, sending and answering friend
 * requests, the contacts list and a friend's profile, fans and follows, and posting to and reading
 * the friend circle. Server state is prepared with the shared helpers from ChatJobsTest, and
 * screens are then reached by tapping from the main screen or by building them from the intents
 * they start. Several tests log in as a second user to check that the first user's action reached
 * them.
 */
package com.zenleria.quankong;

import static com.zenleria.quankong.ChatJobsTest.addMenuItem;
import static com.zenleria.quankong.ChatJobsTest.befriend;
import static com.zenleria.quankong.ChatJobsTest.loginAs;
import static com.zenleria.quankong.ChatJobsTest.pickFromAlbum;
import static com.zenleria.quankong.ChatJobsTest.setUpOnServer;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.zenleria.quankong.model.UserInfo;
import com.zenleria.quankong.views.AddDynamicActivity;
import com.zenleria.quankong.views.FansActivity;
import com.zenleria.quankong.views.FriendsDynamicActivity;
import com.zenleria.quankong.views.MainActivity;
import com.zenleria.quankong.views.NewFriendsActivity;
import com.zenleria.quankong.views.SearchPsersonActivity;
import com.zenleria.quankong.views.SendC2CMsgActivity;
import com.zenleria.quankong.views.UserInfoActivity;
import com.zenleria.quankong.webview.WebViewActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** Friends, adding friends, friend requests, fans and follows, the friend circle. */
public class FriendJobsTest extends AppTest {

    static void waitForImage(final View row, final int id) {
        // The image loads asynchronously, so the wait ends as soon as the view has any drawable.
        waitUntil(() -> ((ImageView) row.findViewById(id)).getDrawable() != null);
    }

    /**
     * Types the keyword and taps search, then returns the same screen so calls can be chained.
     */
    static SearchPsersonActivity search(SearchPsersonActivity s, String keyword) {
        ((EditText) s.findViewById(R.id.etValue)).setText(keyword);
        s.findViewById(R.id.tvSearch).performClick();
        return s;
    }

    @Test
    public void searchByIdAndSendAFriendRequest() throws Exception {
        MainActivity main = login("13800000401");
        // Menu item 0 of the contacts popup opens user search.
        addMenuItem(main, R.id.tvItem0).performClick();
        SearchPsersonActivity s = open(SearchPsersonActivity.class, nextStarted(main));
        final View card = s.findViewById(R.id.lGoupPerson);

        search(s, "99999");
        waitForToast("未找到该用户");
        // An unknown id leaves the result card INVISIBLE rather than GONE.
        assertEquals(View.INVISIBLE, card.getVisibility());

        search(s, "403");
        waitUntil(() -> card.getVisibility() == View.VISIBLE);
        assertEquals("小明", text(card, R.id.tvName));
        // The details line joins location, age and gender for user 403 as the server holds them.
        assertEquals("中国-深圳 25岁 男", text(card, R.id.tvDetails));
        s.findViewById(R.id.tvAddFriend).performClick();
        waitForToast("好友申请已发送");
        // After a request is sent, the add button stops being clickable, which blocks a second
        // request from this screen.
        assertFalse(s.findViewById(R.id.tvAddFriend).isClickable());

        MainActivity other = login("13800000403");
        other.findViewById(R.id.tab_contacts_layout).performClick();
        View requests = waitForRow(other, R.id.tvTitle, "新的朋友");
        // The requests row's badge on 403's contacts tab must count exactly this one pending
        // request.
        waitUntil(() -> "1".equals(text(requests, R.id.tvMsgCount)));
    }

    @Test
    public void searchingOneselfOrAskingTwiceIsRefused() throws Exception {
        login("13800000403");
        SearchPsersonActivity s = open(SearchPsersonActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), SearchPsersonActivity.class));
        final View card = s.findViewById(R.id.lGoupPerson);
        search(s, "403");
        waitUntil(() -> card.getVisibility() == View.VISIBLE);
        // A search for one's own id shows the card, but its add button is not clickable.
        assertFalse(s.findViewById(R.id.tvAddFriend).isClickable());

        // A request already pending from 403 to 93 makes the server refuse a second one. The
        // button therefore stays clickable, unlike after a successful send.
        setUpOnServer("newuser", "addFrends", "userid", "403", "frendid", "93");
        search(s, "93");
        waitUntil(() -> "权控客服".equals(text(card, R.id.tvName)));
        s.findViewById(R.id.tvAddFriend).performClick();
        waitForToast("已发送过好友申请，请等待对方验证");
        assertTrue(s.findViewById(R.id.tvAddFriend).isClickable());
    }

    @Test
    public void acceptOrRefuseFriendRequests() throws Exception {
        setUpOnServer("newuser", "addFrends", "userid", "402", "frendid", "401");
        // Two requests to 401 are made as setup, so the badge must read 2 before either is
        // answered.
        setUpOnServer("newuser", "addFrends", "userid", "93", "frendid", "401");
        ActivityController<MainActivity> main = loginAs("13800000401", "123456");
        main.get().findViewById(R.id.tab_contacts_layout).performClick();
        final View requests = waitForRow(main.get(), R.id.tvTitle, "新的朋友");
        waitUntil(() -> "2".equals(text(requests, R.id.tvMsgCount)));
        requests.performClick();
        final NewFriendsActivity answer = open(NewFriendsActivity.class, nextStarted(main.get()));

        row(answer, R.id.tvTitle, "Ann").findViewById(R.id.tvAgree).performClick();
        // The row is looked up again inside the wait because the list may rebind its rows after
        // answering, so a view taken earlier could be stale.
        waitUntil(() -> "已同意".equals(text(row(answer, R.id.tvTitle, "Ann"), R.id.tvAgree)));
        row(answer, R.id.tvTitle, "权控客服").findViewById(R.id.tvRefused).performClick();
        waitUntil(() -> "已拒绝".equals(text(row(answer, R.id.tvTitle, "权控客服"), R.id.tvRefused)));
        assertEquals(View.GONE, row(answer, R.id.tvTitle, "权控客服").findViewById(R.id.tvAgree).getVisibility());
        // Once a request is answered, both the agree and refuse buttons lose their click
        // listeners, so neither can be tapped again.
        assertFalse(row(answer, R.id.tvTitle, "Ann").findViewById(R.id.tvAgree).hasOnClickListeners());
        assertFalse(row(answer, R.id.tvTitle, "权控客服").findViewById(R.id.tvRefused).hasOnClickListeners());

        answer.finish();
        final MainActivity m = main.pause().resume().get();
        // The badge's parent stops being visible once nothing is pending. The accepted friend must
        // appear in contacts and the refused one must not.
        waitUntil(() -> row(m, R.id.tvTitle, "Ann") != null
                && ((View) row(m, R.id.tvTitle, "新的朋友").findViewById(R.id.tvMsgCount).getParent()).getVisibility() != View.VISIBLE);
        assertNull(row(m, R.id.tvTitle, "权控客服"));

        MainActivity friend = login("13800000402");
        friend.findViewById(R.id.tab_contacts_layout).performClick();
        waitForRow(friend, R.id.tvTitle, "世界").performClick();
        UserInfoActivity world = open(UserInfoActivity.class, nextStarted(friend));
        // The friendship is two-way: 402 now sees 401 as a friend and can open that profile.
        assertTrue(row(world, R.id.tvDetails, "中国-北京") != null);
    }

    @Test
    public void friendsByLetterProfileWithAlbumAndDelete() throws Exception {
        befriend(402, 403);
        befriend(402, 93);
        // The same encoded picture is posted once alone and once three times joined by @, so 403's
        // album holds four pictures in all and its fourth thumbnail can load.
        String png = "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mNk+M9QDwADhgGAWjR9awAAAABJRU5ErkJggg==";
        setUpOnServer("friendCircle", "addFriendMessage", "userid", "403", "content", "hi", "imgtype", "png", "images", png);
        setUpOnServer("friendCircle", "addFriendMessage", "userid", "403", "content", "hi", "imgtype", "png", "images", png + "@" + png + "@" + png);
        ActivityController<MainActivity> main = loginAs("13800000402", "123456");
        main.get().findViewById(R.id.tab_contacts_layout).performClick();
        View friend = waitForRow(main.get(), R.id.tvTitle, "小明");
        // Friends are grouped under letter index rows, so headers for the friends' initials appear
        // among the rows.
        assertTrue(row(main.get(), R.id.tvTitle, "X") != null && row(main.get(), R.id.tvTitle, "Q") != null);
        friend.performClick();
        final UserInfoActivity profile = open(UserInfoActivity.class, nextStarted(main.get()));
        waitUntil(() -> row(profile, R.id.tvDetails, "13800000403") != null);
        waitForImage(row(profile, R.id.tvTitle, "个人相册"), R.id.imgIcon4);
        row(profile, R.id.tvTitle, "个人相册").performClick();
        // The album row starts a web page for this user's circle, and the Url is checked exactly.
        assertEquals("https://api.example/mobile/userinfo.php?act=show_circle&user_id=403", nextStarted(profile).getStringExtra("url"));
        row(profile, R.id.tvSend, "发送").performClick();
        SendC2CMsgActivity chat = open(SendC2CMsgActivity.class, nextStarted(profile));
        assertEquals("小明", text(chat.getWindow().getDecorView(), R.id.topbar_title));

        row(profile, R.id.tvSend, "删除").performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tvOK).performClick();
        waitForToast("已删除好友");
        // Deleting a friend closes the profile. The resumed contacts list must drop that friend
        // but keep the other.
        assertTrue(profile.isFinishing());
        final MainActivity m = main.pause().resume().get();
        waitUntil(() -> row(m, R.id.tvTitle, "小明") == null && row(m, R.id.tvTitle, "权控客服") != null);
    }

    @Test
    public void fansAndFollowsListTheRightUsersAndOpenTheChat() throws Exception {
        // Follows set up as 402 to 401, 403 to 401 and 401 to 403, so 401 has two fans and follows
        // one user.
        setUpOnServer("room", "addRoomFocus", "userid", "402", "roomuserid", "401");
        setUpOnServer("room", "addRoomFocus", "userid", "403", "roomuserid", "401");
        setUpOnServer("room", "addRoomFocus", "userid", "401", "roomuserid", "403");
        MainActivity main = login("13800000401");
        main.findViewById(R.id.tab_mine_layout).performClick();
        // The mine tab's first child is the header. The fans and follows counts sit inside
        // clickable parents, which is why their parents are tapped.
        View header = shown(main).getChildAt(0);

        ((View) header.findViewById(R.id.tvFans).getParent()).performClick();
        final FansActivity fans = open(FansActivity.class, nextStarted(main));
        assertEquals("我的粉丝", text(fans.getWindow().getDecorView(), R.id.topbar_title));
        waitUntil(() -> ChatJobsTest.items(fans) == 2 && row(fans, R.id.tvTitle, "Ann") != null && row(fans, R.id.tvTitle, "小明") != null);

        ((View) header.findViewById(R.id.tvFocusOn).getParent()).performClick();
        final FansActivity follows = open(FansActivity.class, nextStarted(main));
        waitUntil(() -> ChatJobsTest.items(follows) == 1);
        View followed = waitForRow(follows, R.id.tvTitle, "小明");
        waitForImage(followed, R.id.imgIcom);
        followed.performClick();
        SendC2CMsgActivity chat = open(SendC2CMsgActivity.class, nextStarted(follows));
        assertEquals("小明", text(chat.getWindow().getDecorView(), R.id.topbar_title));
        // The follows row passes the followed user as the userInfo extra, so the chat opened from
        // it is with 403.
        assertEquals("403", ((UserInfo) chat.getIntent().getParcelableExtra("userInfo")).getUserid());
    }

    @Test
    public void postADynamicWithPicturesFromTheCirclePage() throws Exception {
        MainActivity main = login("13800000403");
        main.findViewById(R.id.tab_discover_layout).performClick();
        waitForRow(main, R.id.tvTitle, "动态圈").performClick();
        WebViewActivity circle = open(WebViewActivity.class, nextStarted(main));
        // Loading the add-dynamic page in the circle's web view makes the screen start the post
        // screen for a result.
        navigate(circle, "http://portal.example/add_dynamic");
        Intent add = shadowOf(circle).getNextStartedActivityForResult().intent;
        AddDynamicActivity post = open(AddDynamicActivity.class, add);

        shown(post).getChildAt(0).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tvChoose).performClick();
        // The first tile opens the picture dialog. The album then hands back nine pictures, and
        // the grid must then hold exactly nine items.
        pickFromAlbum(post, 9);
        assertEquals(9, ChatJobsTest.items(post));
        ((EditText) post.findViewById(R.id.etContent)).setText("周末爬山");
        post.findViewById(R.id.tvPublished).performClick();
        waitForToast("发布成功");
        assertTrue(post.isFinishing());
        // Even a cancelled result makes the circle page reload its web view exactly once.
        shadowOf(circle).receiveResult(add, Activity.RESULT_CANCELED, null);
        assertEquals(1, shadowOf((android.webkit.WebView) circle.findViewById(R.id.webView)).getReloadInvocations());

        FriendsDynamicActivity feed = Robolectric.buildActivity(FriendsDynamicActivity.class).setup().get();
        View dynamic = waitForRow(feed, R.id.tvInfo, "周末爬山");
        waitForImage(dynamic, R.id.imgIcon1);
        // Both the first and the ninth thumbnail of the new post load in the friends' feed.
        waitForImage(dynamic, R.id.imgIcon9);

        UserInfo poster = new UserInfo();
        poster.userid = "403";
        UserInfoActivity profile = open(UserInfoActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), UserInfoActivity.class).putExtra("userinfo", poster));
        // The profile is opened with only a user id set, and its album row must still show the
        // posted pictures.
        waitForImage(waitForRow(profile, R.id.tvTitle, "个人相册"), R.id.imgIcon2);
    }

    @Test
    public void anEmptyDynamicIsNotSent() throws Exception {
        login("13800000402");
        final AddDynamicActivity post = Robolectric.buildActivity(AddDynamicActivity.class).setup().get();
        post.findViewById(R.id.tvPublished).performClick();
        waitForToast("不能发表空的动态");
        // After the refusal toast, the publish button is enabled again.
        waitUntil(() -> post.findViewById(R.id.tvPublished).isEnabled());
        String feed = api("friendCircle", "lookFriendCircle", "type", "1", "userid", "402");
        // The server's feed for 402 stays empty, which proves nothing was posted.
        assertEquals("[]", new com.zenleria.quankong.model.BaseResponse(feed).data);
    }

    @Test
    public void aDynamicThatCannotBeSentCanBeTriedAgain() throws Exception {
        login("13800000402");
        final AddDynamicActivity post = Robolectric.buildActivity(AddDynamicActivity.class).setup().get();
        ((EditText) post.findViewById(R.id.etContent)).setText("今天天气好");
        // With cleartext traffic closed no request gets an answer, and the publish button must
        // still become enabled again so the post can be retried.
        withCleartextClosed(() -> { // offline: nothing answers
            post.findViewById(R.id.tvPublished).performClick();
            waitUntil(() -> post.findViewById(R.id.tvPublished).isEnabled());
        });
    }
}
