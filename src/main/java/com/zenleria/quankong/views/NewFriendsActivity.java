/*
 * Shows the friend requests passed in by the launching Intent and lets the user accept or refuse
 * each one. onCreate turns every UserInfo into a string map that NewFriendsAdapter draws. The
 * adapter reports taps back through onAgreeClick and onRefusedClick with a row position. Those
 * send the decision through FriendsHelper and, once it succeeds, rewrite that row's status and
 * redraw the list. userInfos and arrayData are filled in the same order, so one position indexes
 * both.
 */
package com.zenleria.quankong.views;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.zenleria.quankong.R;
import com.zenleria.quankong.adapters.NewFriendsAdapter;
import com.zenleria.quankong.model.UserInfo;
import com.zenleria.quankong.presenters.FriendsHelper;
import com.zenleria.quankong.presenters.UserInfoHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class NewFriendsActivity extends BaseActivity implements NewFriendsAdapter.NewFriendsAdapterListener{
    RecyclerView recyclerView;
    NewFriendsAdapter adapter;
    /**
     * Row models for the adapter, built one per entry of userInfos and in the same order, so
     * indexes match.
     */
    List<Map<String,String>> arrayData;

    ArrayList<UserInfo> userInfos;
    FriendsHelper helper = new FriendsHelper();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_friends);

        // The launching Intent must carry this list, because the loop below iterates it without a
        // null check.
        userInfos = getIntent().getParcelableArrayListExtra("userInfos");

        initTopbar();

        recyclerView = (RecyclerView)findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));

        arrayData = new ArrayList<>();
        for(UserInfo userInfo : userInfos){
            Map<String, String> map = new HashMap<String,String>();
            map.put("title", userInfo.nickname);
            map.put("image", userInfo.headimg);
            // Status is stored as text, so an int status of 0 becomes "0".
            map.put("status",""+userInfo.status);
            // Every row gets type "1".
            map.put("type", "1");
            arrayData.add(map);
        }

        adapter = new NewFriendsAdapter(this);
        adapter.setListener(this);
        adapter.setArrayData(arrayData);
        recyclerView.setAdapter(adapter);

    }

    public void initTopbar(){
        findViewById(R.id.topbar_left_image).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        TextView tvTitle = (TextView)findViewById(R.id.topbar_title);
        tvTitle.setText("新朋友");
    }

    @Override
    public void onAgreeClick(final int position) {
        // Position is final so the callback can use it later. "1" is the decision sent for
        // agreeing, together with the friend id of the same row in userInfos.
        helper.comfirmFrends(UserInfoHelper.getUserID(), userInfos.get(position).frendid, "1", new FriendsHelper.ComfirmFrendsCallback() {
            @Override
            public void onSuccess() {
                // The row is changed only after the server call succeeds, and its status is set to
                // the same code that was sent.
                arrayData.get(position).put("status", "1");
                adapter.notifyDataSetChanged();
            }
        });
    }

    @Override
    public void onRefusedClick(final int position) {
        helper.comfirmFrends(UserInfoHelper.getUserID(), userInfos.get(position).frendid, "2", new FriendsHelper.ComfirmFrendsCallback() {
            @Override
            public void onSuccess() {
                // Same as agreeing, but with code "2" both in the request and in the row.
                arrayData.get(position).put("status", "2");
                adapter.notifyDataSetChanged();
            }
        });
    }
}
