/*
 * Shows the user's card list from a fixed data set built in code: a header row and three card rows
 * are assembled in onCreate, handed to CardsAdapter and shown in a vertical RecyclerView. Nothing
 * is fetched or refreshed. The top bar offers only a back button, which finishes the activity.
 */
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

public class CardsActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cards);
        initTopbar();
        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));

        CardsAdapter adapter = new CardsAdapter(this);
        // Each row is a map keyed by names such as tvTitle. The header row carries tvTitle and
        // tvDetails, while each card row carries tvTitle, tvType and imgIcon, so rows differ in
        // which keys are present.
        List<Map<String, String>> arrayData = new ArrayList<>();
        Map<String, String> headerRow = new HashMap<>();
        headerRow.put("tvTitle", "卡");
        headerRow.put("tvDetails", "查看全部(33)");
        arrayData.add(headerRow);
        Map<String, String> sunorshopCard = new HashMap<>();
        sunorshopCard.put("tvTitle", "SUNORSHOP");
        sunorshopCard.put("tvType", "SUNORSHOP阳光名店");
        sunorshopCard.put("imgIcon", "http://img2.imgtn.bdimg.com/it/u=3509845211,4258830697&fm=200&gp=0.jpg");
        arrayData.add(sunorshopCard);
        Map<String, String> metroCard = new HashMap<>();
        metroCard.put("tvTitle", "深圳市地铁");
        metroCard.put("tvType", "深圳市地铁乘车码");
        metroCard.put("imgIcon", "http://img0.imgtn.bdimg.com/it/u=3457706147,3523727717&fm=200&gp=0.jpg");
        arrayData.add(metroCard);
        Map<String, String> oppoCard = new HashMap<>();
        oppoCard.put("tvTitle", "OPPO会员卡");
        oppoCard.put("tvType", "OPPO会员卡");
        oppoCard.put("imgIcon", "http://img2.imgtn.bdimg.com/it/u=1731244030,3089271680&fm=200&gp=0.jpg");
        arrayData.add(oppoCard);
        // The data is set before setAdapter, so the first layout already sees all four rows and no
        // notify call is needed.
        adapter.setArrayData(arrayData);
        recyclerView.setAdapter(adapter);

    }

    RecyclerView recyclerView;

    /**
     * Wires the back button to finish and sets the fixed title. The right image is hidden with
     * INVISIBLE rather than GONE, so it keeps its space in the bar.
     */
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
