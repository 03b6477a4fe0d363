/*
 * Product details screen built as a vertical RecyclerView. It gives ProductDetailsAdapter eight
 * rows whose only entry is "type", from "1" to "8". The order of the list is the order on screen.
 */
package com.zenleria.quankong.views;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.zenleria.quankong.R;
import com.zenleria.quankong.adapters.ProductDetailsAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Product details: the rows of ProductDetailsAdapter, from the picture carousel at the top down
 * to the detail rows.
 */
public class ProductDetailsActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // BaseActivity.onCreate registers the logout receiver, so it must run before this screen's
        // setup.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_product_details);
        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        List<Map<String, String>> list = new ArrayList<>();
        // The bounds are inclusive, so types 1 through 8 are built, each stored as a string.
        for (int type = 1; type <= 8; type++) {
            Map<String, String> map = new HashMap<>();
            map.put("type", "" + type);
            list.add(map);
        }
        ProductDetailsAdapter adapter = new ProductDetailsAdapter(this);
        adapter.setArrayData(list);
        recyclerView.setAdapter(adapter);
    }
}
