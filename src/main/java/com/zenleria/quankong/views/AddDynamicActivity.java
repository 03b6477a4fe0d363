/*
 * Composes and publishes a post made of text and up to nine pictures. The picture grid is backed
 * by a list of maps: every entry has type "1", picture entries carry a "path", and a trailing
 * entry without one is the add tile. Tapping the tile opens a multi-picture chooser whose results
 * replace the list. The publish button sends the text and picture paths through AddDynamicHelper
 * on a worker thread. The chooser is given this activity as its listener and receives the
 * activity's result and permission callbacks.
 */
package com.zenleria.quankong.views;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenleria.quankong.R;
import com.zenleria.quankong.adapters.AddDynamicAdapter;
import com.zenleria.quankong.presenters.AddDynamicHelper;
import com.zenleria.quankong.presenters.UserInfoHelper;
import com.zenleria.quankong.utils.UIUtils;
import com.zenleria.quankong.webview.ChooseMultiplePictureDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AddDynamicActivity extends BaseActivity implements ChooseMultiplePictureDialog.ChoosePictureDialogListener, AddDynamicAdapter.AddDynamicAdapterListener, View.OnClickListener {

    /**
     * Picture path passed in through the "path" intent extra; when non-empty it becomes the first
     * grid entry.
     */
    String path;
    RecyclerView recyclerView;
    EditText etContent;
    AddDynamicAdapter adapter;
    /**
     * Read and changed by onCreate, onResult, onItemClick and the publish thread; the adapter is
     * given this same list, so onResult changes it in place and then only notifies.
     */
    List<Map<String ,String>> list; //1代表图片
    ChooseMultiplePictureDialog chooseMultiplePictureDialog;
    AddDynamicHelper helper=new AddDynamicHelper();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_dynamic);

        path = getIntent().getStringExtra("path");

        initTopbar();

        chooseMultiplePictureDialog = new ChooseMultiplePictureDialog(this);
        chooseMultiplePictureDialog.setListener(this);

        findViewById(R.id.tvPublished).setOnClickListener(this);
        etContent = (EditText) findViewById(R.id.etContent);
        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new GridLayoutManager(this, 3));
        list = new ArrayList();
        // With a path the list starts as [picture, tile], size 2; without one it is just [tile],
        // size 1.
        if (!TextUtils.isEmpty(path)) {
            Map<String, String> map = new HashMap<>();
            map.put("type", "1");
            map.put("path", path);
            list.add(map);
        }//1代表图片
        Map<String, String> map = new HashMap<>();
        map.put("type", "1");
        list.add(map);

        adapter = new AddDynamicAdapter(this);
        adapter.setArrayData(list);
        recyclerView.setAdapter(adapter);

        adapter.setListener(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        // Every result is passed on to the chooser before the base activity sees it.
        chooseMultiplePictureDialog.onActivityResult(requestCode, resultCode, data);
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Permission answers go to the chooser as well.
        chooseMultiplePictureDialog.onRequestPermissionsResult(requestCode, permissions, grantResults);
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void onResult(ArrayList<String> paths) {
        // A null selection leaves the grid unchanged; an empty one clears it down to the add tile.
        if (paths == null) return;
        // The chooser's selection replaces all earlier pictures, including one from the intent
        // extra, instead of adding to them.
        list.clear();
        for (String path : paths) {
            Map<String, String> map = new HashMap<>();
            map.put("type", "1");
            map.put("path", path);
            list.add(map);
        }
        // The tile is appended only while the list holds fewer than nine pictures: eight pictures
        // give size 9 with the tile, and nine pictures give size 9 with no tile.
        if (list.size() < 9) {
            Map<String, String> map = new HashMap<>();
            map.put("type", "1");
            list.add(map);
        }
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onCancel() {
        chooseMultiplePictureDialog.dissmissOnMainThread();
    }

    @Override
    public void onItemClick(int postion) {
        // Only the last position can hold the tile, and the chooser opens only while the list has
        // fewer than nine entries.
        if (postion == list.size() - 1) {
            if (list.size() < 9) {
                chooseMultiplePictureDialog.showOnMainThread();
            }
        }
    }

    /**
     * Back finishes the activity, and the right icon is made INVISIBLE, so it is hidden but still
     * takes its space.
     */
    public void initTopbar() {
        final ImageView topbar_left_image = (ImageView) findViewById(R.id.topbar_left_image);
        topbar_left_image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AddDynamicActivity.this.finish();
            }
        });
        final View topbar_right_img = findViewById(R.id.topbar_right_img);
        topbar_right_img.setVisibility(View.INVISIBLE);
        final TextView topbar_title = (TextView) findViewById(R.id.topbar_title);
        topbar_title.setText("动态");
    }

    @Override
    public void onClick(final View v) {
        // The button is disabled before the worker thread starts, so a second tap cannot publish
        // twice; both callbacks enable it again.
        v.setClickable(false);
        v.setEnabled(false);
        UIUtils.toastLongMessage("发布中...");
        new Thread(new Runnable() {
            @Override
            public void run() {

                String[] imgs;
                // Every picture is sent, the add tile (the last entry, when there is one) is not.
                // For example, two pictures plus the add tile give size 3 and an imgs array of
                // length 2; nine pictures have no tile. A size of 1 gives an empty array.
                int pictures = list.get(list.size() - 1).containsKey("path") ? list.size() : list.size() - 1;
                if (list.size() == 1) {
                    imgs = new String[0];
                } else {
                    imgs = new String[pictures];
                    for (int i = 0; i < pictures; i++) {
                        imgs[i] = list.get(i).get("path");
                    }
                }
                // Sends the current user's id, the text as typed (possibly empty) and the paths.
                // Success finishes the activity, and failure leaves the screen open with the
                // button usable again.
                helper.addFriendMessage(UserInfoHelper.getUserID(), etContent.getText().toString(), imgs, new AddDynamicHelper.AddFriendMessageCallback() {
                    @Override
                    public void onSuccess() {
                        AddDynamicActivity.this.finish();
                        v.setClickable(true);
                        v.setEnabled(true);
                    }

                    @Override
                    public void onFail() {
                        v.setClickable(true);
                        v.setEnabled(true);
                    }
                });
            }
        }).start();
    }
}
