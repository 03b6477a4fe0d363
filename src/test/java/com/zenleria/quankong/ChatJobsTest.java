/*
 * Drives the app's chat screens end to end under Robolectric against the test server: the messages
 * tab, one-to-one chat, group chat, and creating and leaving groups. The static helpers at the top
 * are the user steps (log in, befriend, pick pictures from the album, send text or a picture, read
 * a bubble's view type), and FriendJobsTest and HomeMineJobsTest reuse them. Each test first
 * prepares server state through the API or through another user's session, then taps through the
 * screens. It waits for the asynchronous loads before asserting on rows, bubble view types and
 * unread counts. Several tests switch users part way and check that the other side sees the
 * change.
 */
package com.zenleria.quankong;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenleria.quankong.model.BaseResponse;
import com.zenleria.quankong.presenters.FriendsHelper;
import com.zenleria.quankong.presenters.SendMsgHelper;
import com.zenleria.quankong.views.AddGroupMemberActivity;
import com.zenleria.quankong.views.GroupInfoAcitivty;
import com.zenleria.quankong.views.LoginActivity;
import com.zenleria.quankong.views.MainActivity;
import com.zenleria.quankong.views.SendC2CMsgActivity;
import com.zenleria.quankong.views.SendGroupMsgActivity;
import com.zenleria.quankong.views.TestGroupChatActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.net.URL;
import java.time.Duration;
import java.util.Arrays;

/** The messages tab, 1:1 chat, group chat and groups. */
public class ChatJobsTest extends AppTest {

    // ---- a user's steps, shared with FriendJobsTest ----

    /** Logs in on the server's login page with this password and opens the main screen. */
    static ActivityController<MainActivity> loginAs(String mobile, String password) throws Exception {
        // Runs the login screen through its whole lifecycle, then feeds it the server's answer for
        // this mobile and password, so the next activity it starts carries the logged-in intent.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        navigate(login, loginPageResult(mobile, password));
        // The main screen is built from the intent the login screen started, not a fresh one, so
        // it gets whatever extras login passed on. The controller is returned rather than the
        // activity so callers can pause and resume it to force a reload.
        return Robolectric.buildActivity(MainActivity.class, nextStarted(login)).setup();
    }

    /** A screen's own field, for waiting until what it loads has arrived. */
    static Object field(Object o, String name) {
        try {
            // Walks from the runtime class up through its superclasses, so a field declared on a
            // base screen is found as well, and returns the first declared field whose name
            // matches.
            for (Class<?> c = o.getClass(); ; c = c.getSuperclass()) {
                for (java.lang.reflect.Field f : c.getDeclaredFields()) {
                    if (f.getName().equals(name)) {
                        // The fields read this way are private screen state, so access must be
                        // forced before reading.
                        f.setAccessible(true);
                        return f.get(o);
                    }
                }
            }
        } catch (IllegalAccessException e) {
            throw new AssertionError(e);
        }
    }

    static int items(Activity a) {
        // Every screen passed here uses the same R.id.recyclerView id. The count comes from the
        // adapter, so it includes rows that are not laid out on screen.
        return ((RecyclerView) a.findViewById(R.id.recyclerView)).getAdapter().getItemCount();
    }

    /** A server call made as setup (not the job under test); fails unless the server answers error 0. */
    static void setUpOnServer(String script, String act, String... kv) throws Exception {
        // The raw body goes in as the assertion message, so a failed setup call shows exactly what
        // the server answered.
        String body = api(script, act, kv);
        assertEquals(body, 0, new BaseResponse(body).error);
    }

    static void befriend(int a, int b) throws Exception {
        // A friendship takes two calls in order: a request from a to b, then b confirming it with
        // type 1. Both must answer error 0, or the test fails here before any screen opens.
        setUpOnServer("newuser", "addFrends", "userid", "" + a, "frendid", "" + b);
        setUpOnServer("newuser", "comfirmFrends", "type", "1", "userid", "" + b, "frendid", "" + a);
    }

