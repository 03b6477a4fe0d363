/*
 * Plays gift jobs between signed-in users, reusing RoomJobsTest's helpers to create a room, enter
 * it and take seats. One user sits down, another opens the gift dialog on that seat, buys roses
 * with coins and gives one; the test then checks coins on the server, the chat line, the flying
 * gift view, the sound and the receiver's gift stock. A hand-built gift message checks that a gift
 * the app has no sound for still reaches the chat, and the mall test buys roses outside a room.
 */
package com.zenleria.quankong;

import static com.zenleria.quankong.RoomJobsTest.chat;
import static com.zenleria.quankong.RoomJobsTest.enter;
import static com.zenleria.quankong.RoomJobsTest.room;
import static com.zenleria.quankong.RoomJobsTest.rooms;
import static com.zenleria.quankong.RoomJobsTest.seat;
import static com.zenleria.quankong.RoomJobsTest.seatName;
import static com.zenleria.quankong.RoomJobsTest.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.media.SoundPool;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenleria.quankong.model.BaseResponse;
import com.zenleria.quankong.presenters.PlayRoomHelper;
import com.zenleria.quankong.test.PlayRoomActivity;
import com.zenleria.quankong.views.Recharge2Activity;
import com.zenleria.quankong.views.RoomsActivity;
import com.zenleria.quankong.views.VirtualMallActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/** Gifts in a voice room and the gift mall, bought with coins and given to a seated user. */
@Config(qualifiers = "w411dp-h891dp")
public class RoomGiftJobsTest extends AppTest {

    static String coins(String user) throws Exception {
        // The regex swallows the whole reply around the integral field, quoted or not, leaving
        // only its digits; a reply without that field comes back unchanged.
        return api("newuser", "getUserinfo", "userid", user).replaceAll(".*\"integral\":\"?(\\d+).*", "$1");
    }

    /** Types the number into the buy dialog that shows and buys. */
    static void buy(String n) {
        // Waits for the dialog holding the number field to be on screen before typing into it.
        waitUntil(() -> dialog().findViewById(R.id.etNum) != null && dialog().isShowing());
        ((EditText) dialog().findViewById(R.id.etNum)).setText(n);
        dialog().findViewById(R.id.tvBuy).performClick();
    }

    @Test
    public void buyAGiftAndGiveItToASeatedUser() throws Exception {
        room("402", "Ann的房间");
        final PlayRoomActivity other = enter(rooms("13800000403"), "Ann的房间");
        // The receiving account takes seat 2 in its own view of the room first.
        seat(other, 2).performClick();
        waitUntil(() -> "小明".equals(seatName(other, 2)));

        final PlayRoomActivity room = enter(rooms("13800000401"), "Ann的房间");
        // The giver's room must show that seat filled before the seat can be tapped for a gift.
        waitUntil(() -> "小明".equals(seatName(room, 2)));
        seat(room, 2).performClick();
        final View gifts = dialog().findViewById(R.id.recyclerView);
        final TextView balance = (TextView) dialog().findViewById(R.id.tvAva);
        // The gift dialog opens on the first page, showing 2300 coins.
        waitUntil(() -> "2300权控币".equals(balance.getText().toString()) && texts(gifts).contains("玫瑰"));
        // Page 3 holds other gifts, with the rocket and without the rose, so the check proves
        // paging swaps the list; page 0 brings the rose back.
        dialog().findViewById(R.id.tvPage3).performClick();
        waitUntil(() -> texts(gifts).contains("火箭") && !texts(gifts).contains("玫瑰"));
        dialog().findViewById(R.id.tvPage0).performClick();
        tap(gifts, "玫瑰");
        buy("2");
        // Two roses at 10 coins each take 2300 to 2280, checked both in the dialog and on the
        // server.
        waitUntil(() -> "2280权控币".equals(balance.getText().toString()));
        assertEquals("2280", coins("401"));

        // The flying gift is added over the room and removed when its animation ends.
        final List<View> flown = new ArrayList<>();
        ((ViewGroup) room.findViewById(R.id.content)).setOnHierarchyChangeListener(new ViewGroup.OnHierarchyChangeListener() {
            public void onChildViewAdded(View parent, View child) {
                flown.add(child);
            }

            public void onChildViewRemoved(View parent, View child) {
                flown.add(child);
            }
        });
        seat(room, 2).performClick();
        tap(gifts, "玫瑰");
        // With roses now in stock, the tap gives one without a buy dialog; the listener records
        // both the add and the later removal, so two entries arrive.
        waitUntil(() -> chat(room).contains("世界 赠送了 小明 1个 玫瑰") && flown.size() == 2);
        // Both entries being the same ImageView shows that a single view was added and then
        // removed.
        assertTrue(flown.get(0) instanceof ImageView && flown.get(1) == flown.get(0));
        // The SoundPool is a static field of PlayRoomHelper, read by reflection with get(null), so
        // the shadow can tell whether the gift sound R.raw.an played.
        Field sp = PlayRoomHelper.class.getDeclaredField("sp");
        sp.setAccessible(true);
        assertTrue(shadowOf((SoundPool) sp.get(null)).wasResourcePlayed(R.raw.an));

        // The receiver signs in again before its view of the chat and its gift stock are checked.
        login("13800000403");
        waitUntil(() -> chat(other).contains("世界 赠送了 小明 1个 玫瑰"));
        // (?s) lets the pattern span lines; it needs a rose entry whose num is 1 right before the
        // closing brace.
        assertTrue(api("room", "getGift", "userid", "403", "type", "1").matches("(?s).*玫瑰[^}]*\"num\":1}.*"));

        seat(room, 2).performClick();
        // The recharge link in the gift dialog must start the coin recharge screen.
        dialog().findViewById(R.id.tvRecharge).performClick();
        assertEquals(Recharge2Activity.class.getName(), shadowOf(room).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aGiftWhoseSoundThisVersionLacksShowsWithoutAnError() throws Exception {
        room("402", "Ann的房间");
        final PlayRoomActivity room = enter(rooms("13800000401"), "Ann的房间");
        BaseResponse gift = new BaseResponse();
        gift.error = 0;
        gift.msg = "世界 赠送了 小明 1个 新礼物";
        gift.data = "xlw,403,up/gift1.png";
        // The hand-built message goes through the same sending method as a real gift; the test
        // needs only that it reaches the chat and that the latest toast is not the gift error.
        new PlayRoomHelper().sendRoomMsg("402", gift, 1);
        waitUntil(() -> chat(room).contains("1个 新礼物"));
        assertNotEquals("有人送礼物 error", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void giftMallListsAndSells() throws Exception {
        RoomsActivity rooms = rooms("13800000402");
        rooms.findViewById(R.id.lGroupMall).performClick();
        // The mall is built from the intent the rooms screen started.
        VirtualMallActivity mall = Robolectric.buildActivity(VirtualMallActivity.class, shadowOf(rooms).getNextStartedActivity()).setup().get();
        final View list = mall.findViewById(R.id.recyclerView);
        // A row's texts are joined by newlines: name, price 10.0 and 0 owned.
        waitUntil(() -> texts(list).contains("玫瑰\n售价：10.0\n拥有：0"));
        ((View) find(list, "玫瑰").getParent()).findViewById(R.id.tvBuy).performClick();
        buy("3");
        waitUntil(() -> texts(list).contains("拥有：3"));
        // Three roses at 10 coins each leave 470 on the server, and the row shows 3 owned.
        assertEquals("470", coins("402"));
    }
}
