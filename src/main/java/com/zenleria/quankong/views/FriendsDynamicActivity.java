/*
 * Shows a feed of friends' posts under a header row for the current user, and reloads it when the
 * screen is created, on every resume and on pull-to-refresh. Element 0 of arrayData is the header
 * map. getData fires two independent requests: one rewrites the header's name and avatar, the
 * other replaces every row after the header with the fetched page. The top-bar camera icon opens a
 * ChoosePictureDialog. Activity-result and permission callbacks are forwarded to that dialog, and
 * its chosen path is handed to AddDynamicActivity.
 */
package com.zenleria.quankong.views;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.baoyz.widget.PullRefreshLayout;
import com.zenleria.quankong.R;
import com.zenleria.quankong.adapters.FriendsDynamicAdapter;
import com.zenleria.quankong.model.Dynamic;
import com.zenleria.quankong.model.UserInfo;
import com.zenleria.quankong.presenters.FriendDynamicHelper;
import com.zenleria.quankong.presenters.PlayRoomHelper;
import com.zenleria.quankong.presenters.UserInfoHelper;
import com.zenleria.quankong.webview.ChoosePictureDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 动态圈
 */

public class FriendsDynamicActivity extends BaseActivity implements ChoosePictureDialog.ChoosePictureDialogListener {


    RecyclerView recyclerView;
    PullRefreshLayout pullRefreshLayout;
    FriendsDynamicAdapter adapter;
    /**
     * Shared by reference with the adapter, so changes here show up after notifyDataSetChanged;
     * index 0 is the header, the rest are post rows.
     */
    List<Map<String, Object>> arrayData;
    /**
     * Starts at 0 and is only ever set back to 0 by pull-to-refresh; onResume passes it to
     * getData.
     */
    int page;

    FriendDynamicHelper helper = new FriendDynamicHelper();
    ChoosePictureDialog choosePictureDialog;
    /**
     * Read from the launching intent's "type" extra (0 when absent) and sent unchanged with every
     * circle request.
     */
    int type;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_friends_dynamic);
        type = getIntent().getIntExtra("type", 0);
        initTopbar();

        choosePictureDialog = new ChoosePictureDialog(this);
        // Set before the dialog is ever shown, so every pick made from this screen uses the
        // cropping option.
        choosePictureDialog.isCropPicture = true;
        choosePictureDialog.setListener(this);

        pullRefreshLayout = (PullRefreshLayout) findViewById(R.id.pullRefreshLayout);
        pullRefreshLayout.setRefreshStyle(1);
        pullRefreshLayout.setOnRefreshListener(new PullRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Resets to the first page before reloading; the spinner is stopped only in the
                // circle request's success callback.
                page = 0;
                getData(page);
            }
        });
        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        arrayData = new ArrayList<>();

        // 第一项为头部(当前用户信息)
        Map<String, Object> data = new HashMap<>();
        // The header row is inserted before the adapter is attached, so both callbacks in getData
        // can call arrayData.get(0) without hitting an empty list.
        data.put("tvName", "啦啦啦哥");
        data.put("imgHead", "https://ss1.bdstatic.com/70cFuXSh_Q1YnxGkpoWK1HF6hhy/it/u=701108062,1270361353&fm=27&gp=0.jpg");
        arrayData.add(data);

        adapter = new FriendsDynamicAdapter(this);
        adapter.setArrayData(arrayData);
        recyclerView.setAdapter(adapter);
        getData(0);
    }

    @Override
    protected void onResume() {
        super.onResume();
        getData(page);
    }

    /**
     * The two requests can finish in either order. Each touches only its own part of arrayData and
     * then refreshes the adapter.
     */
    public void getData(int page) {
        helper.getUserinfo(UserInfoHelper.getUserID(), new PlayRoomHelper.GetUserinfoCallback() {
            @Override
            public void onGetUserinfoNetSeccess(UserInfo info) {
                // Edits the header map in place rather than replacing it, so the row keeps its
                // identity and only its values change.
                Map<String, Object> data = arrayData.get(0);
                data.put("tvName", info.nickname);
                data.put("imgHead", info.headimg);
                adapter.notifyDataSetChanged();
            }
        });
        helper.getLookFriendCircle(UserInfoHelper.getUserID(), page, type, new FriendDynamicHelper.LookFriendCircleCallback() {
            @Override
            public void onSuccess(List<Map<String, Object>> list, List<Dynamic> dynamicArrays) {
                // Saves the header, clears the list, then appends the new page, so each success
                // replaces rather than appends: a header plus 10 old rows and a 3-item page leaves
                // 4 entries.
                Map<String, Object> data = arrayData.get(0);
                arrayData.clear();
                arrayData.add(data);
                arrayData.addAll(list);
                adapter.notifyDataSetChanged();
                pullRefreshLayout.setRefreshing(false);
            }
        });
    }

    public void initTopbar() {
        ImageView imgBack = (ImageView) findViewById(R.id.topbar_left_image);
        imgBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        ImageView imgRight = (ImageView) findViewById(R.id.topbar_right_img);
        imgRight.setImageResource(R.drawable.xj);
        imgRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                choosePictureDialog.show();
            }
        });

        TextView tvTile = (TextView) findViewById(R.id.topbar_title);
        tvTile.setText("动态圈");
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        // Forwarded before the superclass so the picture dialog sees the results of the requests
        // it started.
        choosePictureDialog.onActivityResult(requestCode, resultCode, data);
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        choosePictureDialog.onRequestPermissionsResult(requestCode, permissions, grantResults);
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void onCancel() {

    }

    @Override
    public void onResult(String choosePath) {
        Intent intent = new Intent(this, AddDynamicActivity.class);
        // A null path is sent as an empty string, so AddDynamicActivity always gets a String
        // extra.
        intent.putExtra("path", choosePath == null ? "" : choosePath);
        startActivity(intent);
    }

}
