/*
 * Shows a three-column grid of room backgrounds to pick from. onCreate builds a fixed list of
 * seven maps, each holding an image reference under "imgIcon" and a display name under "tvName",
 * and hands it to SelectRoomBackgroundAdapter. No selection handling is set up in this activity
 * itself.
 */
package com.zenleria.quankong.views;

import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenleria.quankong.R;
import com.zenleria.quankong.adapters.SelectRoomBackgroundAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class SelectRoomBackgroundActivity extends BaseActivity
{
    RecyclerView recyclerView;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Uses the activity_setting layout, which must contain recyclerView and the top bar views
        // used in initTopbar.
        setContentView(R.layout.activity_setting);
        initTopbar();
        recyclerView = (RecyclerView)findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new GridLayoutManager(this, 3));
        SelectRoomBackgroundAdapter adapter = new SelectRoomBackgroundAdapter(this);
        ArrayList<Map<String, String>> list = new ArrayList<>();
        Map<String, String> map = new HashMap<String, String>();
        map.put("imgIcon", "drawable://2131230963");
        map.put("tvName", "默认背景");
        list.add(map);
         // The same variable is given a new map for each entry, so earlier entries in the list
         // keep their own values.
         map = new HashMap<String, String>();
        map.put("imgIcon", "drawable://2131230957");
        map.put("tvName", "背景1");
        list.add(map);
         map = new HashMap<String, String>();
        map.put("imgIcon", "drawable://2131230958");
        map.put("tvName", "背景2");
        list.add(map);
         map = new HashMap<String, String>();
        map.put("imgIcon", "drawable://2131230959");
        map.put("tvName", "背景3");
        list.add(map);
         map = new HashMap<String, String>();
        map.put("imgIcon", "drawable://2131230960");
        map.put("tvName", "背景4");
        list.add(map);
         map = new HashMap<String, String>();
        map.put("imgIcon", "drawable://2131230961");
        map.put("tvName", "背景5");
        list.add(map);
         map = new HashMap<String, String>();
        map.put("imgIcon", "drawable://2131230962");
        map.put("tvName", "背景6");
        list.add(map);
        // Rows appear in the order added: the default first, then backgrounds 1 to 6.
        adapter.setArrayData(list);
        recyclerView.setAdapter(adapter);
    }

    public void initTopbar()
    {
        // The back arrow closes the screen. The right image is hidden below because this screen
        // has no top-bar action.
        findViewById(R.id.topbar_left_image).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                finish();
            }
        });
        ((TextView) findViewById(R.id.topbar_title)).setText("选择背景");
        ((ImageView) findViewById(R.id.topbar_right_img)).setVisibility(View.INVISIBLE);
    }

}
