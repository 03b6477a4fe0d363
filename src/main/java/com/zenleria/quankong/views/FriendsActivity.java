/*
 * Builds the friends tab: a pull-to-refresh list fed by three separate FriendsHelper requests (new
 * friends, the friend list and the group list), and a top bar whose add icon opens an IMAddDialog
 * with two choices. refreshData runs in onCreate, on each pull and in onResume. Each callback
 * hands FriendsAdapter only its own list and passes null for the other two. The popup's items
 * route to this class's onClick, which closes the popup and opens either the person search screen
 * or the group member screen.
 */
package com.zenleria.quankong.views;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.baoyz.widget.PullRefreshLayout;
import com.tencent.TIMGroupBaseInfo;
import com.zenleria.quankong.R;
import com.zenleria.quankong.adapters.FriendsAdapter;
import com.zenleria.quankong.model.UserInfo;
import com.zenleria.quankong.presenters.FriendsHelper;
import com.zenleria.quankong.presenters.UserInfoHelper;

import java.util.ArrayList;
import java.util.List;

public class FriendsActivity extends TabActivity implements View.OnClickListener {


    /**
     * The Context is passed to TabActivity, and the code here gets its contexts through
     * getActivity().
     */
    public FriendsActivity(Context activity) {
        super(activity);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_friends);
        initTopbar();
        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        pullRefreshLayout = (PullRefreshLayout) findViewById(R.id.pullRefreshLayout);
        pullRefreshLayout.setRefreshStyle(1);
        pullRefreshLayout.setOnRefreshListener(new PullRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refreshData();
            }
        });
        adapter = new FriendsAdapter(getActivity());
        recyclerView.setAdapter(adapter);
        // This is the first load. onResume also calls refreshData, so when both run the data is
        // requested twice.
        refreshData();
    }

    PullRefreshLayout pullRefreshLayout;
    FriendsHelper helper = new FriendsHelper();
    RecyclerView recyclerView;
    FriendsAdapter adapter;
    View view;
    IMAddDialog imAddDialog;

    public void initTopbar() {
        // The popup is built before its two items are wired to this class's onClick, and it must
        // exist before imgRight1 can show it.
        imAddDialog = new IMAddDialog(getActivity());
        imAddDialog.tvItem0.setOnClickListener(this);
        imAddDialog.tvItem1.setOnClickListener(this);

        TextView tvLeft = (TextView) findViewById(R.id.tvLeft);
        tvLeft.setText("好友");
        final ImageView imgRight1 = (ImageView) findViewById(R.id.imgRight1);
        findViewById(R.id.imgRight2).setVisibility(View.INVISIBLE);
        imgRight1.setImageResource(R.drawable.tj);
        imgRight1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The popup is shown anchored under imgRight1 with no offset.
                imAddDialog.showAsDropDown(imgRight1, 0, 0);
            }
        });
    }


    @Override
    public void onResume() {
        super.onResume();
        refreshData();
    }

    public void refreshData() {
        helper.getNewFriends(UserInfoHelper.getUserID(), new FriendsHelper.GetNewFriendsCallback() {
            @Override
            public void onSuccess(ArrayList<UserInfo> newFriends) {
                adapter.setArrayData(newFriends, null, null);
                adapter.notifyDataSetChanged();
            }
        });

        helper.getFrendsList(UserInfoHelper.getUserID(), new FriendsHelper.GetFrendsListCallback() {
            @Override
            public void onSuccess(final ArrayList<Object> userArray) {

                adapter.setArrayData(null, userArray, null);
                adapter.notifyDataSetChanged();
                // Only the friend-list request stops the refresh spinner, on both success and
                // failure; the other two requests never touch it.
                pullRefreshLayout.setRefreshing(false);
            }

            @Override
            public void onFailure() {
                pullRefreshLayout.setRefreshing(false);
            }
        });

        helper.getGroupList(new FriendsHelper.GetGroupListCallback() {
            @Override
            public void success(List<TIMGroupBaseInfo> groups) {
                adapter.setArrayData(null, null, groups);
                adapter.notifyDataSetChanged();
            }
        });
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tvItem0:
                // The popup is dismissed before the new screen opens, so it is not still showing
                // on return.
                imAddDialog.dismiss();
                getActivity().startActivity(new Intent(getActivity(),SearchPsersonActivity.class));
                break;
            case R.id.tvItem1:
                imAddDialog.dismiss();
                getActivity().startActivity(new Intent(getActivity(),AddGroupMemberActivity.class));
                break;
        }
    }
}
