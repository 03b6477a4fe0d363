/*
 * Bottom-tab main screen. Five TabActivity views are built up front, but each one is attached to
 * the main_content frame, and receives onCreate, only when changeTab first selects it. The static
 * selectedIndex records the current tab, and lifecycle, activity-result, permission and key events
 * are passed only to that tab once it is created. Any code can switch tabs by broadcasting
 * CHANAGE_TAB through selectTab, which MyBrodcast handles; IM broadcasts reach
 * MyIMMessageReceiver, which either shows a forced-offline dialog or refreshes the message tab.
 * Both receivers are registered in onCreate and unregistered in onDestroy.
 */
package com.zenleria.quankong.views;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.tencent.TIMCallBack;
import com.tencent.TIMGroupManager;
import com.zenleria.quankong.R;
import com.zenleria.quankong.im.IMMessageListener;
import com.zenleria.quankong.im.IMMessageReceiver;
import com.zenleria.quankong.model.BaseResponse;
import com.zenleria.quankong.presenters.UserInfoHelper;
import com.zenleria.quankong.utils.ApplicationUtil;
import com.zenleria.quankong.views.customviews.AlertDialog;

import java.util.ArrayList;
import java.util.List;

public class MainActivity extends BaseActivity implements View.OnClickListener {


    FrameLayout mainContent;
    /**
     * Indices 0 to 4 follow the order of the adds in onCreate and must match the layouts in
     * onClick; newMessage casts index 3 to MsgActivity.
     */
    List<TabActivity> tabActivities;
    private ImageView mChatImageView,mContactsImageView,mDiscoverImageView,mMsgImageView,mMineImageView;
    private TextView mChatTextView,mContactsTextView,mDiscoverTextView,mMsgTextView,mMineTextView;
    /**
     * -1 means no tab is shown; changeTab compares against this value to skip selecting the same
     * tab twice.
     */
    public static int selectedIndex = -1;
    /**
     * Action shared by selectTab, which sends it, and the filter that MyBrodcast is registered
     * with.
     */
    public final static String CHANAGE_TAB = "android.intent.action.chanageTab";
    private MyBrodcast tabReceiver;
    private MyIMMessageReceiver imMessageReceiver;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // The keyboard starts hidden, and when it opens the window pans instead of resizing.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN | WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        ApplicationUtil.setStatusBar(this);
        ApplicationUtil.checkVersion(this);

        mChatImageView = (ImageView) findViewById(R.id.tab_chat_icon);
        mContactsImageView = (ImageView) findViewById(R.id.tab_contacts_icon);
        mDiscoverImageView = (ImageView) findViewById(R.id.tab_discover_icon);
        mMsgImageView = (ImageView) findViewById(R.id.tab_msg_icon);
        mMineImageView = (ImageView) findViewById(R.id.tab_mine_icon);

        mChatTextView = (TextView) findViewById(R.id.tab_chat_text);
        mContactsTextView = (TextView) findViewById(R.id.tab_contacts_text);
        mDiscoverTextView = (TextView) findViewById(R.id.tab_discover_text);
        mMsgTextView = (TextView) findViewById(R.id.tab_msg_text);
        mMineTextView = (TextView) findViewById(R.id.tab_mine_text);
        findViewById(R.id.tab_chat_layout).setOnClickListener(this);
        findViewById(R.id.tab_contacts_layout).setOnClickListener(this);
        findViewById(R.id.tab_discover_layout).setOnClickListener(this);
        findViewById(R.id.tab_msg_layout).setOnClickListener(this);
        findViewById(R.id.tab_mine_layout).setOnClickListener(this);

        mainContent = (FrameLayout) findViewById(R.id.main_content);


        //*********初始化tabActivity***********************************************************************************************************//
        tabActivities = new ArrayList<>();
        tabActivities.add(new HomeActivity(this));
        tabActivities.add(new FriendsActivity(this));
        tabActivities.add(new TaskAcitivity(this));
        tabActivities.add(new MsgActivity(this));
        tabActivities.add(new MineActivity(this));
        // the static index may still hold a value from an earlier instance
        selectedIndex = -1;
        changeTab(0);

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(CHANAGE_TAB);
        // The receiver is kept in a field so that onDestroy can unregister the same instance.
        this.registerReceiver(tabReceiver = new MyBrodcast(this),intentFilter);

