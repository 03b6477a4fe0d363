/*
 * Drives the app's voice-room screens end to end under Robolectric. Helpers register users and
 * open rooms through HTTP calls to the server, then log in, open each screen from the intent the
 * previous one started, and read seats, chat and list text off the view tree. Each test builds its
 * own users and rooms first, then steps through the screens in the order a user would, waiting on
 * toasts or view state between steps because replies arrive asynchronously. The static screens map
 * ties each opened activity to its controller so resume can replay a pause and resume on it later.
 */
package com.zenleria.quankong;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.tencent.ilivesdk.core.ILiveRoomManager;
import com.zenleria.quankong.test.PlayRoomActivity;
import com.zenleria.quankong.views.CreateRoomActivity;
import com.zenleria.quankong.views.ReportActivity;
import com.zenleria.quankong.views.RoomBlacklistActivity;
import com.zenleria.quankong.views.RoomSettingActivity;
import com.zenleria.quankong.views.SelectRoomBackgroundActivity;
import com.zenleria.quankong.views.SetRoomPwdActivity;
import com.zenleria.quankong.views.RoomsActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;
import java.util.Scanner;

/** Voice rooms as a user runs them: Home → 权控房间, against the stand-in server, IM and live stand-ins. */
@Config(qualifiers = "w411dp-h891dp")
public class RoomJobsTest extends AppTest {

    // ---- a user's steps ----

    /** A user registered on the server (password 123456); returns its id. */
    static String newUser(String mobile, String nickname) throws Exception {
        // Registration needs the code the server sent to this mobile, so the code is requested
        // first and then read back from the backend for the regist call.
        api("newuser", "SendmobileCode", "mobile", mobile);
        // The \A delimiter makes the Scanner return the whole reply body as one token; the
        // nickname is URL-encoded because it may be Chinese text.
        String reply = new Scanner(new URL("http://api.example/index.php/passport/regist?mobile=" + mobile
                + "&password=123456&nickname=" + URLEncoder.encode(nickname, "UTF-8") + "&code="
                + server.backend().sentCode(mobile)).openStream(), "UTF-8").useDelimiter("\\A").next();
        // Keeps only the digits of the quoted userid field; if the reply has no such field the
        // regex does not match and the whole reply comes back unchanged.
        return reply.replaceAll(".*\"userid\":\"(\\d+)\".*", "$1");
    }

    /** The room that {@code owner} opened on the server; returns its id. */
    static String room(String owner, String name) throws Exception {
        // Here roomid is matched as an unquoted number, unlike userid in newUser; with no match
        // the whole reply is returned.
        return api("room", "addRoom", "userid", owner, "roomname", name, "city", "深圳")
                .replaceAll(".*\"roomid\":(\\d+).*", "$1");
    }

    /**
     * Holds the controller of each screen opened through next, keyed by its activity, so resume
     * can drive that screen's lifecycle later.
     */
    static final Map<Activity, ActivityController<?>> screens = new HashMap<>();

    /** Opens the screen that {@code from} starts. */
    static <T extends Activity> T next(Activity from, Class<T> type) {
        // Builds the target from the intent that from last started, and setup takes it through
        // create, start and resume so it is usable when returned.
        ActivityController<T> c = Robolectric.buildActivity(type, nextStarted(from)).setup();
        screens.put(c.get(), c);
        return c.get();
    }

    /** The user comes back to a screen. */
    static void resume(Activity a) {
        // Only screens opened through next are in the map; any other activity gives null here and
        // the call throws NullPointerException.
        screens.get(a).pause().resume();
    }

    /** Logs in and opens Home → 权控房间. */
    static RoomsActivity rooms(String mobile) throws Exception {
        Activity main = login(mobile);
        // image2 on the home screen is the tile that starts the rooms list.
        main.findViewById(R.id.image2).performClick();
        return next(main, RoomsActivity.class);
    }

    static void search(RoomsActivity rooms, String key) {
        // The search icon opens a dialog; the key is typed into it and confirmed, and callers then
        // wait for the list to change.
        rooms.findViewById(R.id.topbar_right_img).performClick();
        ((EditText) dialog().findViewById(R.id.etSearchKey)).setText(key);
        dialog().findViewById(R.id.tvOK).performClick();
    }

