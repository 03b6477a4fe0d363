/*
 * Builds a two-list category screen from generated sample data: a left list of 15 labels and a
 * right panel of 15 item maps, each in its own vertical RecyclerView. Both lists are filled in the
 * same loop. The right adapter receives an image URL, the first left label as its heading, and the
 * item maps.
 */
package com.zenleria.quankong.views;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.WindowManager;

import com.zenleria.quankong.R;
import com.zenleria.quankong.adapters.CatoryLeftAdapter;
import com.zenleria.quankong.adapters.CatoryRightAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CatoryActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_catory);
        // Keeps the soft keyboard hidden when the screen opens.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        initTopbar();
        rvLeft = (RecyclerView) findViewById(R.id.rvLeft);
        rvLeft.setLayoutManager(new LinearLayoutManager(this));

        rvRight = (RecyclerView) findViewById(R.id.rvRight);
        rvRight.setLayoutManager(new LinearLayoutManager(this));

        List<Map<String, String>> arrayData = new ArrayList<>();
        List<String> leftLabels = new ArrayList<>();
        for (int i = 0; i < 15; i++) {
            Map<String, String> item = new HashMap<>();
            // The title suffix is i times 1.32 converted to text with double formatting, so i = 0
            // gives 0.0 and i = 1 gives 1.32.
            item.put("tvTitle", "手机卡" + i * 1.32);
            // The key is spelled imgIcom, and any code that reads these maps must use that same
            // spelling.
            item.put("imgIcom", "https://ss0.bdstatic.com/70cFvHSh_Q1YnxGkpoWK1HF6hhy/it/u" +
                    "=3353093056,3590048604&fm=27&gp=0.jpg");
            arrayData.add(item);
            leftLabels.add("热门搜索" + i);
        }

        CatoryLeftAdapter adapter = new CatoryLeftAdapter(this);
        adapter.setArrayData(leftLabels);
        rvLeft.setAdapter(adapter);

        CatoryRightAdapter rightAdapter = new CatoryRightAdapter(this);
        // The right panel is headed by the first left label. leftLabels always has 15 items here,
        // so get(0) cannot fail.
        rightAdapter.setArrayData("http://h.hiphotos.baidu.com/image/pic/item" +
                        "/0e2442a7d933c895065daab8dd1373f0830200d5.jpg",
                leftLabels.get(0), arrayData);
        rvRight.setAdapter(rightAdapter);
    }

    RecyclerView rvLeft;
    RecyclerView rvRight;

    /**
     * Only the back button is wired; the title and other top bar views are left as the layout
     * defines them.
     */
    public void initTopbar() {
        findViewById(R.id.topbar_left_image).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }
}
