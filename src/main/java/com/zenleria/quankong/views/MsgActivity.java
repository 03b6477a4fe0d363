/*
 * Message tab: a RecyclerView backed by MsgAdapter, with a top bar titled by initTopbar.
 * refreshData empties the list and reloads every conversation user; it runs on creation, on each
 * onResume, and when MainActivity.newMessage calls it.
 */
package com.zenleria.quankong.views;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenleria.quankong.R;
import com.zenleria.quankong.adapters.MsgAdapter;
import com.zenleria.quankong.presenters.MsgHelper;

import java.util.List;
import java.util.Map;

public class MsgActivity extends TabActivity {
    View view;
    RecyclerView recyclerView;
    MsgAdapter adapter;
    public MsgActivity(Context context) {
        super(context);
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_msg);
        // Must come after setContentView, since initTopbar looks up views in this layout.
        initTopbar();
        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);

        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        adapter = new MsgAdapter(getActivity());
        recyclerView.setAdapter(adapter);
        refreshData();

    }

    @Override
    public void onResume() {
        super.onResume();
        refreshData();
    }


    /**
     * The list is cleared and redrawn at once, so it stays empty until the callback adds the new
     * data; each call starts its own MsgHelper request.
     */
    public void refreshData(){
        adapter.clearList();
        adapter.notifyDataSetChanged();
        new MsgHelper().getAllConversationUsers(new MsgHelper.GetAllConversationUsersCallback() {
            @Override
            public void onSuccess(List<Map<String, String>> data) {
                adapter.addAll(data);
                adapter.notifyDataSetChanged();
            }
        });

    }

    /**
     * Sets the left title text and hides both right-hand icons.
     */
    public void initTopbar(){
        TextView tvLeft = (TextView) findViewById(R.id.tvLeft);
        tvLeft.setText("消息");
        ImageView imgRight1 = (ImageView) findViewById(R.id.imgRight1);
        ImageView imgRight2 = (ImageView) findViewById(R.id.imgRight2);
        imgRight1.setVisibility(View.GONE);
        imgRight2.setVisibility(View.GONE);
    }

}
