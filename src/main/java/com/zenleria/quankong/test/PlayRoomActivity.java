/*
 * Runs the screen for one live room: it fills a fixed row of seats, handles a tap on a seat,
 * relays room chat, and plays gift animations. onCreate reads the RoomResponse passed in the
 * intent, keeps it as the shared model, and then builds the gift dialog, registers the IM
 * receiver, joins the room and asks for the seat list. Server replies and pushed IM messages write
 * into roomResponse and redraw the seats through resetUI and setData. Every way out, including a
 * kick, goes through finish() to exit(), which leaves the room before the activity really closes.
 */
package com.zenleria.quankong.test;

import android.content.Context;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.zenleria.quankong.R;
import com.zenleria.quankong.im.IMMessageListener;
import com.zenleria.quankong.im.IMMessageReceiver;
import com.zenleria.quankong.model.BaseResponse;
import com.zenleria.quankong.model.RoomInfo;
import com.zenleria.quankong.model.RoomResponse;
import com.zenleria.quankong.model.UserInfo;
import com.zenleria.quankong.presenters.GiftDialogHelper;
import com.zenleria.quankong.presenters.MyAnimationListener;
import com.zenleria.quankong.presenters.PlayRoomHelper;
import com.zenleria.quankong.presenters.RoomBlacklistHelper;
import com.zenleria.quankong.presenters.UserInfoHelper;
import com.zenleria.quankong.utils.ImageUtil;
import com.zenleria.quankong.utils.SpUtil;
import com.zenleria.quankong.utils.UIUtils;
import com.zenleria.quankong.views.GiftDialog;
import com.zenleria.quankong.views.RoomNotificationDialog;
import com.zenleria.quankong.views.RoomSettingActivity;
import com.zenleria.quankong.views.customviews.AlertDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PlayRoomActivity extends PlayRoomUIActivity {
    /**
     * Chat lines shown in the message list, one map per line; showMsgOnView appends to it and
     * sendMsgAdapter is given this same list.
     */
    List<Map<String, Object>> list;
    PlayRoomHelper playRoomHelper;
    /**
     * Shared room model: room holds the owner and room settings, and users holds one entry per
     * seat, with index 0 for the owner's seat.
     */
    RoomResponse roomResponse;
    /**
     * Whether the current user follows the room owner; it sets the focus button's label and which
     * action code onClick sends.
     */
    boolean  isFocus = false;
    GiftDialog giftDialog;
    RoomNotificationDialog roomNotificationDialog;
    /**
     * Set first thing in exit() so that onNewMessage drops IM messages that arrive while the quit
     * request is still in progress.
     */
    boolean isExiting = false;
    /**
     * Registered in onCreate and unregistered in exit(); it feeds pushed IM events into
     * onNewMessage.
     */
    MyBrodcastReceiver myBrodcastReceiver;

    /**
     * Setup order matters: the seat list is padded before any index is read, and the receiver is
     * registered before the room is joined so join-time messages are caught; any exception only
     * shows a toast and leaves the screen half built.
     */
    @Override
    protected void onCreate( Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            // Throws if the "BundleExtra" bundle is missing, which lands in the catch at the end
            // of onCreate.
            roomResponse = getIntent().getBundleExtra("BundleExtra").getParcelable("RoomResponse");
            TextView tvRoomName = (TextView) findViewById(R.id.topbar_title);
            tvRoomName.setText(roomResponse.room.roomname);
            SpUtil.putInt("roomid", roomResponse.room.roomid);
            // Pads users with PlayRoomHelper.MaxHeads nulls so that seat-indexed reads such as
            // users.get(i) stay in range until refreshPosition replaces the list with server data.
            roomResponse.users=new ArrayList<>();
            for (int i = 0; i < PlayRoomHelper.MaxHeads; i++) {
                roomResponse.users.add(null);
            }
            playRoomHelper = new PlayRoomHelper();
            playRoomHelper.getUserinfo(UserInfoHelper.getUserID(), new PlayRoomHelper.GetUserinfoCallback() {
                @Override
                public void onGetUserinfoNetSeccess(UserInfo userInfo) {
                    // Turns UserInfo into a map by a JSON round trip; because the Map type is raw,
                    // Gson fills it with its default types, so numeric fields arrive as Double
                    // rather than String.
                    String userinfoJson = new Gson().toJson(userInfo);
                    Map<String, String> userinfo = new Gson().fromJson(userinfoJson, Map.class);
                    UserInfoHelper.saveUserInfo(userinfo);
                }
            });


            giftDialog=new GiftDialog(this,playRoomHelper);
            giftDialog.roomInfo=roomResponse.room;
            // Kick button: refused on yourself, refused unless isRoomUser(); otherwise it sends an
            // action-10 message whose data is the target user id, and each client runs case 10 of
            // onNewMessage on it.
            giftDialog.tvKicking.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        if(giftDialog.userInfo.getUserid().equals(UserInfoHelper.getUserID())){
                            UIUtils.toastLongMessage("不能对自己进行此操作");
                            return;
                        }
                        // Only the owner, or the user on seat 1 when seat 0 has no user id, passes
                        // this check; see isRoomUser.
                        if(isRoomUser()){
                            giftDialog.dismiss();
                            BaseResponse baseResponse=new BaseResponse();
                            baseResponse.error=10;
                            baseResponse.data=giftDialog.userInfo.getUserid();
                            playRoomHelper.sendRoomMsg(giftDialog.roomInfo.getUserid(),baseResponse,1);
                        }else{
                            UIUtils.toastLongMessage("非房主不能进行此操作");
                        }
                    }catch (Exception e){

                    }

                }
            });
            // Blacklist button: refused on yourself; on server success it closes the dialog and
            // shows a toast, while a failure just leaves the dialog open.
            giftDialog.tvJoinBlackList.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        if(giftDialog.userInfo.getUserid().equals(UserInfoHelper.getUserID())){
                            UIUtils.toastLongMessage("自己无法把自己加入黑名单");
                            return;
                        }
                        RoomBlacklistHelper helper=new RoomBlacklistHelper();
                        helper.setRoomBlackUser(giftDialog.userInfo.getUserid(), ""+giftDialog.roomInfo.getRoomid(), new RoomBlacklistHelper.SetRoomBlackUserCallback() {
                            @Override
                            public void onSuccess() {
                                giftDialog.dismiss();
                                UIUtils.toastLongMessage("已加入黑名单");
                            }
                        });
                    }catch (Exception e){

                    }
                }
            });
            // The gift dialog reports follow changes so the followed-id list it uses can be
            // fetched again.
            giftDialog.setListener(new GiftDialog.OnGiftDialogListener() {
                @Override
                public void onfoucIDsChanage() {
                    updateFoucIDs();
                }
            });
            // The adapter first gets seats built from the padded null list; refreshPosition later
            // swaps in real data through resetUI.
            adapter.setArrayData(playRoomHelper.getHeads(roomResponse));
            adapter.roomResponse=roomResponse;
            list = new ArrayList();
            sendMsgAdapter.setArrayData(list);
            setData();
            setRoomUuserData();
            // Only IMMessageReceiver.BroadcastAction intents reach MyBrodcastReceiver.
            IntentFilter intentFilter=new IntentFilter();
            intentFilter.addAction(IMMessageReceiver.BroadcastAction);
            myBrodcastReceiver=new MyBrodcastReceiver();
            registerReceiver(myBrodcastReceiver,intentFilter);
            // Asks the server for the real seat list; on success this replaces roomResponse.users
            // and redraws the screen.
            refreshPosition();
            playRoomHelper.joinRoom(roomResponse.room, new PlayRoomHelper.JoinRoomCallback() {
                @Override
                public void success() {

                }
            });
            // Sound setup for gift sounds played by playSound in onNewMessage case 0.
            playRoomHelper.initSoundPool(this);
        }catch (Exception e){
            UIUtils.toastLongMessage("onCreate error");
        }
    }



    /**
     * True when the logged-in user is on seat 0, or when seat 0 has an empty user id and the user
     * is on seat 1; an empty login id, a null seat entry or an index out of range all end as false
     * through the catch.
     */
    public boolean isRoomUser(){
        try{
            String loginid=UserInfoHelper.getUserID();
            if(TextUtils.isEmpty(loginid)){
                return false;
            }
            // Example: seat 0 empty ("" id), seat 1 held by the user → first test fails, second
            // passes, true; seat 0 held by someone else → false without looking at seat 1.
            if(loginid.equals(roomResponse.users.get(0).getUserid())){
                return true;
            }
             else if(TextUtils.isEmpty(roomResponse.users.get(0).getUserid())){
                 if(loginid.equals(roomResponse.users.get(1).getUserid())){
                     return true;
                 }

            }
            return false;
        }catch (Exception e){

        }
        return false;
    }

    /**
     * Empty input is ignored; otherwise the line is shown locally at once and then sent to the
     * room.
     */
    @Override
    public void sendText( EditText editText) {
        String text = editText.getText().toString();
        if (!TextUtils.isEmpty(text)) {
            keyboard.hiddenAll();
            editText.setText("");
            BaseResponse baseResponse=new BaseResponse();
            // The local copy uses a "me" prefix, while the copy sent to others carries the
            // nickname prefix built below.
            baseResponse.msg="我说："+text;
            showMsgOnView(baseResponse);
            // Action 5 is chat; data carries the sender id so that case 5 of onNewMessage skips
            // the sender's own echo.
            baseResponse.error=5;
            baseResponse.msg=UserInfoHelper.getUserNickName()+"说："+text;
            baseResponse.data=UserInfoHelper.getUserID();
            playRoomHelper.sendRoomMsg(roomResponse.room.userid,baseResponse,1);
        }
    }







    /**
     * Tapping a free seat asks to move there, but seat 0 only for the owner; tapping the owner's
     * seat otherwise opens the gift dialog built from room owner fields, and tapping any other
     * taken seat opens it for that user.
     */
    @Override
    public void positionClick(int i) {
        try {
            UserInfo userinfo = roomResponse.users.get(i);
            // A null entry is not a free seat, so a tap on a seat still holding padding falls
            // through to the gift-dialog branches.
            if(userinfo!=null&&userinfo.isEmpty()&&(i!=0||UserInfoHelper.getUserID().equals(roomResponse.room.userid))){
                playRoomHelper.replacePosition(roomResponse.room.userid, UserInfoHelper.getUserID(), ""+roomResponse.room.roomid, i, new PlayRoomHelper.ReplacePositionCallback() {
                    @Override
                    public void onSuccess() {
                    }
                });
            }
            else if(i==0) {
            // Seat 0 is drawn from the room record rather than users, so a UserInfo is put
            // together from the owner fields for the dialog.
            if (roomResponse.room != null) {
            userinfo = new UserInfo();
            userinfo.userid=roomResponse.room.userid;
            // Empty sex or age strings become 0; a non-numeric string throws NumberFormatException
            // and lands in the outer catch as a toast.
            userinfo.sex=TextUtils.isEmpty(roomResponse.room.sex)?0:Integer.parseInt(roomResponse.room.sex);
            userinfo.address=roomResponse.room.city;
            userinfo.nickname=roomResponse.room.nickname;
            userinfo.headimg=roomResponse.room.headimg;
            userinfo.q_name=roomResponse.room.q_name;
            userinfo.age=TextUtils.isEmpty(roomResponse.room.age)?0:Integer.parseInt(roomResponse.room.age);
            userinfo.mobile=roomResponse.room.mobile;
                giftDialog.show(userinfo);
            }else {
                UIUtils.toastLongMessage("未获取到房主信息");
            }
            }else {
                giftDialog.show(userinfo);
            }

        } catch (Exception e) {
            UIUtils.toastLongMessage("imgHeads[i] Click error");
        }

    }

    /**
     * Fetches the owner's profile and followers, stores the returned RoomInfo as
     * roomResponse.room, and draws seat 0, the VIP badge, city, age and the follow button from it.
     */
    public void setRoomUuserData() {
        try {
            if (roomResponse.room != null&&roomResponse.room.userid!=null) {

                    playRoomHelper.getRoomUserInfo(roomResponse.room.userid, new PlayRoomHelper.GetRoomUserInfoCallback() {
                        @Override
                        public void onSuccess(RoomInfo roomInfo, List<String> followedIds) {
                            try {
                                // A null VIP value becomes "", so the badge shows only for exactly
                                // "1".
                                if(roomInfo.getVip()==null){
                                    roomInfo.setVip("");
                                }
                                roomResponse.room = roomInfo;
                                giftDialog.roomResponse=roomResponse;
                                imgVip.setVisibility("1".equals(roomInfo.getVip()) ? View.VISIBLE : View.GONE);
                                tvAddr.setText(roomInfo.getCity());
                                tvAge.setText(roomInfo.getAge() == null ? "" : roomInfo.getAge());
                                tvCHeadStatus.setVisibility(View.INVISIBLE);
                                tvNames[0].setText(roomInfo.getNickname());
                                ImageUtil.loadImageWithUrl(roomInfo.getHeadimg(), imgHeads[0], R.drawable.default_head3);
                                // isFocus becomes true if the current user's id is in the owner's
                                // follower list; it is never reset to false here, so it stays true
                                // once set.
                                for (String str : followedIds) {
                                    if (UserInfoHelper.getUserID().equals(str))
                                        isFocus = true;
                                }
                                // The owner sees no follow button; everyone else gets a label that
                                // matches isFocus and a click that goes to onClick.
                                if(UserInfoHelper.getUserID().equals(roomResponse.room.getUserid())){
                                    tvFocusOn.setVisibility(View.INVISIBLE);
                                }else {
                                    tvFocusOn.setVisibility(View.VISIBLE);
                                    tvFocusOn.setText(isFocus ? "取消关注" : "关注");
                                    tvFocusOn.setOnClickListener(PlayRoomActivity.this);
                                }
                                showRoomNotification(roomInfo.getRoomNotification());
                            }catch (Exception e){

                            }

                        }
                    });

            }
        }catch (Exception e){

        }

    }

    /**
     * Empty or null text shows nothing; otherwise it opens a read-only dialog that the OK button
     * closes.
     */
    public void showRoomNotification(String text){
        if(TextUtils.isEmpty(text)){
            return;
        }
        roomNotificationDialog=new RoomNotificationDialog(this);
        roomNotificationDialog.etMsg.setText(text);
        roomNotificationDialog.etMsg.setClickable(false);
        roomNotificationDialog.etMsg.setEnabled(false);
        roomNotificationDialog.tvOK.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                roomNotificationDialog.dismiss();
            }
        });
        roomNotificationDialog.show();
    }

    /**
     * Redraws seats 1 and up from roomResponse.users and sets the talk label; seat 0 is drawn only
     * by setRoomUuserData.
     */
    public void setData() {
        try {
            // The label doubles as the talk permission: onLongClick turns the mic on only when it
            // reads the "hold to talk" text set below for a seated user.
            tvSay.setText("游客不能说话");
            for (int i = 0; i < imgHeads.length; i++) {
                if(i < roomResponse.users.size()&&roomResponse.users.get(i)!=null&&!roomResponse.users.get(i).isEmpty()) {
                    if (roomResponse.users.get(i).getUserid().equals(UserInfoHelper.getUserID())) {
                        tvSay.setText("按住说话");
                    }
                }
                // Seat 0 still counts for the talk check above but is not redrawn here.
                if (i == 0) {
                    continue;
                }

                // A seat is drawn as taken only when it is in range, not null and not isEmpty();
                // anything else gets the placeholder image, a hidden sex icon and a grey label.
                if (i < roomResponse.users.size()&&roomResponse.users.get(i)!=null&&!roomResponse.users.get(i).isEmpty()) {
                    UserInfo userInfo = roomResponse.users.get(i);
                    ImageUtil.loadImageWithUrl(userInfo.getHeadimg(), imgHeads[i], R.drawable.default_head3);
                    imgSexs[i].setVisibility(View.VISIBLE);
                    imgSexs[i].setImageResource(userInfo.getSex() == 2 ? R.drawable.nan : R.drawable.nl);
                    tvNames[i].setTextColor(Color.parseColor("#ff00cc"));
                    tvNames[i].setText(userInfo.getNickname());
                } else {
                    ImageUtil.loadImageWithUrl("drawable://2131230830", imgHeads[i], R.drawable.default_head3);
                    imgSexs[i].setVisibility(View.INVISIBLE);
                    tvNames[i].setText("空位");
                    tvNames[i].setTextColor(Color.parseColor("#CCCCCC"));
                }
            }
        } catch (Exception e) {
            UIUtils.toastLongMessage("setData error");
        }
        // Runs even after an exception above, so the followed-id list is still fetched.
        updateFoucIDs();

}

