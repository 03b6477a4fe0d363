/*
 * Builds the voice room's screen and sends its user actions to hook methods that do nothing here,
 * so a subclass fills the views and overrides the hooks. onCreate inflates the layout and keeps
 * the views in package-private fields. It then builds the seat grid, sets up horizontal heads and
 * vertical messages lists, and wires the emoji panel, send, settings, hold-to-talk and leave
 * controls. The fields are set only in onCreate, so a subclass can use them only after
 * super.onCreate.
 */
package com.zenleria.quankong.test;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenleria.quankong.R;
import com.zenleria.quankong.adapters.PlayRoomHeadsAdapter;
import com.zenleria.quankong.adapters.SendMsgAdapter;
import com.zenleria.quankong.presenters.PlayRoomHelper;
import com.zenleria.quankong.views.BaseActivity;
import com.zenleria.quankong.views.customviews.ExpressionKeyboard;
import com.zenleria.quankong.views.customviews.LongClickLineaLayout;

/**
 * The voice room's views: 16 seats (seat 0 is the room owner), the owner's card, the audience
 * heads, the message list, the input with its emoji panel and the hold-to-talk bar.
 * PlayRoomActivity fills them and overrides the hooks below.
 */
public class PlayRoomUIActivity extends BaseActivity implements View.OnClickListener, LongClickLineaLayout.LongClickLineaLayoutLstener {
    /**
     * Adapter of the horizontal heads list.
     */
    PlayRoomHeadsAdapter adapter;
    /**
     * Adapter of the message list.
     */
    SendMsgAdapter sendMsgAdapter;
    /**
     * Emoji panel for the message input; isShow tells whether it is open.
     */
    ExpressionKeyboard keyboard;
    RecyclerView msgView;
    FrameLayout content;
    /**
     * imgHeads, imgSexs and tvNames are parallel arrays indexed by seat, with one seat cell for
     * each index that initSeats fills.
     */
    ImageView[] imgHeads = new ImageView[PlayRoomHelper.MaxHeads];
    ImageView[] imgSexs = new ImageView[PlayRoomHelper.MaxHeads];
    TextView[] tvNames = new TextView[PlayRoomHelper.MaxHeads];
    View imgVip;
    View tvCHeadStatus;
    TextView tvAddr;
    TextView tvAge;
    TextView tvFocusOn;
    TextView tvSay;
    ImageView imgSay;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_play_room);
        content = findViewById(R.id.content);
        imgVip = findViewById(R.id.imgVip);
        tvCHeadStatus = findViewById(R.id.tvCHeadStatus);
        tvAddr = findViewById(R.id.tvAddr);
        tvAge = findViewById(R.id.tvAge);
        tvFocusOn = findViewById(R.id.tvFocusOn);
        tvSay = findViewById(R.id.tvSay);
        imgSay = findViewById(R.id.imgSay);
        // Must run after setContentView, because it looks up lGroupSeats in the inflated layout.
        initSeats();

        RecyclerView heads = findViewById(R.id.recyclerView);
        heads.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        adapter = new PlayRoomHeadsAdapter(this);
        heads.setAdapter(adapter);

        msgView = findViewById(R.id.msgView);
        msgView.setLayoutManager(new LinearLayoutManager(this));
        sendMsgAdapter = new SendMsgAdapter(this);
        msgView.setAdapter(sendMsgAdapter);

        // Declared final because the send and emoji listeners below capture it.
        final EditText editText = findViewById(R.id.editText);
        keyboard = new ExpressionKeyboard(this, editText);
        final LinearLayout lGroupInput = findViewById(R.id.lGroupInput);
        final ImageView imgExpression = findViewById(R.id.imgExpression);
        imgExpression.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The icon is chosen from keyboard.isShow before toggleKeyboard flips it.
                imgExpression.setImageResource(keyboard.isShow ? R.drawable.bq1 : R.drawable.jp1);
                keyboard.toggleKeyboard(lGroupInput, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
            }
        });
        findViewById(R.id.tvSend).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendText(editText);
            }
        });
        findViewById(R.id.tvRoomSetting).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                roomSettingClick();
            }
        });
        ((LongClickLineaLayout) findViewById(R.id.lGroupSay)).setLstener(this);
        // tvLeave is the only view here that uses the activity itself as click listener, so
        // onClick receives this button.
        findViewById(R.id.tvLeave).setOnClickListener(this);
    }

    /**
     * Seats go in rows of 4, seat 0 first; a tap calls positionClick with the seat index.
     */
    void initSeats() {
        // The container into which each row of seats is added.
        LinearLayout seats = findViewById(R.id.lGroupSeats);
        LinearLayout row = null;
        for (int i = 0; i < imgHeads.length; i++) {
            // A new row is started at every fourth seat: seats 0 to 3 go in the first row, 4 to 7
            // in the second, and so on. The row is always created at i = 0, so row is never null
            // when the seat is added.
            if (i % 4 == 0) {
                row = new LinearLayout(this);
                seats.addView(row, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
            }
            // Inflating against the row, without attaching, gives the cell layout params that fit
            // a LinearLayout. The cell is added to the row at the end of the loop.
            View seat = LayoutInflater.from(this).inflate(R.layout.cell_play_room_seat, row, false);
            imgHeads[i] = seat.findViewById(R.id.imgHead);
            imgSexs[i] = seat.findViewById(R.id.imgSex);
            tvNames[i] = seat.findViewById(R.id.tvName);
            // A final copy of i, because the listener cannot capture the loop variable.
            final int position = i;
            seat.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    positionClick(position);
                }
            });
            row.addView(seat);
        }
    }

    /**
     * Called with the input when send is tapped; it does nothing here.
     */
    public void sendText(EditText editText) {

    }

    /**
     * Called with the seat index from initSeats; it does nothing here.
     */
    public void positionClick(int i) {

    }

    /**
     * Called when tvRoomSetting is tapped; it does nothing here.
     */
    public void roomSettingClick() {

    }

    /**
     * Receives taps on tvLeave; it does nothing here.
     */
    @Override
    public void onClick(View v) {

    }

    /**
     * Called by the LongClickLineaLayout lGroupSay on a long press; it does nothing here.
     */
    @Override
    public void onLongClick() {

    }

    /**
     * Called by lGroupSay when the press is released; it does nothing here.
     */
    @Override
    public void onClickUP() {

    }
}
