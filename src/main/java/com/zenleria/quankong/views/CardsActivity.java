package com.zenleria.quankong.views;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenleria.quankong.R;
import com.zenleria.quankong.adapters.CardsAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Card wallet screen filled from a fixed, locally built list, not from a request.
 */
public class CardsActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cards);
        initTopbar();
        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));

        CardsAdapter adapter = new CardsAdapter(this);
        // Each row is a map keyed by view ids. The first entry carries only tvTitle and tvDetails,
        // the others add tvType and imgIcon, so rows differ by which keys exist.
        List<Map<String, String>> arrayData = new ArrayList<>();
        Map<String, String> map1 = new HashMap<>();
        map1.put("tvTitle", "卡");
        map1.put("tvDetails", "查看全部(33)");
        arrayData.add(map1);
        Map<String, String> map2 = new HashMap<>();
        map2.put("tvTitle", "SUNORSHOP");
        map2.put("tvType", "SUNORSHOP阳光名店");
        map2.put("imgIcon", "http://img2.imgtn.bdimg.com/it/u=3509845211,4258830697&fm=200&gp=0.jpg");
        arrayData.add(map2);
        Map<String, String> map3 = new HashMap<>();
        map3.put("tvTitle", "深圳市地铁");
        map3.put("tvType", "深圳市地铁乘车码");
        map3.put("imgIcon", "http://img0.imgtn.bdimg.com/it/u=3457706147,3523727717&fm=200&gp=0.jpg");
        arrayData.add(map3);
        Map<String, String> map4 = new HashMap<>();
        map4.put("tvTitle", "OPPO会员卡");
        map4.put("tvType", "OPPO会员卡");
        map4.put("imgIcon", "http://img2.imgtn.bdimg.com/it/u=1731244030,3089271680&fm=200&gp=0.jpg");
        arrayData.add(map4);
        // Data is set before setAdapter, so the first layout already sees all four entries.
        adapter.setArrayData(arrayData);
        recyclerView.setAdapter(adapter);

    }

    RecyclerView recyclerView;

    public void initTopbar() {
        findViewById(R.id.topbar_left_image).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        TextView tvTitle = (TextView) findViewById(R.id.topbar_title);
        tvTitle.setText("我的卡包");
        ((ImageView) findViewById(R.id.topbar_right_img)).setVisibility(View.INVISIBLE);
    }
}
