/*
 * Shows an auction screen as a two-column grid filled with twenty sample entries built locally.
 * Pull-to-refresh makes no request; it only shows the spinner for three seconds. The top bar gets
 * a back button, a title and a right-hand icon.
 */
package com.zenleria.quankong.views;

import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.baoyz.widget.PullRefreshLayout;
import com.zenleria.quankong.R;
import com.zenleria.quankong.adapters.AuctionAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AuctionActivity extends BaseActivity {

    RecyclerView recyclerView;
    PullRefreshLayout pullRefreshLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_auction);
        initTopbar();
        pullRefreshLayout = (PullRefreshLayout) findViewById(R.id.pullRefreshLayout);
        pullRefreshLayout.setRefreshStyle(1);
        pullRefreshLayout.setOnRefreshListener(new PullRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The spinner stops 3000 ms after the pull, whatever happens in between, since
                // nothing is loaded.
                pullRefreshLayout.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        pullRefreshLayout.setRefreshing(false);
                    }
                }, 3000);
            }
        });

        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new GridLayoutManager(this, 2));
        // Each map carries the keys "imgIcon", "imgHead", "tvTitle" and "tvCost" for
        // AuctionAdapter. All twenty entries are the same except the title, which ends in the
        // index 0 to 19.
        List<Map<String, String>> arrayData = new ArrayList<>();
        for (int i = 0; i < 20; i++) {
            Map<String, String> map = new HashMap<>();
            map.put("imgIcon", "https://timgsa.baidu.com/timg?image&quality=80&size=b9999_10000&sec=1534227299402&di=4a19e9e340532e7cce92267c16db79b7&imgtype=0&src=http%3A%2F%2Fimg.zcool.cn%2Fcommunity%2F014ecc554311c10000019ae950e0ae.jpg");
            map.put("imgHead", "aaa");
            map.put("tvTitle", "笔记本单宁" + i);
            map.put("tvCost", "\u00a51000起");
            arrayData.add(map);
        }
        // The adapter is a local variable, so after this point the grid's data is reachable only
        // through the RecyclerView.
        AuctionAdapter adapter = new AuctionAdapter(this);
        adapter.setArrayData(arrayData);
        recyclerView.setAdapter(adapter);
    }

    public void initTopbar() {
        final View topbar_left_image = findViewById(R.id.topbar_left_image);
        topbar_left_image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AuctionActivity.this.finish();
            }
        });
        final TextView topbar_title = (TextView) findViewById(R.id.topbar_title);
        topbar_title.setText("竞拍");
        // The right icon gets a drawable but no click listener.
        final ImageView topbar_right_img = (ImageView) findViewById(R.id.topbar_right_img);
        topbar_right_img.setImageResource(R.drawable.xj);
    }
}
