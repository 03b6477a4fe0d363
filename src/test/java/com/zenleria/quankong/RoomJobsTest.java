package com.zenleria.quankong;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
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
import com.zenleria.quankong.views.RoomsActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Scanner;

/** Voice rooms as a user runs them: Home → 权控房间, against the stand-in server, IM and live stand-ins. */
@Config(qualifiers = "w411dp-h891dp")
public class RoomJobsTest extends AppTest {

    // ---- a user's steps ----

    /** Calls the stand-in server directly (what other users or the server itself did before). */
    static String api(String script, String act, String... kv) throws Exception {
        StringBuilder url = new StringBuilder("http://api.example/mobile/" + script + ".php?act=" + act);
        for (int i = 0; i < kv.length; i += 2) {
            url.append('&').append(kv[i]).append('=').append(URLEncoder.encode(kv[i + 1], "UTF-8"));
        }
        return new Scanner(new URL(url.toString()).openStream(), "UTF-8").useDelimiter("\\A").next();
    }

    /** A user registered on the server (password 123456); returns its id. */
    static String newUser(String mobile, String nickname) throws Exception {
        api("newuser", "SendmobileCode", "mobile", mobile);
        String reply = new Scanner(new URL("http://api.example/index.php/passport/regist?mobile=" + mobile
                + "&password=123456&nickname=" + URLEncoder.encode(nickname, "UTF-8") + "&code="
                + server.backend().sentCode(mobile)).openStream(), "UTF-8").useDelimiter("\\A").next();
        return reply.replaceAll(".*\"userid\":\"(\\d+)\".*", "$1");
    }

    /** The room that {@code owner} opened on the server; returns its id. */
    static String room(String owner, String name) throws Exception {
        return api("room", "addRoom", "userid", owner, "roomname", name, "city", "深圳")
                .replaceAll(".*\"roomid\":(\\d+).*", "$1");
    }

    /** Logs in and opens Home → 权控房间. */
    static RoomsActivity rooms(String mobile) throws Exception {
        Activity main = login(mobile);
        main.findViewById(R.id.image2).performClick();
        return Robolectric.buildActivity(RoomsActivity.class, nextStarted(main)).setup().get();
    }

    /** Taps the room's tile and opens the room screen that follows. */
    static PlayRoomActivity enter(RoomsActivity rooms, String name) {
        tap(rooms.findViewById(R.id.recyclerView), name);
        return open(rooms);
    }

    static PlayRoomActivity open(Activity from) {
        ShadowToast.reset();
        final PlayRoomActivity room = Robolectric.buildActivity(PlayRoomActivity.class, nextStarted(from)).setup().get();
        waitForToast("进入房间成功");
        waitUntil(() -> seatName(room, 1).length() > 0);
        return room;
    }

