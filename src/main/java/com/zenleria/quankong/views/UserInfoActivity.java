/*
 * Shows a user's profile as one RecyclerView list. onCreate builds an ordered list of row maps
 * from the UserInfo in the launching intent and hands it to UserInfoAdapter. getData then requests
 * fresh profile data and the user's dynamics. The header, phone and album rows are kept in fields,
 * so the network callbacks overwrite keys in those same maps and call notifyDataSetChanged instead
 * of rebuilding the list. The adapter's delete action removes the friend and closes the screen on
 * success.
 */
package com.zenleria.quankong.views;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenleria.quankong.R;
import com.zenleria.quankong.adapters.UserInfoAdapter;
import com.zenleria.quankong.model.Dynamic;
import com.zenleria.quankong.model.UserInfo;
import com.zenleria.quankong.presenters.FriendDynamicHelper;
import com.zenleria.quankong.presenters.FriendsHelper;
import com.zenleria.quankong.presenters.PlayRoomHelper;
import com.zenleria.quankong.presenters.UserInfoHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class UserInfoActivity extends BaseActivity implements View.OnClickListener{

    /**
     * Profile received through the intent; it keeps that copy, because the refresh callback in
     * getData takes a parameter of the same name instead of updating this field.
     */
    UserInfo userInfo;
    RecyclerView recyclerView;
    UserInfoAdapter adapter;
    UserInfoHelper helper = new UserInfoHelper();

    /**
     * References to rows that also sit inside arrayData, held so later callbacks can change their
     * values in place; every other row is a local map that is not touched again.
     */
    Map<String, String> headItem;
    Map<String, String> phoneNumItem;
    Map<String, String> imagesItem;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_info);

        // Every row below reads from this object, so the launching intent has to carry a UserInfo
        // under the key "userinfo"; without it the first field access throws.
        userInfo = getIntent().getParcelableExtra("userinfo");

        initTopbar();

        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));

        List<Map<String, String>> arrayData = new ArrayList<>();

        Map<String, String> item;

        // Maps holding only a "type" entry carry no text or images; "100" opens the list and "101"
        // sits between content groups.
        item = new HashMap<>();
        item.put("type", "100");
        arrayData.add(item);

        //头部信息
        headItem = new HashMap<>();
        headItem.put("type", "1");
        headItem.put("imgIcon", userInfo.headimg);
        headItem.put("imgSex", ""+userInfo.sex);
        headItem.put("tvName", userInfo.username);
        // A null q_name leaves the label as the prefix alone, rather than concatenating the text
        // "null".
        headItem.put("tvID", "权控号：" +(userInfo.q_name!=null?userInfo.q_name:""));
        headItem.put("tvNickName", userInfo.nickname);
        arrayData.add(headItem);

        item = new HashMap<>();
        item.put("type", "101");
        arrayData.add(item);

        //手机
        phoneNumItem = new HashMap<>();
        phoneNumItem.put("type", "2");
        phoneNumItem.put("tvTitle", "电话");
        phoneNumItem.put("tvDetails", userInfo.mobile);
        phoneNumItem.put("imgMore", "4");
        arrayData.add(phoneNumItem);

        item = new HashMap<>();
        item.put("type", "101");
        arrayData.add(item);

        //地区
        item = new HashMap<>();
        item.put("type", "2");
        item.put("tvTitle", "地区");
        item.put("tvDetails", userInfo.address);
        item.put("imgMore", "4");
        arrayData.add(item);

        //相册
        imagesItem = new HashMap<>();
        imagesItem.put("type", "3");
        imagesItem.put("tvTitle", "个人相册");
        arrayData.add(imagesItem);

        item = new HashMap<>();
        item.put("type", "101");
        arrayData.add(item);

        //发送
        item = new HashMap<>();
        item.put("type", "4");
        item.put("tvSend", "发送");
        arrayData.add(item);

        item = new HashMap<>();
        item.put("type", "101");
        arrayData.add(item);

        item = new HashMap<>();
        item.put("type", "4");
        item.put("tvSend", "删除");
        arrayData.add(item);

        adapter = new UserInfoAdapter(this);
        adapter.setListener(new UserInfoAdapter.UserInfoAdapterListener() {
            @Override
            public void onDelete(int position) {
                FriendsHelper helper = new FriendsHelper();
                helper.deleteFriend(UserInfoHelper.getUserID(), userInfo.frendid+"", new FriendsHelper.DeleteFriendCallback() {
                    @Override
                    public void onSuccess() {
                        finish();
                    }
                });
            }
        });
        adapter.setArrayData(arrayData);
        recyclerView.setAdapter(adapter);

        getData();
    }

    /**
     * Starts two requests keyed by the shown user's id; each callback writes into its own row map
     * and refreshes the whole adapter, and neither depends on the other.
     */
    public void getData(){
        PlayRoomHelper helper = new PlayRoomHelper();
        helper.getUserinfo(userInfo.getUserid(), new PlayRoomHelper.GetUserinfoCallback() {
            @Override
            public void onGetUserinfoNetSeccess(UserInfo userInfo) {
                // These values come from the server's UserInfo, which shadows the field, so the
                // rows show fresh data while the userInfo field stays the intent copy.
                headItem.put("imgIcon", userInfo.headimg);
                headItem.put("imgSex", ""+userInfo.sex);
                headItem.put("tvName", userInfo.username);
                headItem.put("tvID", "权控号：" +(userInfo.q_name!=null?userInfo.q_name:""));
                headItem.put("tvNickName", userInfo.nickname);

                phoneNumItem.put("tvDetails", userInfo.mobile);

                adapter.userInfo = userInfo;
                adapter.notifyDataSetChanged();
            }
        });

        FriendDynamicHelper dynamicHelper = new FriendDynamicHelper();
        dynamicHelper.getLookFriendCircle(userInfo.getUserid(), 0, 1, new FriendDynamicHelper.LookFriendCircleCallback() {
            @Override
            public void onSuccess(List<Map<String, Object>> top, List<Dynamic> all) {
                // Fills imgIcon0 to imgIcon3, at most four images. The cap is checked after each
                // put, and between dynamics once the fourth slot is filled. Dynamics with null
                // images are skipped. Order follows each map's values() iteration.
                int imgIndex = 0;
                for (Dynamic dynamic : all){
                    if (dynamic.images !=null){
                        for (String img : dynamic.images.values()){
                            imagesItem.put(
                                    "imgIcon" +imgIndex, img);
                            // Worked case: with dynamics of three and two images, the first fills
                            // imgIcon0 to imgIcon2 and leaves imgIndex at 3. The second puts its
                            // first image at imgIcon3, and the cap breaks the inner loop. The
                            // containsKey check then ends the outer loop.
                            if (imgIndex>=3){
                                break;
                            }
                            imgIndex +=1;
                        }
                    }

                    if (imagesItem.containsKey("imgIcon3")){
                        break;
                    }
                }
                adapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * The back image routes to onClick. The right image is hidden with INVISIBLE, which keeps its
     * space in the layout.
     */
    public void initTopbar() {
        findViewById(R.id.topbar_left_image).setOnClickListener(this);
        TextView textView = (TextView) findViewById(R.id.topbar_title);
        textView.setText("详细资料");

        ImageView imageView = (ImageView) findViewById(R.id.topbar_right_img);
        imageView.setVisibility(View.INVISIBLE);
    }

    @Override
    public void onClick(View view) {
        // Only the back image is registered with this listener; any other view id falls through
        // with no effect.
        switch (view.getId()){
            case R.id.topbar_left_image:
                finish();
                break;
        }
    }

}