    /** Hands the album that the screen opened {@code n} small pictures it writes. */
    static void pickFromAlbum(Activity a, int n) throws Exception {
        // Reads the picker intent the screen started for a result and checks that it is a
        // GET_CONTENT request, so a screen that opened something else fails here.
        Intent album = shadowOf(a).getNextStartedActivityForResult().intent;
        assertEquals(album, shadowOf(a).getNextStartedActivity());
        assertEquals(Intent.ACTION_GET_CONTENT, album.getAction());
        Intent result = new Intent();
        for (int i = 0; i < n; i++) {
            // The nanoTime in the name keeps files from earlier calls, or from an earlier loop
            // pass, from being overwritten.
            File f = new File(a.getCacheDir(), "pic" + System.nanoTime() + ".png");
            Bitmap bm = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
            // Each picture gets its own colour so their PNG bytes differ. For example, i = 1 adds
            // 0x2000 and gives 0xff3386cc.
            bm.eraseColor(0xff3366cc + 0x2000 * i);
            FileOutputStream out = new FileOutputStream(f);
            bm.compress(Bitmap.CompressFormat.PNG, 100, out);
            out.close();
            // The first picture becomes both the single data Uri and the first ClipData item.
            // Later pictures are only appended to that clip, so for n = 3 the data holds picture
            // one while the clip holds all three. When n is 0 neither is set.
            if (i == 0) {
                result.setData(Uri.fromFile(f));
                result.setClipData(android.content.ClipData.newRawUri("", Uri.fromFile(f)));
            } else {
                result.getClipData().addItem(new android.content.ClipData.Item(Uri.fromFile(f)));
            }
        }
        // Hands the result back as RESULT_OK against the same intent the screen started, so the
        // screen's own result handler runs.
        shadowOf(a).receiveResult(album, Activity.RESULT_OK, result);
    }

    /**
     * Fills the chat's input box and taps send. An empty string is passed as is, which lets a test
     * check that nothing is sent.
     */
    static void sendText(Activity chat, String text) {
        ((EditText) chat.findViewById(R.id.editText)).setText(text);
        chat.findViewById(R.id.imgSend).performClick();
    }