    /** Finds the room by its name (search), taps its tile and opens the room screen that follows. */
    static PlayRoomActivity enter(RoomsActivity rooms, String name) {
        search(rooms, name);
        // Searching first puts the room's tile on the first page of the list before it is tapped.
        tap(rooms.findViewById(R.id.recyclerView), name);
        return open(rooms);
    }

    static PlayRoomActivity open(Activity from) {
        // The toast record is cleared first so the wait below matches this entry's join toast, not
        // one left by an earlier entry.
        ShadowToast.reset();
        final PlayRoomActivity room = next(from, PlayRoomActivity.class);
        waitForToast("进入房间成功");
        // Empty seats still show a label, so a non-empty name on seat 1 means the seats have been
        // filled from the room's data.
        waitUntil(() -> seatName(room, 1).length() > 0);
        return room;
    }

    /** All text shown under v. */
    static String texts(View v) {
        // A TextView contributes its text and a newline; its visibility is not checked.
        if (v instanceof TextView) {
            return ((TextView) v).getText() + "\n";
        }
        StringBuilder s = new StringBuilder();
        // Hidden groups are skipped with everything under them; visible ones are walked depth
        // first in child order.
        if (v instanceof ViewGroup && v.getVisibility() == View.VISIBLE) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                s.append(texts(((ViewGroup) v).getChildAt(i)));
            }
        }
        return s.toString();
    }

    static View seat(Activity room, int i) {
        // Seats sit in rows of four: seat i is child i % 4 of row i / 4, so seat 5 is row 1,
        // column 1, and seat 0 opens the first row.
        return ((ViewGroup) ((ViewGroup) room.findViewById(R.id.lGroupSeats)).getChildAt(i / 4)).getChildAt(i % 4);
    }

    static String seatName(Activity room, int i) {
        return text(seat(room, i), R.id.tvName);
    }

    static String chat(Activity room) {
        return texts(room.findViewById(R.id.msgView));
    }

    static void touch(View v, int action, int y) {
        // x is fixed at 50 and both event times are now; the event goes straight to the view
        // rather than through the window.
        v.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), action, 50, y, 0));
    }

    /** A finger drawn slowly from y0 to y1 and lifted. */
    static void drag(View v, int y0, int y1) {
        // Ten moves 50 ms apart and a 500 ms hold before lifting make a slow drag; from 400 to 100
        // the moves land on 370, 340 and so on down to 100.
        touch(v, MotionEvent.ACTION_DOWN, y0);
        for (int i = 1; i <= 10; i++) {
            SystemClock.sleep(50);
            touch(v, MotionEvent.ACTION_MOVE, y0 + (y1 - y0) * i / 10);
        }
        SystemClock.sleep(500);
        touch(v, MotionEvent.ACTION_UP, y1);
        waitUntil(() -> true);
    }

    /** Scrolls the list down to its end, where the next page is asked for. */
    static void toBottom(RecyclerView list) {
        // Six drags of 300 pixels each toward the top of the list.
        for (int i = 0; i < 6; i++) {
            drag(list, 400, 100);
        }
    }

    static boolean micOn() throws Exception {
        // Reads the private mic flag of the live room manager by reflection, so the tests can see
        // whether the talk button opened the microphone.
        Field mic = ILiveRoomManager.class.getDeclaredField("mic");
        mic.setAccessible(true);
        return mic.getBoolean(ILiveRoomManager.getInstance());
    }

    // ---- the jobs ----

    @Test
    public void roomListPagesSearchAndPassword() throws Exception {
        // Eleven owners open one room each, one more than the first page of ten shows; the padding
        // gives 13900000101 for i = 1 and 13900000111 for i = 11.
        for (int i = 1; i <= 11; i++) {
            room(newUser("139000001" + (i < 10 ? "0" : "") + i, "房主" + i), "房间" + i);
        }
        String owner = newUser("13900000200", "园丁");
        // A twelfth room, behind a password, is the target of the search and password steps below.
        api("room", "setRoomPassword", "userid", owner, "roomid", room(owner, "秘密花园"), "password", "rose");
        RoomsActivity rooms = rooms("13800000401");
        final RecyclerView list = (RecyclerView) rooms.findViewById(R.id.recyclerView);
        waitUntil(() -> list.getAdapter().getItemCount() == 10);
        toBottom(list);
        waitUntil(() -> list.getAdapter().getItemCount() > 10);
        // The list is back at its top before the pull-down drag, which then reloads only the first
        // page of ten.
        list.scrollToPosition(0);
        waitUntil(() -> !list.canScrollVertically(-1));
        drag(rooms.findViewById(R.id.pullRefreshLayout), 100, 600);
        waitUntil(() -> list.getAdapter().getItemCount() == 10);

        // This key matches the eleven owners' nicknames, so the result pages the same way: ten
        // first, eleven after scrolling.
        search(rooms, "房主");
        waitUntil(() -> list.getAdapter().getItemCount() == 10);
        toBottom(list);
        waitUntil(() -> list.getAdapter().getItemCount() > 10);
        assertEquals(11, list.getAdapter().getItemCount());

        // Only the password room matches this key, and its tile shows its owner's nickname.
        search(rooms, "花园");
        waitUntil(() -> list.getAdapter().getItemCount() == 1);
        assertTrue(texts(list).contains("园丁"));

        // A room with a password asks for it in a dialog; a wrong one is refused by toast and the
        // same dialog then takes the right one.
        tap(list, "秘密花园");
        waitUntil(() -> dialog().findViewById(R.id.etPwd) != null);
        Dialog pwd = dialog();
        ((EditText) pwd.findViewById(R.id.etPwd)).setText("tulip");
        pwd.findViewById(R.id.tvJoin).performClick();
        waitForToast("房间密码错误");
        ((EditText) pwd.findViewById(R.id.etPwd)).setText("rose");
        pwd.findViewById(R.id.tvJoin).performClick();
        // open waits for the join to succeed; the room screen's title must then be the room's
        // name.
        assertEquals("秘密花园", text(open(rooms).getWindow().getDecorView(), R.id.topbar_title));
    }

    @Test
    public void createRoomThenEnterIt() throws Exception {
        newUser("13900000300", "阿建");
        RoomsActivity rooms = rooms("13900000300");
        // lGroupRoom starts the screen for the user's own room, whose title counts rooms held
        // against the limit, 0/1 before and 1/1 after creating one.
        rooms.findViewById(R.id.lGroupRoom).performClick();
        final CreateRoomActivity create = next(rooms, CreateRoomActivity.class);
        assertEquals("我的房间 0/1", text(create.getWindow().getDecorView(), R.id.topbar_title));
        create.findViewById(R.id.vAddRoom).performClick();
        final EditText name = (EditText) dialog().findViewById(R.id.etRoomName);
        // The name field gets a default before it is replaced, so waiting for it shows the dialog
        // has loaded.
        waitUntil(() -> name.getText().length() > 0);
        name.setText("阿建的歌房");
        ((EditText) dialog().findViewById(R.id.etStopTime)).setText("3");
        dialog().findViewById(R.id.tvOK).performClick();
        waitUntil(() -> create.findViewById(R.id.fGroupMyRoom).getVisibility() == View.VISIBLE);
        assertEquals("我的房间 1/1", text(create.getWindow().getDecorView(), R.id.topbar_title));
        assertEquals("阿建的歌房", text(create.getWindow().getDecorView(), R.id.tvRoomName));
        // The room is read back from the server by keyword to check the stop time it stored.
        assertTrue(api("room", "getRoomAll", "keywords", "阿建").contains("\"stoptime\":\"4320\""));

        // Renewal on the own room enters it, and the create screen finishes once the room screen
        // has started.
        create.findViewById(R.id.tvRenewal).performClick();
        PlayRoomActivity room = open(create);
        assertEquals("阿建的歌房", text(room.getWindow().getDecorView(), R.id.topbar_title));
        assertTrue(create.isFinishing());
    }

    @Test
    public void enterTakeSeatTalkAndLeave() throws Exception {
        // The owner is given as an id string rather than from newUser, so that user must already
        // exist on the server.
        room("402", "Ann的房间");
        PlayRoomActivity other = enter(rooms("13800000403"), "Ann的房间");
        RoomsActivity rooms = rooms("13800000401");
        final PlayRoomActivity room = enter(rooms, "Ann的房间");
        assertEquals("Ann的房间", text(room.getWindow().getDecorView(), R.id.topbar_title));
        // The owner sits in seat 0 and the chat shows this user's entry by nickname.
        waitUntil(() -> "Ann".equals(seatName(room, 0)) && chat(room).contains("世界 进入了房间"));
        // Four rows of four give sixteen seats, and the member list holds both users who entered.
        assertEquals(16, ((ViewGroup) room.findViewById(R.id.lGroupSeats)).getChildCount() * 4);
        assertEquals(2, ((RecyclerView) room.findViewById(R.id.recyclerView)).getAdapter().getItemCount());
        // A user with no seat is a guest and cannot talk.
        assertEquals("游客不能说话", text(room.getWindow().getDecorView(), R.id.tvSay));

        // Tapping an empty seat takes it, and the talk button then offers push-to-talk.
        seat(room, 5).performClick();
        waitUntil(() -> "世界".equals(seatName(room, 5)) && "按住说话".equals(text(room.getWindow().getDecorView(), R.id.tvSay)));
        View say = room.findViewById(R.id.lGroupSay);
        // Pressing the talk area turns the microphone on and lifting turns it off; micOn reads
        // that from the live room manager.
        touch(say, MotionEvent.ACTION_DOWN, 10);
        assertTrue(micOn());
        touch(say, MotionEvent.ACTION_UP, 10);
        assertTrue(!micOn());

        // Leaving frees seat 5, shown as empty again, and makes the user a guest; taking seat 6
        // then shows the move.
        room.findViewById(R.id.tvLeave).performClick();
        waitUntil(() -> "空位".equals(seatName(room, 5)) && "游客不能说话".equals(text(room.getWindow().getDecorView(), R.id.tvSay)));
        seat(room, 6).performClick();
        waitUntil(() -> "世界".equals(seatName(room, 6)));

        // The other member, logged in again, gets what the IM stand-in kept for them meanwhile.
        login("13800000403");
        waitUntil(() -> "世界".equals(seatName(other, 6)) && chat(other).contains("世界 进入了房间"));
        // Back leaves the room, confirmed by a toast, and finishes the screen.
        other.onBackPressed();
        waitForToast("退出房间成功");
        assertTrue(other.isFinishing());
    }

    @Test
    public void chatReachesTheOtherMembers() throws Exception {
        room("403", "小明的房间");
        PlayRoomActivity other = enter(rooms("13800000402"), "小明的房间");
        final PlayRoomActivity room = enter(rooms("13800000401"), "小明的房间");
        ((EditText) room.findViewById(R.id.editText)).setText("大家好");
        // The sender sees the message marked as its own, while the other member sees it under the
        // sender's nickname once logged in again.
        room.findViewById(R.id.tvSend).performClick();
        waitUntil(() -> chat(room).contains("我说：大家好"));
        login("13800000402");
        waitUntil(() -> chat(other).contains("世界说：大家好"));
    }

    @Test
    public void followAndReportASeatedUser() throws Exception {
        String owner = newUser("13900000400", "老王");
        room(owner, "老王的房间");
        newUser("13900000401", "小李");
        final PlayRoomActivity seated = enter(rooms("13900000401"), "老王的房间");
        // A second user takes seat 3 first, so the later visitor finds someone seated to follow
        // and report.
        seat(seated, 3).performClick();
        waitUntil(() -> "小李".equals(seatName(seated, 3)));

        RoomsActivity rooms = rooms("13800000401");
        PlayRoomActivity first = enter(rooms, "老王的房间");
        // tvFocusOn follows the room owner; its label flips between follow and unfollow, and the
        // server's follow list for user 401 is checked after each flip.
        final TextView followOwner = (TextView) first.findViewById(R.id.tvFocusOn);
        waitUntil(() -> followOwner.getVisibility() == View.VISIBLE && "关注".contentEquals(followOwner.getText()));
        followOwner.performClick();
        waitUntil(() -> "取消关注".contentEquals(followOwner.getText()));
        assertTrue(api("newuser", "getGuanzhuList", "userid", "401").contains("老王"));
        first.onBackPressed();
        waitForToast("退出房间成功");

        // Entering again shows the follow state kept on the server, and a tap unfollows.
        final PlayRoomActivity room = enter(rooms, "老王的房间");
        final TextView focus = (TextView) room.findViewById(R.id.tvFocusOn);
        waitUntil(() -> "取消关注".contentEquals(focus.getText()));
        focus.performClick();
        waitUntil(() -> "关注".contentEquals(focus.getText()));
        assertTrue(!api("newuser", "getGuanzhuList", "userid", "401").contains("老王"));

        waitUntil(() -> "小李".equals(seatName(room, 3)));
        // Tapping an occupied seat opens that user's card; following from it also shows the
        // details button.
        seat(room, 3).performClick();
        final TextView follow = (TextView) dialog().findViewById(R.id.tvAddFriend);
        follow.performClick();
        waitUntil(() -> "取消关注".contentEquals(follow.getText()));
        assertEquals(View.VISIBLE, dialog().findViewById(R.id.tvDetails).getVisibility());
        assertTrue(api("newuser", "getGuanzhuList", "userid", "401").contains("小李"));

        // The report form refuses empty content by toast, then sends the text and finishes itself.
        dialog().findViewById(R.id.tvReport).performClick();
        Activity report = next(room, ReportActivity.class);
        report.findViewById(R.id.topbar_right_tv).performClick();
        waitForToast("请输入您要举报的信息");
        ((EditText) report.findViewById(R.id.etContent)).setText("骂人");
        report.findViewById(R.id.topbar_right_tv).performClick();
        waitForToast("举报成功，我们会尽快处理");
        assertTrue(report.isFinishing());
    }

    @Test
    public void ownerKicksBlacklistsAndReleases() throws Exception {
        String owner = newUser("13900000500", "老张");
        room(owner, "老张的房间");
        newUser("13900000501", "阿飞");
        final RoomsActivity hisRooms = rooms("13900000501");
        final PlayRoomActivity his = enter(hisRooms, "老张的房间");
        // The member takes seat 4 under one login, then the owner enters under another and takes
        // seat 0 to get the talk button.
        seat(his, 4).performClick();
        waitUntil(() -> "阿飞".equals(seatName(his, 4)));

        final PlayRoomActivity room = enter(rooms("13900000500"), "老张的房间");
        seat(room, 0).performClick();
        waitUntil(() -> "老张".equals(seatName(room, 0)) && "按住说话".equals(text(room.getWindow().getDecorView(), R.id.tvSay)));
        // The owner opens the seated member's card twice, once to kick and once to blacklist; the
        // settings list then shows the member on the blacklist.
        seat(room, 4).performClick();
        dialog().findViewById(R.id.tvKicking).performClick();
        seat(room, 4).performClick();
        dialog().findViewById(R.id.tvJoinBlackList).performClick();
        waitForToast("已加入黑名单");
        room.findViewById(R.id.tvRoomSetting).performClick();
        Activity settings = next(room, RoomSettingActivity.class);
        tap(settings.findViewById(R.id.recyclerView), "黑名单");
        final Activity blacklist = next(settings, RoomBlacklistActivity.class);
        waitUntil(() -> find(blacklist.findViewById(R.id.recyclerView), "阿飞") != null);

        // After logging back in as the member, the room screen finishes and the resumed rooms
        // screen shows the kick notice.
        login("13900000501");
        waitUntil(his::isFinishing);
        resume(hisRooms);
        waitUntil(() -> dialog().isShowing() && "您已被请出房间".contentEquals(((TextView) dialog().findViewById(R.id.tvMsg)).getText()));
        // A blacklisted user cannot enter the room again.
        tap(hisRooms.findViewById(R.id.recyclerView), "老张的房间");
        waitForToast("你已被房主加入黑名单，无法进入该房间");

        // Removing the member clears the blacklist row and lets the member enter once more.
        tap(blacklist.findViewById(R.id.recyclerView), "移出黑名单");
        waitForToast("已解除黑名单");
        waitUntil(() -> !texts(blacklist.findViewById(R.id.recyclerView)).contains("阿飞"));
        assertEquals("老张的房间", text(enter(hisRooms, "老张的房间").getWindow().getDecorView(), R.id.topbar_title));
    }

    @Test
    public void ownerSettingsReachTheMembers() throws Exception {
        String owner = newUser("13900000700", "房东");
        room(owner, "房东的房间");
        newUser("13900000701", "阿花");
        final PlayRoomActivity member = enter(rooms("13900000701"), "房东的房间");
        seat(member, 1).performClick();
        // The member takes a seat first, so the owner's later bans on talking and seats have
        // someone to reach.
        waitUntil(() -> "按住说话".equals(text(member.getWindow().getDecorView(), R.id.tvSay)));

        final PlayRoomActivity room = enter(rooms("13900000700"), "房东的房间");
        room.findViewById(R.id.tvRoomSetting).performClick();
        final Activity settings = next(room, RoomSettingActivity.class);
        final View rows = settings.findViewById(R.id.recyclerView);
        // Picking a background is confirmed by toast, and the room shows it only after it is
        // resumed.
        tap(rows, "设置房间背景");
        tap(next(settings, SelectRoomBackgroundActivity.class).findViewById(R.id.recyclerView), "背景3");
        waitForToast("设置成功");
        resume(room);
        assertEquals(R.drawable.room_bg_3, shadowOf(room.findViewById(R.id.fbgacground).getBackground()).getCreatedFromResId());

        tap(rows, "设置房间密码");
        Activity pwd = next(settings, SetRoomPwdActivity.class);
        ((EditText) pwd.findViewById(R.id.etPwd)).setText("1234");
        withCleartextClosed(() -> { // the password must go over https
            pwd.findViewById(R.id.topbar_right_tv).performClick();
            waitForToast("房间密码已设置");
        });

        // Notice, seat and mic settings each go through a dialog; each row's label flips once its
        // setting is on.
        tap(rows, "设置房间公告");
        ((EditText) dialog().findViewById(R.id.etMsg)).setText("今晚八点开唱");
        dialog().findViewById(R.id.tvOK).performClick();
        tap(rows, "关闭上树功能");
        dialog().findViewById(R.id.tvOK).performClick();
        tap(rows, "禁麦");
        dialog().findViewById(R.id.tvOK).performClick();
        waitUntil(() -> find(rows, "开启上树功能") != null && find(rows, "取消禁麦") != null);
        String info = api("room", "getRoomUserInfo", "userid", owner);
        // The server must hold both flags and the notice text together, in this order.
        assertTrue(info, info.contains("\"enableMic\":2,\"enableUpTree\":2,\"roomNotification\":\"今晚八点开唱\""));
        // With a password now set, another user's plain entry must be refused by the server with
        // an error field.
        assertTrue(api("room", "getIntoRoom", "userid", "403", "roomid", info.replaceAll(".*\"roomid\":(\\d+).*", "$1")).contains("\"error\":2"));

        // The member, logged in again, sees the owner's entry, and both pressing talk and leaving
        // the seat are refused by toast.
        login("13900000701");
        waitUntil(() -> chat(member).contains("房东 进入了房间"));
        touch(member.findViewById(R.id.lGroupSay), MotionEvent.ACTION_DOWN, 10);
        waitForToast("说话功能已被禁用");
        touch(member.findViewById(R.id.lGroupSay), MotionEvent.ACTION_UP, 10);
        member.findViewById(R.id.tvLeave).performClick();
        waitForToast("上树功能已被禁用");
    }

    @Test
    public void roomRulesRefuseWhatTheyMust() throws Exception {
        room(newUser("13900000800", "规矩"), "规矩的房间");
        newUser("13900000801", "新人");
        final PlayRoomActivity room = enter(rooms("13900000801"), "规矩的房间");
        waitUntil(() -> "规矩".equals(seatName(room, 0)));
        // A newcomer who is not the owner is refused kicking the owner, kicking or blacklisting
        // itself, buying a gift without coins and opening the password setting.
        seat(room, 0).performClick();
        assertEquals("规矩", text(dialog().getWindow().getDecorView(), R.id.tvNickName));
        dialog().findViewById(R.id.tvKicking).performClick();
        waitForToast("非房主不能进行此操作");

        seat(room, 1).performClick();
        waitUntil(() -> "新人".equals(seatName(room, 1)));
        seat(room, 1).performClick();
        dialog().findViewById(R.id.tvKicking).performClick();
        waitForToast("不能对自己进行此操作");
        dialog().findViewById(R.id.tvJoinBlackList).performClick();
        waitForToast("自己无法把自己加入黑名单");
        // The gift list in the member's own card leads to an amount dialog, where one gift already
        // costs more than the new user's coins.
        tap(dialog().findViewById(R.id.recyclerView), "玫瑰");
        waitUntil(() -> dialog().findViewById(R.id.etNum) != null);
        ((EditText) dialog().findViewById(R.id.etNum)).setText("1");
        dialog().findViewById(R.id.tvBuy).performClick();
        waitForToast("权控币不足，请先充值");

        room.findViewById(R.id.tvRoomSetting).performClick();
        tap(next(room, RoomSettingActivity.class).findViewById(R.id.recyclerView), "设置房间密码");
        waitForToast("非房主不能进行此操作");
    }

    @Test
    public void aRoomThatFailedToOpenStillCloses() {
        // The room screen is opened from its class alone rather than from a screen that started it
        // and reports a creation error by toast; back must still finish it.
        PlayRoomActivity room = open(PlayRoomActivity.class);
        waitForToast("onCreate error");
        room.onBackPressed();
        assertTrue(room.isFinishing());
    }
}
