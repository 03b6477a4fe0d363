/*
 * Profile tab: a RecyclerView whose rows are string maps passed to MineAdapter. onCreate builds
 * fourteen rows; row 0 is the header with placeholder values, positions 1, 4 and 9 are empty maps,
 * and the rest are titled menu entries with icons. getData runs on creation and on every onResume,
 * starting four separate requests: user info, friends, followed users and fans. Each one writes
 * its own keys into row 0 and refreshes the adapter, so they may finish in any order.
 */
package com.zenleria.quankong.views;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;

import com.zenleria.quankong.R;
import com.zenleria.quankong.adapters.MineAdapter;
import com.zenleria.quankong.model.UserInfo;
import com.zenleria.quankong.presenters.FansHelper;
import com.zenleria.quankong.presenters.FriendsHelper;
import com.zenleria.quankong.presenters.MineHelper;
import com.zenleria.quankong.presenters.PlayRoomHelper;
import com.zenleria.quankong.presenters.UserInfoHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MineActivity extends TabActivity {
    RecyclerView recyclerView;
    MineAdapter adapter;
    List<Map<String,String>> list;
    View view;
    /**
     * One helper, reused by every getData call, serves both the user-info request and the friends
     * request.
     */
    MineHelper helper = new MineHelper();

    public MineActivity(Context context) {
        super(context);
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mine);
        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        adapter = new MineAdapter(getActivity());
        list = new ArrayList<>();
        // The header keys hold placeholder text and counts until the getData callbacks overwrite
        // them.
        Map<String ,String> item = new HashMap<>();
        item.put("imgHead","头像地址");
        item.put("tvUserName","");
        item.put("tvInfo","查看或编辑个人资料");
        item.put("tvFriendCount","10");
        item.put("tvFocusOn","3");
        item.put("tvFans","23");
        item.put("tvQID","权控号：213142");
        list.add(item);
        // Empty maps carry no keys; positions 1, 4 and 9 are taken by these.
        list.add(new HashMap<String,String>());
        item = new HashMap<>();
        item.put("tvTitle","钱包");
        // The map holds only strings, so the drawable reference is the prefix followed by the
        // resource ID in decimal.
        item.put("imgIcon","drawable://"+ R.drawable.ic_wallet);
        item.put("imgRight","drawable://" + R.drawable.ic_arrow_right);
        list.add(item);
        item = new HashMap<>();
        item.put("tvTitle","我的订单");
        item.put("imgIcon","drawable://"+ R.drawable.ic_order);
        item.put("imgRight","drawable://" + R.drawable.ic_arrow_right);
        list.add(item);
        list.add(new HashMap<String,String>());
        item = new HashMap<>();
        item.put("tvTitle","谁看过我");
        item.put("imgIcon","drawable://"+ R.drawable.ic_history_green);
        list.add(item);
        item = new HashMap<>();
        item.put("tvTitle","我看过谁");
        item.put("imgIcon","drawable://"+ R.drawable.ic_history_red);
        list.add(item);
        item = new HashMap<>();
        item.put("tvTitle","我的店铺");
        item.put("imgIcon","drawable://"+ R.drawable.ic_shop);
        list.add(item);
        item = new HashMap<>();
        item.put("tvTitle","收藏");
        item.put("imgIcon","drawable://"+ R.drawable.ic_collection);
        list.add(item);
        list.add(new HashMap<String,String>());
        item = new HashMap<>();
        item.put("tvTitle","相册");
        item.put("imgIcon","drawable://"+ R.drawable.ic_photo);
        list.add(item);
        item = new HashMap<>();
        item.put("tvTitle","设置");
        item.put("imgIcon","drawable://"+ R.drawable.ic_setup);
        list.add(item);
        item = new HashMap<>();
        item.put("tvTitle","多账号登录");
        item.put("imgIcon","drawable://"+ R.drawable.default_head);
        list.add(item);
        item = new HashMap<>();
        item.put("tvTitle","权控客服");
        item.put("imgIcon","drawable://"+ R.drawable.ic_history_red);
        list.add(item);
        adapter.setArrayData(list);
        recyclerView.setAdapter(adapter);
        // Data is first requested right after the adapter is attached; onResume requests it again.
        getData();
    }

    @Override
    public void onResume() {
        super.onResume();
        getData();
    }

    /**
     * Every callback updates row 0 in place and calls notifyDataSetChanged, so the rest of the
     * list is never rebuilt.
     */
    public void getData(){
        helper.getUserinfo(UserInfoHelper.getUserID(), new PlayRoomHelper.GetUserinfoCallback() {
            @Override
            public void onGetUserinfoNetSeccess(final UserInfo userInfo) {
                // Only the head image, name, sign and ID keys change here; the three counts come
                // from the other requests.
                Map<String, String> item = list.get(0);
                item.put("imgHead",userInfo.headimg);
                item.put("tvUserName",userInfo.nickname);
                // A null or empty sign falls back to the default prompt text.
                item.put("tvInfo",TextUtils.isEmpty(userInfo.usersign) ? "查看或编辑个人资料" : userInfo.usersign);
                item.put("tvQID","权控号：" + userInfo.getQ_name());
                adapter.userInfo = userInfo;
                adapter.notifyDataSetChanged();
            }
        });
        helper.getFriends(new FriendsHelper.GetFrendsListCallback() {
            @Override
            public void onSuccess(ArrayList<Object> friends) {
                // Counts only UserInfo entries; for example a list holding two UserInfo objects
                // and one other object gives "2".
                int count = 0;
                for (Object friend : friends) {
                    if (friend instanceof UserInfo) count++;
                }
                list.get(0).put("tvFriendCount", "" + count);
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onFailure() {
            }
        });
        FansHelper fansHelper = new FansHelper();
        fansHelper.getFocus(UserInfoHelper.getUserID(), new FansHelper.GetFocusCallback() {
            @Override
            public void onSuccess(List<Map<String, String>> focus, List<UserInfo> userInfos) {
                // The count is the size of the focus list, so an empty list shows "0".
                list.get(0).put("tvFocusOn", "" + focus.size());
                adapter.notifyDataSetChanged();
            }
        });
        fansHelper.getFans(UserInfoHelper.getUserID(), new FansHelper.GetFansCallback() {
            @Override
            public void onSuccess(List<Map<String, String>> fans, List<UserInfo> userInfos) {
                // The fan count is the size of the fans list; the userInfos list is not used here.
                list.get(0).put("tvFans", "" + fans.size());
                adapter.notifyDataSetChanged();
            }
        });
    }

}
