/*
 * Shows either the user's fans or the users they follow in one vertical list, chosen by the
 * intent's type extra. A value of 0, which is also the default, loads fans; any other value loads
 * follows. Both paths fill the same FansAdapter with the returned row maps and set a matching
 * title. The UserInfo list passed to each callback is not used.
 */
package com.zenleria.quankong.views;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.zenleria.quankong.R;
import com.zenleria.quankong.adapters.FansAdapter;
import com.zenleria.quankong.model.UserInfo;
import com.zenleria.quankong.presenters.FansHelper;
import com.zenleria.quankong.presenters.UserInfoHelper;

import java.util.List;
import java.util.Map;

public class FansActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fans);

        // type is read before initTopbar because initTopbar uses it to pick the title.
        type = getIntent().getIntExtra("type", 0);
        initTopbar();
        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        adapter = new FansAdapter(this);
        // The adapter is attached empty and filled when the request returns, which is why each
        // callback calls notifyDataSetChanged.
        recyclerView.setAdapter(adapter);
        if (type == 0) {
            helper.getFans(UserInfoHelper.getUserID(), new FansHelper.GetFansCallback() {
                @Override
                public void onSuccess(List<Map<String, String>> arrayData, List<UserInfo> userInfos) {
                    adapter.setArrayData(arrayData);
                    adapter.notifyDataSetChanged();
                }
            });
        }else{
            helper.getFocus(UserInfoHelper.getUserID(), new FansHelper.GetFocusCallback() {
                @Override
                public void onSuccess(List<Map<String, String>> arrayData, List<UserInfo> userInfos) {
                    adapter.setArrayData(arrayData);
                    adapter.notifyDataSetChanged();
                }
            });
        }
    }

    /**
     * The helper is created with the activity object, so it exists when onCreate runs.
     */
    FansHelper helper = new FansHelper();
    RecyclerView recyclerView;
    FansAdapter adapter;
    int type;

    public void initTopbar() {
        findViewById(R.id.topbar_left_image).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        TextView tvTitle = (TextView) findViewById(R.id.topbar_title);
        tvTitle.setText(type == 0 ? "我的粉丝" : "我的关注");
    }
}
