/*
 * Lets the user pick friends, either to create a new private group or to invite them into an
 * existing one. The "groupMembers" intent extra decides the mode. Without it, the top-right action
 * creates a group named after the user's nickname and posts a notice message into it. With it, the
 * action invites the picked friends into "groupID". refreshData loads the friend list into the
 * adapter and fetches the user's own profile, which both actions check before they run. Taps
 * toggle each UserInfo's selected flag, and getUserids collects the selected ids when the action
 * fires.
 */
package com.zenleria.quankong.views;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.baoyz.widget.PullRefreshLayout;
import com.google.gson.Gson;
import com.zenleria.quankong.R;
import com.zenleria.quankong.adapters.AddGroupMemberAdapter;
import com.zenleria.quankong.model.BaseResponse;
import com.zenleria.quankong.model.UserInfo;
import com.zenleria.quankong.presenters.FriendsHelper;
import com.zenleria.quankong.presenters.PlayRoomHelper;
import com.zenleria.quankong.presenters.SendMsgHelper;
import com.zenleria.quankong.presenters.UserInfoHelper;
import com.zenleria.quankong.utils.UIUtils;

import java.util.ArrayList;

public class AddGroupMemberActivity extends BaseActivity implements AddGroupMemberAdapter.AddGroupMemberAdapterListener {

    RecyclerView recyclerView;
    AddGroupMemberAdapter adapter;
    PullRefreshLayout pullRefreshLayout;
    /**
     * Friend list from the last successful load; it is null until then, and onItemClick ignores
     * taps while it is null.
     */
    ArrayList<Object> userinfos;
    FriendsHelper helper=new FriendsHelper();
    /**
     * Current user's profile, set asynchronously by refreshData; both top-bar actions show a toast
     * and stop while it is null.
     */
    UserInfo userinfo;
    /**
     * Members already in the group, from the intent; null selects create mode. It is handed to the
     * adapter together with each friend list.
     */
    ArrayList<UserInfo> groupMembers;
    String groupID;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_group_member);

        groupMembers=getIntent().getParcelableArrayListExtra("groupMembers");
        groupID=getIntent().getStringExtra("groupID");

        initTopbar();
        // The callbacks of refreshData use adapter and pullRefreshLayout, which are only assigned
        // further down, so those callbacks must not run before onCreate finishes.
        refreshData();
        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));

        pullRefreshLayout = (PullRefreshLayout) findViewById(R.id.pullRefreshLayout);
        pullRefreshLayout.setRefreshStyle(1);
        pullRefreshLayout.setOnRefreshListener(new PullRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refreshData();
            }
        });

        adapter = new AddGroupMemberAdapter(this);
        recyclerView.setAdapter(adapter);
    }


    public void initTopbar() {
        final View topbar_left_image = findViewById(R.id.topbar_left_image);
        topbar_left_image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AddGroupMemberActivity.this.finish();
            }
        });
        final TextView topbar_title = (TextView) findViewById(R.id.topbar_title);
        topbar_title.setText("选择好友");
        TextView topbar_right_tv=(TextView)findViewById(R.id.topbar_right_tv);
        if(groupMembers==null){
            topbar_right_tv.setText("创建");
            topbar_right_tv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(userinfo==null){
                        UIUtils.toastShortMessage("未获取到用户信息");
                        return;
                    }
                    ArrayList<String> userids=getUserids();
                    // The group name is the nickname followed by a fixed suffix; userids is empty
                    // when nothing is selected.
                    helper.createPrivateGroup(userids, userinfo.nickname+"的聊天群", new FriendsHelper.CreatePrivateGroupCallback() {
                        @Override
                        public void success(String groupID) {
                            // Once the group exists, a BaseResponse with error code 10 and a fixed
                            // text is serialised to JSON and sent as a group text message to the
                            // new groupID, and then the screen closes.
                            BaseResponse baseResponse=new BaseResponse();
                            baseResponse.error=10;
                            baseResponse.msg="有新人加入";
                            new SendMsgHelper().sendGroupTextMessage(new Gson().toJson(baseResponse),groupID);
                            AddGroupMemberActivity.this.finish();
                        }
                    });
                }
            });
        }else{
            topbar_right_tv.setText("完成");
            topbar_right_tv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(userinfo==null){
                        UIUtils.toastShortMessage("未获取到用户信息");
                        return;
                    }
                    ArrayList<String> userids=getUserids();
                    // Only success is handled; it closes the screen.
                    helper.inviteGroupMember(groupID, userids, new FriendsHelper.InviteGroupMemberCallback() {
                        @Override
                        public void success() {
                            AddGroupMemberActivity.this.finish();
                        }
                    });
                }
            });
        }
    }

    /**
     * Walks the adapter's own list and skips entries that are not UserInfo. It keeps ids of
     * entries with selected==1 whose id is non-empty and not "-1". For example, A(selected, "7"),
     * B(selected, "-1") and C(unselected, "9") give ["7"].
     */
    public ArrayList<String> getUserids(){
        ArrayList<String> userids=new ArrayList<>();
        for (int i=0;i<adapter.list.size();i++){
            Object entry=adapter.list.get(i);
            if(entry instanceof UserInfo){
                UserInfo user=(UserInfo)entry;
                if(user.selected==1&&!TextUtils.isEmpty(user.getUserid())&&!"-1".equals(user.getUserid())){
                    userids.add(user.getUserid());
                }
            }
        }
        return userids;
    }

    public void refreshData(){
        // Each pull to refresh repeats both requests. On success the adapter receives the new list
        // plus groupMembers, the click listener is set again and the spinner stops; on failure
        // only the spinner stops.
        helper.getFrendsList(UserInfoHelper.getUserID(), new FriendsHelper.GetFrendsListCallback() {
            @Override
            public void onSuccess(ArrayList<Object> userinfos) {
                AddGroupMemberActivity.this.userinfos=userinfos;
                adapter.setArrayData(AddGroupMemberActivity.this.userinfos,groupMembers);
                adapter.setItemClicklistener(AddGroupMemberActivity.this);
                adapter.notifyDataSetChanged();
                pullRefreshLayout.setRefreshing(false);
            }

            @Override
            public void onFailure() {
                pullRefreshLayout.setRefreshing(false);
            }
        });
        // Only a success callback is given; it stores the profile that the top-bar actions need.
        helper.getUserinfo(UserInfoHelper.getUserID(), new PlayRoomHelper.GetUserinfoCallback() {
            @Override
            public void onGetUserinfoNetSeccess(UserInfo userinfo) {
                AddGroupMemberActivity.this.userinfo=userinfo;
            }
        });
    }

    @Override
    public void onItemClick(int postion, AddGroupMemberAdapter.MyViewHolder v) {
        // Taps are ignored until the first list load succeeds.
        if (userinfos == null) return;
        Object object = adapter.list.get(postion);

        if(object instanceof UserInfo){
            UserInfo user=(UserInfo)object;
            // Uses the same test as getUserids. An entry that counts as selected is cleared; any
            // other entry is set to 1. An entry with an empty or "-1" id therefore stays at 1 on
            // each tap, yet getUserids never returns it.
            if(user.selected==1&&!TextUtils.isEmpty(user.getUserid())&&!"-1".equals(user.getUserid())){
                user.selected = 0;
            }else{
                user.selected = 1;
            }
        }
        adapter.notifyDataSetChanged();
    }
}
