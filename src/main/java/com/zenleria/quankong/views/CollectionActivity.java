/*
 * Lists the user's collected items in a three-column grid. onCreate attaches an empty
 * CollectionAdapter first, then requests the collections through CollectionHelper. On success it
 * replaces the adapter's data and notifies it. The custom top bar offers only a back button.
 */
package com.zenleria.quankong.views;

import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenleria.quankong.R;
import com.zenleria.quankong.adapters.CollectionAdapter;
import com.zenleria.quankong.presenters.CollectionHelper;
import com.zenleria.quankong.presenters.UserInfoHelper;

import java.util.List;
import java.util.Map;

public class CollectionActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_collection);
        initTopbar();
        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);

        recyclerView.setLayoutManager(new GridLayoutManager(this, 3));
        adapter = new CollectionAdapter(this);
        recyclerView.setAdapter(adapter);
        // helper is already usable here because field initializers run when the activity object is
        // constructed, before onCreate.
        helper.getCollections(UserInfoHelper.getUserID(), 0, new CollectionHelper.GetCollectionsCallback() {
            @Override
            public void onSuccess(List<Map<String, String>> arrayData) {
                adapter.setArrayData(arrayData);
                // notifyDataSetChanged is required because the adapter was already attached, and
                // showing nothing, when the data arrived.
                adapter.notifyDataSetChanged();
            }
        });
    }

    CollectionHelper helper = new CollectionHelper();
    RecyclerView recyclerView;

    CollectionAdapter adapter;

    public void initTopbar() {
        ImageView imgLeft = (ImageView) findViewById(R.id.imgLeft);
        imgLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        TextView tvTitle = (TextView) findViewById(R.id.tvTitle);
        tvTitle.setText("我的收藏");
        // Both right-side controls are hidden with INVISIBLE, so they keep their space in the bar.
        findViewById(R.id.tvRight).setVisibility(View.INVISIBLE);
        findViewById(R.id.imgRight2).setVisibility(View.INVISIBLE);
    }
}
