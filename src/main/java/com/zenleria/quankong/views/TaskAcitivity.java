package com.zenleria.quankong.views;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.zenleria.quankong.R;
import com.zenleria.quankong.adapters.TaskAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TaskAcitivity extends TabActivity {
    public TaskAcitivity(@NonNull Context context) {
        super(context);
    }

    RecyclerView recyclerView;
    View view;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Calling super first sets the created flag in TabActivity.
        super.onCreate(savedInstanceState);
        // TabActivity's setContentView adds the inflated layout as a child of this view. The
        // findViewById calls that follow search this view's own children, so they must come after
        // it.
        setContentView(R.layout.activity_task);
        initTopbar();
        recyclerView = findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        TaskAdapter adapter = new TaskAdapter(getActivity());
        List<Map<String, Object>> list = new ArrayList<>();
        // Position 0 is an empty map; positions 2 and 5 below are empty as well, which splits the
        // titled rows into groups of one, two and three.
        list.add(new HashMap<String, Object>());

        Map<String, Object> map = new HashMap<>();
        map.put("tvTitle", "动态圈");
        map.put("imgIcon", "drawable://2131230832");
        list.add(map);

        list.add(new HashMap<String, Object>());

        map = new HashMap<>();
        map.put("tvTitle", "靓号购买");
        map.put("imgIcon", "drawable://2131230936");
        list.add(map);

        map = new HashMap<>();
        map.put("tvTitle", "会员充值");
        map.put("imgIcon", "drawable://2131230919");
        list.add(map);

        list.add(new HashMap<String, Object>());
        map = new HashMap<>();
        map.put("tvTitle", "工会号申请");
        map.put("imgIcon", "drawable://2131230913");
        list.add(map);

        map = new HashMap<>();
        map.put("tvTitle", "商城");
        map.put("imgIcon", "drawable://2131230971");
        list.add(map);

        map = new HashMap<>();
        map.put("tvTitle", "广告位设置");
        map.put("imgIcon", "drawable://2131231086");
        list.add(map);
        adapter.setArrayData(list);
        recyclerView.setAdapter(adapter);
    }

    public void initTopbar() {
        TextView tv = findViewById(R.id.tvLeft);
        tv.setText("任务");
        // INVISIBLE keeps the space of both right icons, so the top-bar layout does not shift.
        findViewById(R.id.imgRight1).setVisibility(View.INVISIBLE);
        findViewById(R.id.imgRight2).setVisibility(View.INVISIBLE);
    }
}
