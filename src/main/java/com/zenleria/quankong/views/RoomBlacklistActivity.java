/*
 * Lists the blacklisted users of the room passed in the Intent as "roomInfo", and removes a user
 * from the list when their row is tapped. setDataToUI fetches the list through RoomBlacklistHelper
 * and replaces the adapter's data. onItemClick removes the tapped user and then calls setDataToUI
 * again, so the screen is always redrawn from the server's list and not edited locally.
 */
package com.zenleria.quankong.views;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.zenleria.quankong.R;
import com.zenleria.quankong.adapters.RoomBlacklistAdapter;
import com.zenleria.quankong.model.RoomInfo;
import com.zenleria.quankong.model.UserInfo;
import com.zenleria.quankong.presenters.RoomBlacklistHelper;
import com.zenleria.quankong.utils.UIUtils;

import java.util.List;

public class RoomBlacklistActivity extends BaseActivity implements RoomBlacklistAdapter.RoomBlacklistAdapterListener {
    RecyclerView recyclerView;
    RoomBlacklistAdapter adapter;
    RoomBlacklistHelper helper;
    RoomInfo roomInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.acitvity_room_blacklist);

        // This is required. setDataToUI and onItemClick read roomInfo fields without a null check.
        roomInfo = getIntent().getParcelableExtra("roomInfo");

        initTopbar();

        helper = new RoomBlacklistHelper();

        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        adapter = new RoomBlacklistAdapter(this);
        adapter.setItemClicklistener(this);

        recyclerView.setAdapter(adapter);

        setDataToUI();

    }

    private void setDataToUI() {
        // The numeric room id is turned into a string by concatenating it with "".
        helper.getRoomBlackList(roomInfo.roomid + "", new RoomBlacklistHelper.GetRoomBlackListCallback() {
            @Override
            public void onSuccess(List<UserInfo> userInfos) {
                // Replaces the whole list, then redraws every row.
                adapter.setArrayData(userInfos);
                adapter.notifyDataSetChanged();
            }
        });
    }

    public void initTopbar() {
        findViewById(R.id.topbar_left_image).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        TextView tvTitle = (TextView) findViewById(R.id.topbar_title);
        tvTitle.setText("房间黑名单");
    }

    @Override
    public void onItemClick(int position, RoomBlacklistAdapter.MyViewHolder holder) {
        try{
            // Rows are read from the adapter's own list, so the position matches what was tapped.
            // Any exception from this lookup or the call below is caught and ignored, so nothing
            // happens.
            final UserInfo userInfo = (UserInfo) adapter.list.get(position);

            // Sends the tapped user's id, the room id as a string and roomInfo's userid.
            helper.unRoomBlackUser(userInfo.userid, roomInfo.roomid + "", roomInfo.userid, new RoomBlacklistHelper.UnRoomBlackUserCallback() {
                @Override
                public void onSuccess() {
                    UIUtils.toastLongMessage("已解除黑名单");
                    // Reloads the full list from the server, so the removed row disappears only
                    // after the next fetch succeeds.
                    setDataToUI();
                }
            });

        }catch (Exception e){
            
        }
    }
}