        IntentFilter imMessageFilter = new IntentFilter();
        imMessageFilter.addAction(IMMessageReceiver.BroadcastAction);
        this.registerReceiver(imMessageReceiver = new MyIMMessageReceiver(),imMessageFilter);
        // Joins a fixed IM group for the current user ID; the result is only logged.
        TIMGroupManager.getInstance().applyJoinGroup("@TGS#bZS6VZPF3", UserInfoHelper.getUserID() + " join boardcast group", new TIMCallBack() {
            @Override
            public void onError(int code, String desc) {
                Log.e("MainActivity","加入广播群失败 " + code + "    " + desc);
            }
            @Override
            public void onSuccess() {
                Log.i("MainActivity","加入广播群");
            }
        });
    }

    /**
     * Gives each icon and its label the same selected state so that they switch together; exactly
     * one true argument is passed by changeTab.
     */
    private void setTabIcon(boolean chatSelected,boolean contactsSelected,boolean discoverSelected,boolean msgSelected,boolean mineSelected){
        mChatImageView.setSelected(chatSelected);
        mContactsImageView.setSelected(contactsSelected);
        mDiscoverImageView.setSelected(discoverSelected);
        mMsgImageView.setSelected(msgSelected);
        mMineImageView.setSelected(mineSelected);

        mChatTextView.setSelected(chatSelected);
        mContactsTextView.setSelected(contactsSelected);
        mDiscoverTextView.setSelected(discoverSelected);
        mMsgTextView.setSelected(msgSelected);
        mMineTextView.setSelected(mineSelected);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Only a tab that has already been created receives the call; selectedIndex is at least 0
        // here because onCreate selects tab 0.
        if(tabActivities.get(selectedIndex).created){
            tabActivities.get(selectedIndex).onResume();
        }

    }

    @Override
    protected void onPause() {
        super.onPause();
        if(tabActivities.get(selectedIndex).created){
            tabActivities.get(selectedIndex).onPause();
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(tabActivities.get(selectedIndex).created){
            tabActivities.get(selectedIndex).onActivityResult(requestCode,resultCode,data);
        }

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        if(tabActivities.get(selectedIndex).created){
            tabActivities.get(selectedIndex).onRequestPermissionsResult(requestCode,permissions,grantResults);
        }
        // The tab sees the permission result before the base class does.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The tab's return value is ignored; Back always goes to doubleClose and returns false,
        // and other keys fall through to the base class.
        if(tabActivities.get(selectedIndex).created){
            tabActivities.get(selectedIndex).onKeyDown(keyCode,event);
        }

        if(keyCode == KeyEvent.KEYCODE_BACK){
            ApplicationUtil.doubleClose(this, keyCode, event);
            return false;
        }else{
            return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    protected void onDestroy() {
        // Only the tab shown at the moment receives onDestroy; the receivers must be unregistered
        // before super.onDestroy.
        if(tabActivities.get(selectedIndex).created){
            tabActivities.get(selectedIndex).onDestroy();
        }
        unregisterReceiver(tabReceiver);
        unregisterReceiver(imMessageReceiver);
        super.onDestroy();
    }

    /**
     * Expects 0 to 4, because an index outside that range fails at get; MyBrodcast checks the
     * range first. For example, going from 0 to 2 marks the third icon, swaps the frame's only
     * child for tab 2, calls its onCreate(null) on the first visit only, then calls onSelected.
     * Selecting the tab that is already shown does nothing, so onSelected does not run again.
     */
    private void changeTab(int index) {
        if (index == selectedIndex) {
            return;
        }
        selectedIndex = index;
        switch (selectedIndex) {
            case 0:
                setTabIcon(true,false,false,false,false);
                break;
            case 1:
                setTabIcon(false,true,false,false,false);
                break;
            case 2:
                setTabIcon(false,false,true,false,false);
                break;
            case 3:
                setTabIcon(false,false,false,true,false);
                break;
            case 4:
                setTabIcon(false,false,false,false,true);
                break;
        }

        mainContent.removeAllViews();
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,FrameLayout.LayoutParams.MATCH_PARENT);
        mainContent.addView(tabActivities.get(selectedIndex),params);

        if (!tabActivities.get(selectedIndex).created) {
            tabActivities.get(selectedIndex).onCreate(null);
        }
        tabActivities.get(selectedIndex).onSelected();
    }

    @Override
    public void onClick(View v) {

        switch(v.getId()){
            case R.id.tab_chat_layout:
                changeTab(0);
                break;
            case R.id.tab_contacts_layout:
                changeTab(1);
                break;
            case R.id.tab_discover_layout:
                changeTab(2);
                break;
            case R.id.tab_msg_layout:
                changeTab(3);
                break;
            case R.id.tab_mine_layout:
                changeTab(4);
                break;
        }
    }

    /**
     * Takes effect only while a MainActivity has its receiver registered; for example
     * selectTab(context, 3) switches to the message tab.
     */
    public static void selectTab(Context context , int index){
        Intent intent = new Intent();
        intent.setAction(CHANAGE_TAB);
        intent.putExtra("selectedIndex",index);
        context.sendBroadcast(intent);
    }


    class MyBrodcast extends BroadcastReceiver {

        MainActivity activity;
        public MyBrodcast(MainActivity activity){
            this.activity = activity;
        }
        @Override
        public void onReceive(Context context, Intent intent) {
            if(intent != null){
                String action = intent.getAction();
                switch (action){
                    case CHANAGE_TAB:
                        // A missing extra gives 100, which fails the range check and is ignored,
                        // as does any negative value.
                        int selectedIndex = intent.getIntExtra("selectedIndex",100);
                        if(selectedIndex < 0 || selectedIndex >= activity.tabActivities.size()){
                            return;
                        }
                        activity.changeTab(selectedIndex);
                        break;
                }
            }
        }
    }

    /**
     * Reloads the message tab only once it has been created; any exception raised while refreshing
     * is caught and dropped.
     */
    public void newMessage(BaseResponse baseResponse){
        try {
            if(tabActivities.get(3).created){
                ((MsgActivity)tabActivities.get(3)).refreshData();
            }
        } catch (Exception e) {
        }

    }

    public class MyIMMessageReceiver extends IMMessageReceiver{

        @Override
        public void onReceive(String data, int msgType) {
            switch (msgType){
                // The dialog's OK button closes MainActivity.
                case IMMessageListener.ACTION_OnForceOffline:
                    AlertDialog alertDialog = new AlertDialog(MainActivity.this);
                    alertDialog.setMsg("您已被迫下线");
                    alertDialog.setListener(new AlertDialog.AlertDialogListener() {
                        @Override
                        public void onDialogOKClick() {
                            MainActivity.this.finish();
                        }
                    });
                    alertDialog.show();
                    break;
                case IMMessageListener.ACTION_NEW_MESSAGE:
                    MainActivity.this.newMessage(new BaseResponse(data));
                    break;
            }
        }
    }


}
