/*
 * Shows one chat group's profile (name, notice, member count and a horizontal strip of members)
 * for the group id passed in the launching intent, and lets the user save edits, quit the group,
 * add members or open group messaging. onCreate wires the views and fetches the group details
 * once, and that result also decides whether editing is allowed. onResume fetches the member list
 * again each time the screen comes back, so members added on another screen show up on return. The
 * click handler depends on the fetched details and member list kept in fields, and until each
 * arrives the actions that need it do nothing or show a toast.
 */
package com.zenleria.quankong.views;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.OrientationHelper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.tencent.TIMGroupDetailInfo;
import com.zenleria.quankong.R;
import com.zenleria.quankong.adapters.GroupinfoAdapter;
import com.zenleria.quankong.model.UserInfo;
import com.zenleria.quankong.presenters.GroupinfoHelper;
import com.zenleria.quankong.presenters.UserInfoHelper;
import com.zenleria.quankong.utils.KeyboardUtil;
import com.zenleria.quankong.utils.UIUtils;
import com.zenleria.quankong.views.customviews.AlertDialog;

import java.util.ArrayList;
import java.util.List;

public class GroupInfoAcitivty extends BaseActivity implements View.OnClickListener {

    /**
     * Taken from the "groupid" intent extra. Every helper call and the extras sent to other
     * screens use it.
     */
    public String groupid;
    GroupinfoHelper helper = new GroupinfoHelper();
    GroupinfoAdapter adapter;
    RecyclerView recyclerView;
    TextView tvMemberCount;
    EditText etGroupName;
    EditText etGroupNotification;
    /**
     * Latest member list from onResume. It stays null until the first fetch succeeds, and while it
     * is null the add-member action does nothing.
     */
    ArrayList<UserInfo> groupMembers;
    /**
     * Group details from the first fetch. It is null until then, and the send-message action
     * checks for that.
     */
    TIMGroupDetailInfo groupInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_groupinfo);
        groupid = getIntent().getStringExtra("groupid");
        initTopbar();
        etGroupName = (EditText) findViewById(R.id.etGroupName);
        etGroupNotification = (EditText) findViewById(R.id.etGroupNotification);
        tvMemberCount = (TextView) findViewById(R.id.tvMemberCount);
        findViewById(R.id.tvAddGroupMember).setOnClickListener(this);
        findViewById(R.id.tvQuitGroup).setOnClickListener(this);
        findViewById(R.id.tvSendMsg).setOnClickListener(this);

        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        // One row laid out horizontally, so members scroll sideways in a single line.
        GridLayoutManager layoutManager = new GridLayoutManager(this, 1, OrientationHelper.HORIZONTAL, false);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new GroupinfoAdapter(this);
        recyclerView.setAdapter(adapter);

        // The details arrive asynchronously and only the success case is handled here. The edit
        // fields keep their layout contents until success runs.
        helper.getGroupInfo(groupid, new GroupinfoHelper.GetGroupInfoCallback() {
            @Override
            public void success(TIMGroupDetailInfo groupInfo) {

                // The ownership check uses the callback argument directly, so it does not depend
                // on the field assignment that follows.
                permissionsCheck(groupInfo);
                GroupInfoAcitivty.this.groupInfo = groupInfo;

                etGroupName.setText(groupInfo.getGroupName());
                etGroupNotification.setText(groupInfo.getGroupNotification());
                // The label reads, for example, "群成员 5 人" for a group of five members.
                tvMemberCount.setText("群成员 " + groupInfo.getMemberNum() + " 人");
            }
        });
    }

    /**
     * 根据权限绑定不同的页面
     */
    public void permissionsCheck(TIMGroupDetailInfo groupInfo) {
        // Anyone other than the group owner gets a hidden save button and cannot edit the name or
        // notice. INVISIBLE keeps the button's space, and the owner keeps the layout defaults.
        if (!UserInfoHelper.getUserID().equals(groupInfo.getGroupOwner())) {
            findViewById(R.id.topbar_right_tv).setVisibility(View.INVISIBLE);
            etGroupName.setEnabled(false);
            etGroupNotification.setEnabled(false);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Runs on every resume rather than once in onCreate, so the strip reflects members added
        // elsewhere.
        helper.getGroupMembers(groupid, new GroupinfoHelper.GetGroupMembersIDsCallback() {
            @Override
            public void success(List<UserInfo> groupMembers) {

                // Kept as an ArrayList because the field is later sent with
                // putParcelableArrayListExtra, which requires that type.
                GroupInfoAcitivty.this.groupMembers = (ArrayList<UserInfo>) groupMembers;

                adapter.setArrayData(GroupInfoAcitivty.this.groupMembers);
                adapter.notifyDataSetChanged();
            }

        });

    }

    public void initTopbar() {
        findViewById(R.id.topbar_left_image).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        TextView tvTitle = (TextView) findViewById(R.id.topbar_title);
        tvTitle.setText("群资料");
        TextView tvRight = (TextView) findViewById(R.id.topbar_right_tv);
        tvRight.setText("完成");
        tvRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Sends the current text of both fields even if unchanged. The screen closes only
                // after the helper reports success.
                helper.saveGroupInfo(groupid, etGroupName.getText().toString(), etGroupNotification.getText().toString(), new GroupinfoHelper.SaveGroupInfoCallback() {
                    @Override
                    public void success() {
                        finish();
                    }
                });
            }
        });
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tvQuitGroup:

                // Quitting asks for confirmation first. The group is left, and the screen closed,
                // only after OK is pressed and the helper reports success.
                AlertDialog dialog = new AlertDialog(this);
                dialog.setMsg("确定要退出该聊天群？");
                dialog.setTitle("提示");
                dialog.setListener(new AlertDialog.AlertDialogListener() {
                    @Override
                    public void onDialogOKClick() {
                        helper.quitGroup(groupid, new GroupinfoHelper.QuitGroupCallback() {
                            @Override
                            public void success() {
                                finish();
                            }
                        });
                    }
                });
                dialog.show();
                break;
            case R.id.tvAddGroupMember:
                // Nothing happens until onResume's member fetch has succeeded, so the next screen
                // always receives a member list. The extra key here is "groupID", unlike the
                // "groupid" this screen reads.
                if (groupMembers != null) {
                    Intent intent = new Intent(GroupInfoAcitivty.this, AddGroupMemberActivity.class);
                    intent.putExtra("groupID", groupid);
                    intent.putParcelableArrayListExtra("groupMembers", groupMembers);
                    startActivity(intent);
                }

                break;
            case R.id.tvSendMsg:
                // If the details have not loaded yet, a toast is shown and the handler returns
                // early.
                if (groupInfo == null) {
                    UIUtils.toastLongMessage("未获取到聊天群信息");
                    return;
                }
                // The group is packed into a UserInfo, with its id as userid, its name as nickname
                // and its face URL as headimg, and sent to SendGroupMsgActivity under the
                // "userInfo" extra.
                UserInfo userInfo = new UserInfo();
                userInfo.userid = groupInfo.getGroupId();
                userInfo.nickname = groupInfo.getGroupName();
                userInfo.headimg = groupInfo.getFaceUrl();

                Intent intent = new Intent(this, SendGroupMsgActivity.class);
                intent.putExtra("userInfo", userInfo);
                startActivity(intent);
                break;
        }
    }

    @Override
    public void finish() {
        // Hides the keyboard for both edit fields before closing. The back arrow, save and quit
        // paths all end here.
        KeyboardUtil.hiddenKeyboard(etGroupName);
        KeyboardUtil.hiddenKeyboard(etGroupNotification);
        super.finish();
    }
}
