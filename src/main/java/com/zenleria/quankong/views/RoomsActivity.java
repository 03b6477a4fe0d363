/*
 * Lists chat rooms in a two-column grid with pull-to-refresh, keyword search and paging driven by
 * scrolling. RoomsHelper fetches a page and calls back onGetRoomsNetSuccess, which replaces the
 * adapter contents when page is 0 and appends otherwise. The fields page, isLoadMore and key are
 * shared by refresh, search, onResume and the scroll listener. Each reset sets page to 0, clears
 * isLoadMore and sets key, while the scroll listener raises page and uses isLoadMore to allow one
 * load-more request at a time. onResume also reloads the list and shows a one-time notice when the
 * "Kicked" preference is set.
 */
package com.zenleria.quankong.views;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.baoyz.widget.PullRefreshLayout;
import com.zenleria.quankong.R;
import com.zenleria.quankong.adapters.RoomsAdapter;
import com.zenleria.quankong.model.RoomInfo;
import com.zenleria.quankong.presenters.IRoomsView;
import com.zenleria.quankong.presenters.RoomsHelper;
import com.zenleria.quankong.utils.SpUtil;
import com.zenleria.quankong.views.customviews.AlertDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class RoomsActivity extends BaseActivity implements View.OnClickListener, IRoomsView
{
    RecyclerView recyclerView;
    RoomsAdapter adapter;
    PullRefreshLayout pullRefreshLayout;
    RoomsHelper roomsHelper;

    int page = 0;//房间列表页码从0开始
    /**
     * Set while a next-page request is pending. Resets and onGetRoomsNetSuccess clear it, so
     * repeated bottom scrolls don't request the same page twice.
     */
    boolean isLoadMore = false;
    /** The keyword of the search shown, null for all rooms; later pages are fetched with it. */
    String key;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rooms);
        initTopbar();
        initView();
    }

    public void initView()
    {
        findViewById(R.id.lGroupMall).setOnClickListener(this);
        findViewById(R.id.lGroupRelation).setOnClickListener(this);
        findViewById(R.id.lGroupRoom).setOnClickListener(this);

        // Both lists are created here because onGetRoomsNetSuccess calls clear and addAll on them;
        // they are filled side by side from the same response.
        adapter = new RoomsAdapter(this);
        adapter.list = new ArrayList<>();
        adapter.roomInfos = new ArrayList<>();

        pullRefreshLayout = (PullRefreshLayout)findViewById(R.id.pullRefreshLayout);
        pullRefreshLayout.setRefreshStyle(1);
        pullRefreshLayout.setOnRefreshListener(new PullRefreshLayout.OnRefreshListener()
        {
            @Override
            public void onRefresh()
            {
                // A pull discards any search. With key null, later pages are unfiltered too.
                page = 0;//重置页码
                isLoadMore = false;
                key = null;
                roomsHelper.getRooms(page, null);
            }
        });

        recyclerView = (RecyclerView)findViewById(R.id.recyclerView);
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(new GridLayoutManager(this, 2));
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener()
        {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState)
            {

                // Checked only once scrolling settles, not on every scrolled frame.
                if (RecyclerView.SCROLL_STATE_IDLE == newState)// 是否停止滑动
                {
                    // Stays -1 for any other layout manager, and -1 never passes the bottom test.
                    int lastPosition = -1;
                    RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
                    if (layoutManager instanceof GridLayoutManager)
                    {
                        lastPosition = ((GridLayoutManager) layoutManager).findLastVisibleItemPosition();
                    }
                    else if (layoutManager instanceof LinearLayoutManager)
                    {
                        lastPosition = ((LinearLayoutManager) layoutManager).findLastVisibleItemPosition();
                    }
                    else if (layoutManager instanceof StaggeredGridLayoutManager)
                    {
                        //因为StaggeredGridLayoutManager的特殊性可能导致最后显示的item存在多个，所以这里取到的是一个数组
                        //得到这个数组后再取到数组中position值最大的那个就是最后显示的position值了
                        int[] lastPositions = new int[((StaggeredGridLayoutManager) layoutManager).getSpanCount()];
                        ((StaggeredGridLayoutManager) layoutManager).findLastVisibleItemPositions(lastPositions);
                        lastPosition = findMax(lastPositions);
                    }
                    // 判断是否滑动到了底部
                    if (lastPosition >= 9 && lastPosition == recyclerView.getLayoutManager().getItemCount() - 1)
                    {
                        if (!isLoadMore)
                        {
                            // page is advanced before the response comes back, so
                            // onGetRoomsNetSuccess appends because page is no longer 0.
                            page++;
                            isLoadMore = true;
                            roomsHelper.getRooms(page, key);
                        }
                    }
                }
            }

            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy)
            {
                super.onScrolled(recyclerView, dx, dy);
            }
        });
        roomsHelper = new RoomsHelper(this);
    }

    /**
     * Returns the largest position in the array. It reads index 0 first, so the array must have at
     * least one span.
     */
    private int findMax(int[] lastPositions)
    {
        int max = lastPositions[0];
        for (int value : lastPositions)
        {
            if (value > max)
            {
                max = value;
            }
        }
        return max;
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        // Reloads page 0 without a filter each time the activity comes back to the front, so any
        // search is dropped.
        page = 0;//重置页码
        isLoadMore = false;
        key = null;
        roomsHelper.getRooms(page, null);
        if(SpUtil.getBoolean("Kicked", false))
        {
           // The flag is cleared before the dialog is built, so each time the flag is set the
           // notice appears once.
           SpUtil.putBoolean("Kicked", false);
            AlertDialog alertDialog = new AlertDialog(this);
            alertDialog.setTitle("提示");
            alertDialog.setMsg("您已被请出房间");
            // Turns the dialog into a one-button notice: the message is centred and the cancel
            // button and divider are hidden.
            alertDialog.tvMsg.setGravity(Gravity.CENTER_HORIZONTAL);
            alertDialog.tvCancel.setVisibility(View.GONE);
            alertDialog.viewCenterLine.setVisibility(View.GONE);
            alertDialog.show();
        }
    }

    public void initTopbar()
    {

        ((ImageView) findViewById(R.id.topbar_left_image)).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                finish();
            }
        });

        ImageView rightImg = (ImageView) findViewById(R.id.topbar_right_img);
        rightImg.setImageResource(R.drawable.sysw);
        rightImg.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                final SearchDialog searchDialog = new SearchDialog(RoomsActivity.this);
                searchDialog.tvOK.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        searchDialog.dismiss();
                        // An empty field gives an empty-string key, not null, so it differs from
                        // the reset paths.
                        key = searchDialog.etSearchKey.getText().toString();
                        page = 0;//重置页码
                        isLoadMore = false;
                        roomsHelper.getRooms(page, key);
                    }
                });
                searchDialog.show();
            }
        });
        ((TextView) findViewById(R.id.topbar_title)).setText("聊天室");
    }

    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            case R.id.lGroupMall:
                startActivity(new Intent(this, VirtualMallActivity.class));
                break;

            case R.id.lGroupRoom:
                startActivity(new Intent(this, CreateRoomActivity.class));
                break;
        }
    }


    @Override
    public void onGetRoomsNetSuccess(List<Map<String, String>> arraydata, List<RoomInfo> arrayRoom)
    {
        // Page 0 means a first load, a refresh or a search, so old rows are dropped; any later
        // page is appended.
        if (page == 0)
        {
            adapter.roomInfos.clear();
            adapter.list.clear();
        }
        pullRefreshLayout.setRefreshing(false);
        adapter.roomInfos.addAll(arrayRoom);
        adapter.list.addAll(arraydata);
        adapter.notifyDataSetChanged();
        // Clearing the flag here lets the next bottom scroll load another page.
        isLoadMore = false;
    }
}