    /** All text shown under v. */
    static String texts(View v) {
        if (v instanceof TextView) {
            return ((TextView) v).getText() + "\n";
        }
        StringBuilder s = new StringBuilder();
        if (v instanceof ViewGroup && v.getVisibility() == View.VISIBLE) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                s.append(texts(((ViewGroup) v).getChildAt(i)));
            }
        }
        return s.toString();
    }

    /** Taps the text under root, waiting for it to show (a list's rows come with its reply). */
    static void tap(final View root, final String text) {
        final View[] found = new View[1];
        waitUntil(() -> (found[0] = find(root, text)) != null);
        View v = found[0];
        while (!v.hasOnClickListeners()) {
            v = (View) v.getParent();
        }
        v.performClick();
    }

    static View find(View v, String text) {
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) {
            return v;
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View f = find(((ViewGroup) v).getChildAt(i), text);
            if (f != null) {
                return f;
            }
        }
        return null;
    }

    static View seat(Activity room, int i) {
        return ((ViewGroup) ((ViewGroup) room.findViewById(R.id.lGroupSeats)).getChildAt(i / 4)).getChildAt(i % 4);
    }

    static String seatName(Activity room, int i) {
        return ((TextView) seat(room, i).findViewById(R.id.tvName)).getText().toString();
    }

    static String chat(Activity room) {
        return texts(room.findViewById(R.id.msgView));
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    static void touch(View v, int action, int y) {
        v.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), action, 50, y, 0));
    }

    /** A finger drawn slowly from y0 to y1 and lifted. */
    static void drag(View v, int y0, int y1) {
        touch(v, MotionEvent.ACTION_DOWN, y0);
        for (int i = 1; i <= 10; i++) {
            SystemClock.sleep(50);
            touch(v, MotionEvent.ACTION_MOVE, y0 + (y1 - y0) * i / 10);
        }
        SystemClock.sleep(500);
        touch(v, MotionEvent.ACTION_UP, y1);
        waitUntil(() -> true);
    }

    static boolean micOn() throws Exception {
        Field mic = ILiveRoomManager.class.getDeclaredField("mic");
        mic.setAccessible(true);
        return mic.getBoolean(ILiveRoomManager.getInstance());
    }

    static Dialog dialog() {
        return ShadowDialog.getLatestDialog();
    }

    // ---- the jobs ----

    @Test
    public void roomListPagesSearchAndPassword() throws Exception {
        for (int i = 1; i <= 11; i++) {
            room(newUser("139000001" + (i < 10 ? "0" : "") + i, "房主" + i), "房间" + i);
        }
        String owner = newUser("13900000200", "园丁");
        api("room", "setRoomPassword", "userid", owner, "roomid", room(owner, "秘密花园"), "password", "rose");
        RoomsActivity rooms = rooms("13800000401");
        final RecyclerView list = (RecyclerView) rooms.findViewById(R.id.recyclerView);
        waitUntil(() -> list.getAdapter().getItemCount() == 10);
        for (int i = 0; i < 6; i++) {
            drag(list, 400, 100);
        }
        waitUntil(() -> list.getAdapter().getItemCount() > 10);
        list.scrollToPosition(0);
        waitUntil(() -> !list.canScrollVertically(-1));
        drag(rooms.findViewById(R.id.pullRefreshLayout), 100, 600);
        waitUntil(() -> list.getAdapter().getItemCount() == 10);

        rooms.findViewById(R.id.topbar_right_img).performClick();
        ((EditText) dialog().findViewById(R.id.etSearchKey)).setText("花园");
        dialog().findViewById(R.id.tvOK).performClick();
        waitUntil(() -> list.getAdapter().getItemCount() == 1);
        assertTrue(texts(list).contains("园丁"));

        tap(list, "秘密花园");
        waitUntil(() -> dialog().findViewById(R.id.etPwd) != null);
        Dialog pwd = dialog();
        ((EditText) pwd.findViewById(R.id.etPwd)).setText("tulip");
        pwd.findViewById(R.id.tvJoin).performClick();
        waitForToast("房间密码错误");
        ((EditText) pwd.findViewById(R.id.etPwd)).setText("rose");
        pwd.findViewById(R.id.tvJoin).performClick();
        assertEquals("秘密花园", text(open(rooms), R.id.topbar_title));
    }

    @Test
    public void createRoomThenEnterIt() throws Exception {
        newUser("13900000300", "阿建");
        RoomsActivity rooms = rooms("13900000300");
        rooms.findViewById(R.id.lGroupRoom).performClick();
        final CreateRoomActivity create = Robolectric.buildActivity(CreateRoomActivity.class, nextStarted(rooms)).setup().get();
        assertEquals("我的房间 0/1", text(create, R.id.topbar_title));
        create.findViewById(R.id.vAddRoom).performClick();
        final EditText name = (EditText) dialog().findViewById(R.id.etRoomName);
        waitUntil(() -> name.getText().length() > 0);
        name.setText("阿建的歌房");
        ((EditText) dialog().findViewById(R.id.etStopTime)).setText("3");
        dialog().findViewById(R.id.tvOK).performClick();
        waitUntil(() -> create.findViewById(R.id.fGroupMyRoom).getVisibility() == View.VISIBLE);
        assertEquals("我的房间 1/1", text(create, R.id.topbar_title));
        assertEquals("阿建的歌房", text(create, R.id.tvRoomName));
        assertTrue(api("room", "getRoomAll", "keywords", "阿建").contains("\"stoptime\":\"4320\""));

        create.findViewById(R.id.tvRenewal).performClick();
        PlayRoomActivity room = open(create);
        assertEquals("阿建的歌房", text(room, R.id.topbar_title));
        assertTrue(create.isFinishing());
    }

    @Test
    public void enterTakeSeatTalkAndLeave() throws Exception {
        room("402", "Ann的房间");
        PlayRoomActivity other = enter(rooms("13800000403"), "Ann的房间");
        RoomsActivity rooms = rooms("13800000401");
        final PlayRoomActivity room = enter(rooms, "Ann的房间");
        assertEquals("Ann的房间", text(room, R.id.topbar_title));
        waitUntil(() -> "Ann".equals(seatName(room, 0)) && chat(room).contains("世界 进入了房间"));
        assertEquals(16, ((ViewGroup) room.findViewById(R.id.lGroupSeats)).getChildCount() * 4);
        assertEquals(2, ((RecyclerView) room.findViewById(R.id.recyclerView)).getAdapter().getItemCount());
        assertEquals("游客不能说话", text(room, R.id.tvSay));

        seat(room, 5).performClick();
        waitUntil(() -> "世界".equals(seatName(room, 5)) && "按住说话".equals(text(room, R.id.tvSay)));
        View say = room.findViewById(R.id.lGroupSay);
        touch(say, MotionEvent.ACTION_DOWN, 10);
        assertTrue(micOn());
        touch(say, MotionEvent.ACTION_UP, 10);
        assertTrue(!micOn());

        room.findViewById(R.id.tvLeave).performClick();
        waitUntil(() -> "空位".equals(seatName(room, 5)) && "游客不能说话".equals(text(room, R.id.tvSay)));
        seat(room, 6).performClick();
        waitUntil(() -> "世界".equals(seatName(room, 6)));

        // The other member, logged in again, gets what the IM stand-in kept for them meanwhile.
        login("13800000403");
        waitUntil(() -> "世界".equals(seatName(other, 6)) && chat(other).contains("世界 进入了房间"));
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
        room.findViewById(R.id.tvSend).performClick();
        waitUntil(() -> chat(room).contains("我说：大家好"));
        login("13800000402");
        waitUntil(() -> chat(other).contains("世界说：大家好"));
    }
}