    static void sendPicture(Activity chat) throws Exception {
        // The top bar's right button opens a dialog. Its choose entry starts the album picker,
        // which pickFromAlbum then answers with one picture.
        chat.findViewById(R.id.topbar_right_tv).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tvChoose).performClick();
        pickFromAlbum(chat, 1);
    }

    static int bubbleType(Activity chat, int position) {
        // Reads the adapter's view type at that position. The tests compare these numbers with
        // what each side of a chat should show for its own and for received text and pictures.
        return ((RecyclerView) chat.findViewById(R.id.recyclerView)).getAdapter().getItemViewType(position);
    }

    // ---- the jobs ----

    @Test
    public void messagesTabShowsEachConversationAndOpeningItClearsTheCount() throws Exception {
        // User 402 logs in so the helper's messages are sent as that user. Recipient 403 then
        // reads them from its own session.
        login("13800000402");
        SendMsgHelper send = new SendMsgHelper();
        // The message body is the JSON string that the helper takes as given, and its target is
        // user 403. Two messages are sent, and the list row later shows the second one's preview
        // label.
        send.sendTextMessage("{\"error\":3,\"data\":\"402\",\"msg\":\"在吗\"}", "403", null);
        send.sendTextMessage("{\"error\":33,\"data\":\"402\",\"msg\":\"http://api.example/up/x.png\"}", "403", null);

        ActivityController<MainActivity> main = loginAs("13800000403", "123456");
        main.get().findViewById(R.id.tab_msg_layout).performClick();
        View conversation = waitForRow(main.get(), R.id.tvName, "Ann");
        assertEquals("图片", ((TextView) conversation.findViewById(R.id.tvInfo)).getText().toString());
        TextView unread = (TextView) conversation.findViewById(R.id.tvUnReadCount);
        assertEquals(View.VISIBLE, unread.getVisibility());
        // The unread badge is compared with at least two rather than an exact value, so any other
        // messages already waiting for 403 do not break the test.
        assertTrue(Integer.parseInt(unread.getText().toString()) >= 2);
        final ImageView head = (ImageView) conversation.findViewById(R.id.imgHead);
        waitUntil(() -> head.getDrawable() instanceof android.graphics.drawable.BitmapDrawable);

        conversation.performClick();
        // Tapping the conversation must start the one-to-one chat screen, which is built from that
        // exact intent.
        SendC2CMsgActivity chat = open(SendC2CMsgActivity.class, nextStarted(main.get()));
        waitUntil(() -> items(chat) >= 2);
        // The newest bubble, at the last position, is the received picture, and it must have view
        // type 5.
        assertEquals(5, bubbleType(chat, items(chat) - 1));
        chat.finish();
        // Pausing and resuming the main screen makes it fetch the list again. The badge is
        // expected to be gone only after that round trip, because the chat was opened.
        main.pause().resume();
        waitUntil(() -> {
            View r = row(main.get(), R.id.tvName, "Ann");
            return r != null && r.findViewById(R.id.tvUnReadCount).getVisibility() != View.VISIBLE;
        });
    }

    @Test
    public void oneToOneChatSendsTextEmojiAndPicturesAndDeletes() throws Exception {
        MainActivity main = login("13800000401");
        main.findViewById(R.id.tab_mine_layout).performClick();
        waitForRow(main, R.id.tvTitle, "权控客服").performClick();
        final SendC2CMsgActivity chat = open(SendC2CMsgActivity.class, nextStarted(main));
        assertEquals("权控客服", ((TextView) chat.findViewById(R.id.topbar_title)).getText().toString());
        // The screen loads the user's own info on its own. Sending before it arrives could
        // attribute bubbles wrongly, so the test waits for that field first.
        waitUntil(() -> field(chat, "selfUserinfo") != null);
        int before = items(chat);
        chat.findViewById(R.id.imgExpression).performClick();
        // Tapping the expression button twice opens and then closes the emoji keyboard. After the
        // idle time the keyboard view must be detached, because its parent becomes null.
        chat.findViewById(R.id.imgExpression).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertEquals(null, ((View) field(chat, "keyboard")).getParent());

        // The empty send goes first. The next wait expects exactly one new row, so a bubble from
        // the empty text would break that count.
        sendText(chat, "");
        sendText(chat, "你好&01-2&");
        waitUntil(() -> items(chat) == before + 1);
        TextView bubble = (TextView) row(chat, R.id.tvText, "你好&01-2&").findViewById(R.id.tvText);
        // The token between ampersands must become one ImageSpan inside the bubble, while the raw
        // text is still matched when rows are looked up.
        assertEquals(1, ((Spanned) bubble.getText()).getSpans(0, bubble.length(), ImageSpan.class).length);
        assertEquals(1, bubbleType(chat, before));

        sendPicture(chat);
        waitUntil(() -> items(chat) == before + 2);
        // Own text is type 1 and own picture is type 6. The receiving side later shows the same
        // message as type 5.
        assertEquals(6, bubbleType(chat, before + 1));
        shown(chat).getLayoutManager().findViewByPosition(before + 1).findViewById(R.id.imgContent).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tvLook).performClick();
        final ImageView large = (ImageView) ShadowDialog.getLatestDialog().findViewById(R.id.img);
        waitUntil(() -> large.getDrawable() != null);
        // Reads the picture's Url from the screen's private list of row maps. The row is before +
        // 1, and the key is imgContent.
        String url = (String) ((java.util.List<java.util.Map<String, Object>>) field(chat, "list")).get(before + 1).get("imgContent");
        // Downloads that Url and decodes it, so a picture that never reached the server makes
        // decodeStream return null and fails here.
        assertNotNull(url, android.graphics.BitmapFactory.decodeStream(new URL(url).openStream()));

        bubble.performClick();
        // Tapping a bubble asks for confirmation, and OK removes it. Only the text row goes, so
        // the count drops back to before + 1.
        ShadowDialog.getLatestDialog().findViewById(R.id.tvOK).performClick();
        waitUntil(() -> items(chat) == before + 1 && row(chat, R.id.tvText, "你好&01-2&") == null);

        // The service account's session must still receive the text sent from 401, and it must be
        // able to answer with its own bubble of type 1.
        MainActivity service = loginAs("13900000093", "kefu9393").get();
        service.findViewById(R.id.tab_msg_layout).performClick();
        waitForRow(service, R.id.tvName, "世界").performClick();
        final SendC2CMsgActivity other = open(SendC2CMsgActivity.class, nextStarted(service));
        waitUntil(() -> row(other, R.id.tvText, "你好&01-2&") != null && field(other, "selfUserinfo") != null);
        assertEquals(5, bubbleType(other, items(other) - 1));
        final int received = items(other);
        sendText(other, "收到");
        waitUntil(() -> items(other) == received + 1);
        assertEquals(1, bubbleType(other, received));
    }

    @Test
    public void groupChatShowsHistoryAndReachesTheMembers() throws Exception {
        login("13800000401");
        // A one-slot array lets the creation callback, which is a lambda, hand back the new group
        // id. The test waits until it is set.
        final String[] group = new String[1];
        new FriendsHelper().createPrivateGroup(Arrays.asList("402"), "读书会", id -> group[0] = id);
        waitUntil(() -> group[0] != null);
        login("13800000402");
        // The group message is sent as 402 with the group id inside the JSON body and as the
        // target. The owner's chat then shows it first in its history.
        new SendMsgHelper().sendGroupTextMessage("{\"error\":7,\"data\":\"402,a," + group[0] + "\",\"msg\":\"大家好\"}", group[0]);

        login("13800000401");
        final GroupInfoAcitivty info = open(GroupInfoAcitivty.class,
                new Intent(RuntimeEnvironment.getApplication(), GroupInfoAcitivty.class).putExtra("groupid", group[0]));
        waitUntil(() -> field(info, "groupInfo") != null);
        info.findViewById(R.id.tvSendMsg).performClick();
        final SendGroupMsgActivity chat = open(SendGroupMsgActivity.class, nextStarted(info));
        assertEquals("读书会", ((TextView) chat.findViewById(R.id.topbar_title)).getText().toString());
        waitUntil(() -> row(chat, R.id.tvText, "大家好") != null);
        sendText(chat, "今晚八点&02-1&");
        sendPicture(chat);
        waitUntil(() -> items(chat) == 3);
        // From the owner's side the rows are received text, own text and own picture, giving types
        // 0, 1 and 6.
        assertEquals(Arrays.asList(0, 1, 6), Arrays.asList(bubbleType(chat, 0), bubbleType(chat, 1), bubbleType(chat, 2)));

        MainActivity member = login("13800000402");
        member.findViewById(R.id.tab_msg_layout).performClick();
        View conversation = waitForRow(member, R.id.tvName, "读书会");
        assertEquals("图片", ((TextView) conversation.findViewById(R.id.tvInfo)).getText().toString());
        conversation.performClick();
        final SendGroupMsgActivity received = open(SendGroupMsgActivity.class, nextStarted(member));
        waitUntil(() -> items(received) == 3);
        assertNotNull(row(received, R.id.tvText, "今晚八点&02-1&"));
        // The member sees the same three messages the other way round: own text 1, received text 0
        // and received picture 5.
        assertEquals(Arrays.asList(1, 0, 5), Arrays.asList(bubbleType(received, 0), bubbleType(received, 1), bubbleType(received, 2)));
    }

    static View addMenuItem(MainActivity main, int item) {
        main.findViewById(R.id.tab_contacts_layout).performClick();
        main.findViewById(R.id.imgRight1).performClick();
        // The contacts tab's right button shows a popup menu. The item is looked up in the latest
        // popup window's content view, so the caller can tap it.
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(item);
    }

    @Test
    public void ownerCreatesEditsAndGrowsAGroupAndAMemberQuitsIt() throws Exception {
        befriend(401, 402);
        befriend(401, 403);
        ActivityController<MainActivity> main = loginAs("13800000401", "123456");
        // Menu item 1 starts the group member picker. Choosing one friend and confirming creates a
        // group, which finishes the picker.
        addMenuItem(main.get(), R.id.tvItem1).performClick();
        final AddGroupMemberActivity pick = open(AddGroupMemberActivity.class, nextStarted(main.get()));
        waitForRow(pick, R.id.tvTitle, "Ann").performClick();
        // Confirming before the picked user's info has loaded would create the group without it,
        // so the test waits for the userinfo field.
        waitUntil(() -> field(pick, "userinfo") != null);
        pick.findViewById(R.id.topbar_right_tv).performClick();
        waitUntil(pick::isFinishing);

        // The resume reloads the contacts list, where the new group shows up under its default
        // name.
        main.pause().resume();
        waitForRow(main.get(), R.id.tvTitle, "世界的聊天群").performClick();
        ActivityController<GroupInfoAcitivty> info = Robolectric.buildActivity(GroupInfoAcitivty.class, nextStarted(main.get())).setup();
        final GroupInfoAcitivty g = info.get();
        waitUntil(() -> field(g, "groupInfo") != null && items(g) == 2);
        // Two members, the owner and the one picked, must be shown before the group is edited.
        assertEquals("群成员 2 人", ((TextView) g.findViewById(R.id.tvMemberCount)).getText().toString());
        ((EditText) g.findViewById(R.id.etGroupName)).setText("周末群");
        ((EditText) g.findViewById(R.id.etGroupNotification)).setText("周六见");

        g.findViewById(R.id.tvAddGroupMember).performClick();
        final AddGroupMemberActivity invite = open(AddGroupMemberActivity.class, nextStarted(g));
        waitForRow(invite, R.id.tvTitle, "小明").performClick();
        waitUntil(() -> field(invite, "userinfo") != null);
        invite.findViewById(R.id.topbar_right_tv).performClick();
        waitUntil(invite::isFinishing);
        info.pause().resume();
        waitUntil(() -> items(g) == 3);
        // The top bar's right button saves the new name and notice typed above and closes the
        // screen. The member then checks both.
        g.findViewById(R.id.topbar_right_tv).performClick();
        waitUntil(g::isFinishing);

        main = loginAs("13800000402", "123456");
        main.get().findViewById(R.id.tab_contacts_layout).performClick();
        waitForRow(main.get(), R.id.tvTitle, "周末群").performClick();
        final GroupInfoAcitivty seen = open(GroupInfoAcitivty.class, nextStarted(main.get()));
        waitUntil(() -> "周六见".equals(((EditText) seen.findViewById(R.id.etGroupNotification)).getText().toString()));
        // The member sees the notice but cannot edit the group name.
        assertFalse(seen.findViewById(R.id.etGroupName).isEnabled());
        seen.findViewById(R.id.tvQuitGroup).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tvOK).performClick();
        waitUntil(seen::isFinishing);
        final MainActivity m = main.pause().resume().get();
        // After quitting, the renamed group leaves the member's contacts while a friend row stays.
        // This shows the list was reloaded and is not simply empty.
        waitUntil(() -> row(m, R.id.tvTitle, "周末群") == null && row(m, R.id.tvTitle, "世界") != null);
    }

    @Test
    public void aChatOpenedWithNoFriendClosesQuietly() throws Exception {
        login("13800000401");
        // The chat screen is started with no user extra, and it must finish at once rather than
        // show an empty conversation.
        SendC2CMsgActivity chat = open(SendC2CMsgActivity.class);
        assertTrue(chat.isFinishing());
        letRepliesLand();
    }

    @Test
    public void groupChatTestScreenLogsARoomNumberThatIsNone() throws Exception {
        login("13800000401");
        TestGroupChatActivity test = open(TestGroupChatActivity.class);
        // Joining with an empty room number and then creating with a non-digit number each log the
        // action line and a refusal line. The whole log text is compared at once, so both must
        // appear, in order.
        test.findViewById(R.id.tvJoinRoom).performClick();
        ((EditText) test.findViewById(R.id.etRoomNum)).setText("八");
        test.findViewById(R.id.tvCreateRoom).performClick();
        assertEquals("加入房间\n房间号须为数字：\n创建房间\n房间号须为数字：八\n", text(test.getWindow().getDecorView(), R.id.tvNewMsg));
    }
}
