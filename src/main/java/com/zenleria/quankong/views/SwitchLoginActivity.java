/*
 * The account-switch screen. It fills a RecyclerView through SwitchLoginAdapter with a fixed list
 * of four rows, each a map whose "type" value picks the row kind. The first row, type "1", is an
 * account with a name, an id text, a head image URL and an "imgRight" marker. Two rows of type "2"
 * carry only a title, and a row of type "0" carries nothing else. The top-bar "manage" text opens
 * SwitchLoginManagerActivity, and the back button finishes the activity.
 */
package com.zenleria.quankong.views;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.zenleria.quankong.R;
import com.zenleria.quankong.adapters.SwitchLoginAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SwitchLoginActivity extends BaseActivity implements View.OnClickListener {
    RecyclerView recyclerView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_switch_login);
        initTopbar();
        initView();
    }

    private void initView() {
        recyclerView = findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        List<Map<String, Object>> list = new ArrayList<>();
        Map<String, Object> map = new HashMap<>();
        map.put("tvName", "陌生人");
        map.put("tvID", "权控号：87728831");
        // The string "1" here sets this row apart from the manager screen's rows, which carry
        // "imgClose" instead.
        map.put("imgRight", "1");
        map.put("imgHead", "https://ss1.bdstatic.com/70cFuXSh_Q1YnxGkpoWK1HF6hhy/it/u=1731987508,1715994325&fm=27&gp=0.jpg");
        map.put("type", "1");
        list.add(map);

        map = new HashMap<>();
        map.put("tvTitle", "添加新账号");
        map.put("type", "2");
        list.add(map);

        // This row holds only a type of "0" and no text or image keys.
        map = new HashMap<>();
        map.put("type", "0");
        list.add(map);

        map = new HashMap<>();
        map.put("tvTitle", "退出当前账号");
        map.put("type", "2");
        list.add(map);

        SwitchLoginAdapter adapter = new SwitchLoginAdapter(this);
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
        tv.setText("多账号登录");
        tv = findViewById(R.id.topbar_right_tv);
        tv.setText("管理");
        // Only the right-hand text uses the activity-wide onClick; the back button has its own
        // listener.
        tv.setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.topbar_right_tv: {
                startActivity(new Intent(this, SwitchLoginManagerActivity.class));
            }
            break;

        }
    }
}
