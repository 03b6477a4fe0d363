/*
 * Manages the user's single room. On start the room section is hidden, the title reads 0/1 and the
 * room info is requested. When a room comes back, refreshUI fills in the name and online count,
 * shows the section, hides the add-room entry and hint, and switches the title to 1/1. Creating a
 * room through the dialog ends in the same refreshUI path. The renewal button asks
 * CreateRoomHelper for a room response and opens the play screen with it. roomInfo is the state
 * the callbacks share with refreshUI.
 */
package com.zenleria.quankong.views;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.zenleria.quankong.R;
import com.zenleria.quankong.model.RoomInfo;
import com.zenleria.quankong.model.RoomResponse;
import com.zenleria.quankong.presenters.CreateRoomHelper;
import com.zenleria.quankong.presenters.PlayRoomHelper;
import com.zenleria.quankong.presenters.RoomsHelper;
import com.zenleria.quankong.presenters.UserInfoHelper;
import com.zenleria.quankong.test.PlayRoomActivity;
import com.zenleria.quankong.views.customviews.CreateRoomDialog;
import com.zenleria.quankong.views.customviews.CreateRoomDialogListener;

import java.util.List;

public class CreateRoomActivity extends BaseActivity implements View.OnClickListener {
    TextView tvRoomName;
    TextView tvRoomPCount;
    TextView tvRoomValidityDate;
    CreateRoomHelper createRoomHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_room);

        findViewById(R.id.vAddRoom).setOnClickListener(this);
        findViewById(R.id.vAddTempRoom).setOnClickListener(this);
        initTopbar();
        // The helper must exist before showRoomInfo runs and before any click handler can use it.
        createRoomHelper = new CreateRoomHelper();
        findViewById(R.id.tvRenewal).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                createRoomHelper.joinRoom(UserInfoHelper.getUserID(), new RoomsHelper.RoomResponeCallback() {
                    @Override
                    public void onSuccess(RoomResponse roomResponse) {
                        joinRoom(roomResponse);
                    }

                    @Override
                    public void onPasswordError(int roomId, String userId, RoomsHelper.RoomResponeCallback callback) {
                    }
                });
            }
        });
        // The text views are found before showRoomInfo is called, so refreshUI can fill them
        // whenever the callback arrives.
        tvRoomName = (TextView) findViewById(R.id.tvRoomName);
        tvRoomPCount = (TextView) findViewById(R.id.tvRoomPCount);
        tvRoomValidityDate = (TextView) findViewById(R.id.tvRoomValidityDate);
        // This section stays hidden until refreshUI has a room to show.
        findViewById(R.id.fGroupMyRoom).setVisibility(View.GONE);
        showRoomInfo();
    }

    RoomInfo roomInfo;

    /**
     * Asynchronous. roomInfo and the views change only in the callback, and the follower ids are
     * ignored.
     */
    public void showRoomInfo() {
        createRoomHelper.getRoomUserInfo(UserInfoHelper.getUserID(), new PlayRoomHelper.GetRoomUserInfoCallback() {
            @Override
            public void onSuccess(RoomInfo room, List<String> followerIds) {
                roomInfo = room;
                refreshUI();
            }
        });
    }

    public void refreshUI() {
        // With no room, nothing changes and the screen keeps the 0/1 state set by initTopbar and
        // onCreate.
        if (roomInfo != null) {
            TextView tvTitle = (TextView) findViewById(R.id.topbar_title);
            tvTitle.setText("我的房间 1/1");
            findViewById(R.id.fGroupMyRoom).setVisibility(View.VISIBLE);
            tvRoomName.setText(roomInfo.roomname);
            // TextUtils.isEmpty treats both null and empty as empty, so a missing count shows as
            // 0人; any other value is shown as received.
            String SRoomPCount = TextUtils.isEmpty(roomInfo.online) ? "0" : roomInfo.online;
            tvRoomPCount.setText(SRoomPCount + "人");
            tvRoomValidityDate.setText("");
            findViewById(R.id.tvHint).setVisibility(View.INVISIBLE);
            findViewById(R.id.vAddRoom).setVisibility(View.INVISIBLE);
        }
    }

    public void initTopbar() {
        findViewById(R.id.topbar_left_image).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        TextView tvTitle = (TextView) findViewById(R.id.topbar_title);
        // This title is the empty state, and refreshUI replaces it with 1/1 once a room is known.
        tvTitle.setText("我的房间 0/1");
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.vAddRoom:
                final CreateRoomDialog dialog = new CreateRoomDialog(this);
                dialog.setListener(new CreateRoomDialogListener() {
                    @Override
                    public void onDialogOKClick(String roomName, String stopTime) {
                        // The room name and stop time come from the dialog and the city is fixed.
                        // A successful create stores the room and refreshes the screen just as a
                        // loaded room does.
                        createRoomHelper.createRoom(UserInfoHelper.getUserID(), roomName,
                                stopTime, "深圳", new CreateRoomHelper.CreateRoomCallback() {
                                    @Override
                                    public void success(RoomInfo room) {
                                        roomInfo = room;
                                        refreshUI();
                                    }
                                });
                    }
                });
                dialog.show();
                break;
            case R.id.vAddTempRoom:
                CreateRoomDialog tempRoomDialog = new CreateRoomDialog(this);
                // The temporary-room variant hides the dialog's stop-time row before the dialog is
                // shown.
                tempRoomDialog.findViewById(R.id.lGroupStopTime).setVisibility(View.GONE);
                tempRoomDialog.setListener(new CreateRoomDialogListener() {
                    @Override
                    public void onDialogOKClick(String roomName, String stopTime) {
                    }
                });
                tempRoomDialog.show();
                break;
        }
    }

    public void joinRoom(RoomResponse roomResponse) {
        // The play screen receives type 1, plus the RoomResponse as a Parcelable inside a Bundle
        // stored under BundleExtra, so the receiver has to read that bundle first. finish() then
        // closes this screen so it does not stay behind the room.
        Intent intent = new Intent(this, PlayRoomActivity.class);
        intent.putExtra("type", 1);
        Bundle bundle = new Bundle();
        bundle.putParcelable("RoomResponse", roomResponse);
        intent.putExtra("BundleExtra", bundle);
        startActivity(intent);
        finish();
    }
}