/**
 * Fetches the ids the current user follows and hands them to the gift dialog; failures are ignored
 * silently.
 */
public void updateFoucIDs(){
    try {
        playRoomHelper.getFocus(UserInfoHelper.getUserID(), new PlayRoomHelper.GetFocusCallback() {
            @Override
            public void onSuccess(List<String> foucids) {
                try {
                    giftDialog.foucIDs=foucids;
                }catch (Exception e){

                }
            }
        });
    }catch (Exception e){

    }
}

    /**
     * Rebuilds adapter data from the current users list and then redraws seats; called after each
     * seat refresh.
     */
    public void resetUI(){
        try {
            adapter.setArrayData(playRoomHelper.getHeads(roomResponse));
            adapter.notifyDataSetChanged();
            setData();
        }catch (Exception e){

        }

    }



    /**
     * Opens settings only when both roomResponse and its room are present.
     */
    @Override
    public void roomSettingClick() {
        if(roomResponse!=null) if(roomResponse.room != null)

             RoomSettingActivity.openActivity(this,roomResponse.room);

    }

    /**
     * Handles the follow button and the leave-seat button.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tvFocusOn:

                // Clicks are blocked until the request finishes, and they are enabled again on
                // both success and failure.
                tvFocusOn.setClickable(false);
                // Sends "2" when already following and "1" otherwise; isFocus flips only on
                // success, so a failed call keeps the old label.
                playRoomHelper.focus(isFocus ? "2" : "1", UserInfoHelper.getUserID(), roomResponse.room.userid, ""+roomResponse.room.roomid, new PlayRoomHelper.FocusCallback() {
                    @Override
                    public void onSuccess() {
                        tvFocusOn.setClickable(true);
                        isFocus = !isFocus;
                        tvFocusOn.setText(isFocus ? "取消关注" : "关注");
                    }

                    @Override
                    public void onFailure() {
                        tvFocusOn.setClickable(true);
                    }
                });

                break;
            case R.id.tvLeave:
                try {
                    if(roomResponse.room.enableUpTree==1) {
                        // Position -1 asks to leave the current seat; this is allowed only while
                        // enableUpTree is 1, which case 8 of onNewMessage keeps up to date.
                        playRoomHelper.replacePosition(roomResponse.room.userid, UserInfoHelper.getUserID(), ""+roomResponse.room.roomid, -1, new PlayRoomHelper.ReplacePositionCallback() {
                            @Override
                            public void onSuccess() {
                            }
                        });
                    }else {
                        UIUtils.toastLongMessage("上树功能已被禁用");
                    }
                } catch (Exception e) {
                    UIUtils.toastLongMessage("tvLeave Click error");
                }
                break;
        }
    }

    /**
     * Passes pause on to the helper; errors are ignored.
     */
    @Override
    protected void onPause() {
        super.onPause();
        try {
            playRoomHelper.onPause();
        }catch (Exception e){

        }

    }

    /**
     * On each return to the screen it refreshes the balance shown in the gift dialog and applies
     * the background saved under "room_bg".
     */
    @Override
    protected void onResume() {
        super.onResume();
        try {
            if (playRoomHelper != null) {
                playRoomHelper.onResume();
            }
            giftDialog.helper.getUserinfo(UserInfoHelper.getUserID(),new GiftDialogHelper.GetUserinfoCallback(){
                @Override
                public void onSuccess(UserInfo userInfo) {
                    giftDialog.setTvAvaText(userInfo.getIntegral()+"权控币");
                }
            });
            // If nothing is saved, the default room background resource is used.
            int resid= SpUtil.getInt("room_bg",R.drawable.playroom_backgroud);
            findViewById(R.id.fbgacground).setBackgroundResource(resid);
        }catch (Exception e){

        }

    }

    /**
     * Every finish() call, including the kick and disconnect paths, becomes a quit request; the
     * activity really closes only through super.finish() in exit().
     */
    @Override
    public void finish() {
        exit();
    }

    @Override
    public void onBackPressed() {
        exit();
    }

    /**
     * Marks the screen as exiting, drops the receiver, and closes the activity only once quitRoom
     * reports success; if the quit call throws, it closes at once.
     */
    public void exit() {
        UIUtils.toastLongMessage("退出中...");
        isExiting=true;

        try{
            // unregisterReceiver throws IllegalArgumentException if the receiver is not
            // registered, for example on a second exit(); the catch lets exit go on.
            unregisterReceiver(myBrodcastReceiver);
        }catch (Exception e){

        }
        try {
            // If the server never calls success, the activity stays open with isExiting set, so it
            // ignores all further room messages.
            playRoomHelper.quitRoom(roomResponse.room, new PlayRoomHelper.QuitRoomCallback() {
                @Override
                public void success() {
                    PlayRoomActivity.super.finish();
                }
            });


        } catch (Exception e) {
            UIUtils.toastLongMessage("exit() Click error");
            super.finish();
        }

    }
    /**
     * Press-and-hold talk: the mic turns on only for a seated user (see setData) and only while
     * enableMic is 1.
     */
    @Override
    public void onLongClick() {
        if(tvSay.getText().toString().equals("按住说话")) {
            if(roomResponse.room.enableMic==1) {
                playRoomHelper.enableMic(true);
                imgSay.setImageResource(R.drawable.tz);
            }else {
                UIUtils.toastLongMessage("说话功能已被禁用");
            }
        }
    }

    /**
     * Releasing the button always turns the mic off and restores the muted icon, whatever the
     * press did.
     */
    @Override
    public void onClickUP() {
        playRoomHelper.enableMic(false);
        imgSay.setImageResource(R.drawable.jy);
    }

    /**
     * Replaces the seat list with the server's list and redraws; a null result keeps the current
     * list.
     */
    public void refreshPosition(){
        try {
            playRoomHelper.getRoomAllUsers(roomResponse.room.roomid, new PlayRoomHelper.GetRoomAllUsersCallback() {
                @Override
                public void onSuccess(List<UserInfo> userinfos) {
                    if(userinfos==null)return;
                    roomResponse.users=userinfos;
                    resetUI();
                }
            });
        }catch (Exception e){

        }

    }

    /**
     * Shows a gift image that pulses, drops to mid-screen and then flies to the seat of user id;
     * it returns without drawing if any input is missing or the user is not on a drawn seat.
     */
    public void playAnimation( String id, final String url){
        if(roomResponse==null){
            return;
        }
        if(roomResponse.users==null){
            return;
        }
        if(TextUtils.isEmpty(id)){
            return;
        }
        if(TextUtils.isEmpty(url)){
            return;
        }
        int seat=-1;
        // The last matching seat wins; a null entry throws here, which the case-0 caller in
        // onNewMessage catches.
        for (int index=0;index<roomResponse.users.size();index++) {
            if (id.equals(roomResponse.users.get(index).getUserid())) {
                seat=index;
            }
        }
        if(seat<0||seat>=imgHeads.length){//not on a seat: no seat to fly to
            return;
        }
        //选择在哪个座位上

        final int[] xy=new int[2];
        // Window coordinates of the target seat's head image, read now and used for the end point
        // of the final flight.
        imgHeads[seat].getLocationInWindow(xy);
        final int size = (int) getResources().getDimension(R.dimen.dp_40);
        final ImageView img =new ImageView(this);
        img.setLayoutParams(new ViewGroup.LayoutParams(size, size));
        FrameLayout.LayoutParams lp=new FrameLayout.LayoutParams(size, size);
        // Start offset is 20 dp plus 40 dp in pixels, each rounded up; at density 2 that gives 40
        // + 80 = 120 px.
        int top=(int)(Math.ceil(getResources().getDisplayMetrics().density*20)+Math.ceil(getResources().getDisplayMetrics().density*40));
        WindowManager wm = (WindowManager) this.getSystemService(Context.WINDOW_SERVICE);
        // Centres the image horizontally: a 1080 px wide screen with an 80 px image gives (1080 -
        // 80) / 2 = 500.
        lp.leftMargin=(wm.getDefaultDisplay().getWidth() - size) / 2;
        lp.topMargin=top;
        content.addView(img,lp);
        ImageUtil.loadImageWithUrl(url, img);
        // All three scales grow or shrink around the image centre (pivot 0.5, 0.5 of its own
        // size).
        final ScaleAnimation scaleUp=new ScaleAnimation(1.0f,1.5f,1.0f,1.5f,TranslateAnimation.RELATIVE_TO_SELF,0.5f,TranslateAnimation.RELATIVE_TO_SELF,0.5f);
        scaleUp.setDuration(200);
        final ScaleAnimation scaleDown=new ScaleAnimation(1.5f,1.0f,1.5f,1.0f,TranslateAnimation.RELATIVE_TO_SELF,0.5f,TranslateAnimation.RELATIVE_TO_SELF,0.5f);
        scaleDown.setDuration(200);
        final ScaleAnimation scaleUpAgain=new ScaleAnimation(1.0f,1.5f,1.0f,1.5f,TranslateAnimation.RELATIVE_TO_SELF,0.5f,TranslateAnimation.RELATIVE_TO_SELF,0.5f);
        scaleUpAgain.setDuration(200);
        scaleUpAgain.setFillAfter(true);
        // Moves down by half the screen height minus the top margin: a 1920 px tall screen with
        // topMargin 120 gives 960 - 120 = 840 px.
        final TranslateAnimation dropToCentre=new TranslateAnimation(TranslateAnimation.RELATIVE_TO_SELF,0,TranslateAnimation.RELATIVE_TO_SELF,0,TranslateAnimation.ABSOLUTE,0,TranslateAnimation.ABSOLUTE,wm.getDefaultDisplay().getHeight()/2-lp.topMargin);
        dropToCentre.setDuration(700);
        dropToCentre.setFillAfter(true);
        // Starts at the point where dropToCentre ended (y offset 840 in the example) and ends at
        // the seat: x = seat left - 500, y = seat top - 120 - 40, using the same 80 px example.
        final TranslateAnimation flyToSeat=new TranslateAnimation(TranslateAnimation.ABSOLUTE,0,TranslateAnimation.ABSOLUTE,xy[0]-(wm.getDefaultDisplay().getWidth()/2-size/2),TranslateAnimation.ABSOLUTE,wm.getDefaultDisplay().getHeight()/2-lp.topMargin,TranslateAnimation.ABSOLUTE,xy[1]-lp.topMargin-size/2);
        flyToSeat.setDuration(1000);
        // Each listener starts the next step, so the order is scaleUp, scaleDown, scaleUpAgain,
        // dropToCentre, flyToSeat.
        scaleUp.setAnimationListener(new MyAnimationListener(){
            @Override
            public void onAnimationEnd(Animation animation) {
                img.startAnimation(scaleDown);
            }
        });
        scaleDown.setAnimationListener(new MyAnimationListener(){
            @Override
            public void onAnimationEnd(Animation animation) {
                img.startAnimation(scaleUpAgain);
            }
        });
        scaleUpAgain.setAnimationListener(new MyAnimationListener(){
            @Override
            public void onAnimationEnd(Animation animation) {
                img.startAnimation(dropToCentre);
            }
        });
        dropToCentre.setAnimationListener(new MyAnimationListener(){
            @Override
            public void onAnimationEnd(Animation animation) {
                img.startAnimation(flyToSeat);
            }
        });
        // The image is removed from content only after the last step finishes.
        flyToSeat.setAnimationListener(new MyAnimationListener(){
            @Override
            public void onAnimationEnd(Animation animation) {
                content.removeView(img);
            }
        });
        img.startAnimation(scaleUp);


    }


    /**
     * Turns IM broadcasts into actions on this screen: messages, disconnects and room-setting
     * changes.
     */
    public class MyBrodcastReceiver extends IMMessageReceiver{
        @Override
        public void onReceive(String response,int type) {


            switch (type){
                case IMMessageListener.ACTION_NEW_MESSAGE://收到消息
                    onNewMessage(new BaseResponse(response));
                    break;
                // After a disconnect the only way on is OK, which calls finish() and so goes
                // through exit().
                case IMMessageListener.ACTION_DISCONNECTION://与聊天服务器断开
                    AlertDialog dialog=new AlertDialog(PlayRoomActivity.this);
                    dialog.setMsg("你已断线，请重新进入房间");
                    dialog.setListener(new AlertDialog.AlertDialogListener() {
                        @Override
                        public void onDialogOKClick() {
                            PlayRoomActivity.this.finish();
                        }
                    });
                    dialog.show();
                    break;
                // Only the model is replaced, so later enableMic/enableUpTree checks and settings
                // read the new room values.
                case IMMessageListener.ACTION_Roominfo_Chanage:
                    roomResponse.room=new Gson().fromJson(response,RoomInfo.class);
                    break;
            }



        }
    }

    /**
     * Runs one room message by its action code in error; nothing runs once isExiting is set, and
     * unknown codes are ignored.
     */
    public void onNewMessage(BaseResponse baseResponse){
        if(isExiting){
            return;
        }

        switch (baseResponse.error){
            case 0://播放声音
                try{
                    showMsgOnView(baseResponse);
                    // Gift data is comma-separated: sound URL, then the user id whose seat the
                    // gift flies to, then the image URL; fewer than three parts throws and shows
                    // the error toast.
                    String mp3url= baseResponse.data.split(",")[0];
                    playRoomHelper.playSound(this,mp3url);
                    playAnimation(baseResponse.data.split(",")[1],baseResponse.data.split(",")[2]);
                }catch (Exception e){
                    UIUtils.toastLongMessage("有人送礼物 error");
                }

                break;
            case 1://上树
                showMsgOnView(baseResponse);
                refreshPosition();
                break;
            case 2://下树
                // The current user's own leave-seat message is not shown; other users' messages
                // are shown and trigger a seat refresh.
                if(UserInfoHelper.getUserID().equals(baseResponse.data))return;
                showMsgOnView(baseResponse);
                refreshPosition();
                break;
            case 4:
                refreshPosition();
                break;
            case 5:
                // Own chat is skipped because sendText already showed it locally.
                if(UserInfoHelper.getUserID().equals(baseResponse.data))return;
                showMsgOnView(baseResponse);
                break;
            case 7:
                // "1" means enabled (1); any other text maps to 2, which onLongClick treats as
                // disabled.
                roomResponse.room.enableMic="1".equals(baseResponse.msg)?1:2;
                break;
            case 8:
                roomResponse.room.enableUpTree="1".equals(baseResponse.msg)?1:2;
                break;
            case 9:
                Toast toast = Toast.makeText(this, baseResponse.msg, Toast.LENGTH_LONG);
                toast.setGravity(Gravity.TOP, 0, (int) getResources().getDimension(R.dimen.dp_40));
                toast.show();
                break;
            case 10://踢人
                try {
                    // Only the kicked user acts: it saves a "Kicked" flag and leaves through
                    // finish(), which runs exit().
                    if (baseResponse.data.equals(UserInfoHelper.getUserID())){
                      SpUtil.putBoolean("Kicked",true);
                        finish();

                    }
                }catch (Exception e){
                }
            break;


        }

    }

    /**
     * Appends one chat line and scrolls to it; errors, for example before list is created, are
     * silently dropped.
     */
    public void showMsgOnView(BaseResponse baseResponse){
        try{
            Map<String, Object> map = new HashMap();
            map.put("tvText", baseResponse.msg);
            map.put("type","2");
            list.add(map);
            sendMsgAdapter.notifyDataSetChanged();
            // Scrolls to the new last index, list.size() - 1, so the newest line is visible.
            msgView.scrollToPosition(list.size()-1);
        }catch (Exception e){

        }
    }

}
