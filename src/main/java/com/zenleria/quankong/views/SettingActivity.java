/*
 * Builds the settings screen as a single RecyclerView driven by SettingAdapter. onCreate assembles
 * a fixed list of eight row maps in display order and hands it to the adapter. Maps with no keys
 * sit at positions 0, 1 and 6. The titled rows cover clearing the cache, the balance payment
 * password, changing the phone number, help and signing out. The top bar gets a back button that
 * finishes the activity and a title, and its right image is hidden.
 */
package com.zenleria.quankong.views;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenleria.quankong.R;
import com.zenleria.quankong.adapters.SettingAdapter;
import com.zenleria.quankong.utils.CacheUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SettingActivity extends BaseActivity {
    RecyclerView recyclerView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        initTopbar();
        recyclerView = findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        SettingAdapter adapter = new SettingAdapter(this);
        List<Map<String, Object>> list = new ArrayList<>();
        // Rows 0 and 1 are empty maps with no keys; how they are drawn is left to SettingAdapter.
        list.add(new HashMap<String, Object>());

        list.add(new HashMap<String, Object>());

        Map<String, Object> map = new HashMap<>();
        map.put("tvTitle", "清理缓存空间");
        // The cache size is read once, when the screen is created, so the row is not updated later
        // while the screen is open.
        map.put("tvDetails", CacheUtil.getTotalCacheSize(SettingActivity.this));
        list.add(map);

        map = new HashMap<>();
        map.put("tvTitle", "余额支付密码");
        list.add(map);

        map = new HashMap<>();
        map.put("tvTitle", "修改手机号");
        list.add(map);

        map = new HashMap<>();
        map.put("tvTitle", "帮助");
        list.add(map);

        list.add(new HashMap<String, Object>());


        map = new HashMap<>();
        map.put("tvTitle", "退出权控");
        list.add(map);
        adapter.setArrayData(list);
        recyclerView.setAdapter(adapter);
    }

    public void initTopbar() {
        findViewById(R.id.topbar_left_image).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        TextView tv = findViewById(R.id.topbar_title);
        tv.setText("设置");
        ImageView iv = findViewById(R.id.topbar_right_img);
        // INVISIBLE hides the image but keeps its space, so the rest of the top bar does not
        // shift.
        iv.setVisibility(View.INVISIBLE);
    }
}
