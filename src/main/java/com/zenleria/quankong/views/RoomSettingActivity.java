/*
 * Shows the owner settings list for the RoomInfo passed in the "roomInfo" extra and acts on row
 * taps. onCreate builds a list of row maps for SettingAdapter and registers this activity as its
 * click listener, so each tap arrives in rowClick with the row's title and position. rowClick
 * picks the action by title string. The background row works for anyone; every other row needs the
 * current user to be the room owner. The two toggles change the shared roomInfo before saving it
 * through RoomSettingHelper, then relabel the row and send a room message on success, or undo the
 * change on failure.
 */
package com.zenleria.quankong.views;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenleria.quankong.R;
import com.zenleria.quankong.adapters.SettingAdapter;
import com.zenleria.quankong.model.BaseResponse;
import com.zenleria.quankong.model.RoomInfo;
import com.zenleria.quankong.presenters.PlayRoomHelper;
import com.zenleria.quankong.presenters.RoomSettingHelper;
import com.zenleria.quankong.presenters.UserInfoHelper;
import com.zenleria.quankong.utils.UIUtils;
import com.zenleria.quankong.views.customviews.AlertDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RoomSettingActivity extends BaseActivity implements SettingAdapter.SettingAdapterListener
{
    RecyclerView recyclerView;
    SettingAdapter adapter;
    /**
     * Room being edited, read from the intent. The toggle handlers change it in place and send the
     * whole object on each save.
     */
    RoomInfo roomInfo;
    /**
     * Kept as a field so the OK listener built in rowClick can read the dialog's text field and
     * dismiss it.
     */
    RoomNotificationDialog roomNotificationDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_room_setting);
        // The caller must supply this extra, as openActivity does, because the toggle titles below
        // read fields of it.
        roomInfo = getIntent().getParcelableExtra("roomInfo");
        initTopbar();
        recyclerView = (RecyclerView)findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        adapter = new SettingAdapter(this);
        adapter.setClickListener(this);

        // Each titled row comes after an empty map, with two empty maps at the start, so the
        // titled rows sit at positions 2, 4, 6, 8, 10 and 12. The toggle handlers rely on the
        // position passed back to rewrite the right map.
        List list = new ArrayList<>();
        list.add(new HashMap());
        list.add(new HashMap());
        Map backgroundRow = new HashMap<>();
        backgroundRow.put("tvTitle", "设置房间背景");
        list.add(backgroundRow);
        list.add(new HashMap());
        Map passwordRow = new HashMap<>();
        passwordRow.put("tvTitle", "设置房间密码");
        list.add(passwordRow);
        list.add(new HashMap());
        Map notificationRow = new HashMap<>();
        notificationRow.put("tvTitle", "设置房间公告");
        list.add(notificationRow);
        list.add(new HashMap());
        Map upTreeRow = new HashMap<>();
        // The title names the action, not the current state: enableUpTree 1 offers to turn the
        // feature off, and any other value offers to turn it on.
        upTreeRow.put("tvTitle", roomInfo.enableUpTree==1?"关闭上树功能":"开启上树功能");
        list.add(upTreeRow);
        list.add(new HashMap());
        Map micRow = new HashMap<>();
        // Same scheme for the mic: enableMic 1 shows "禁麦" and anything else shows "取消禁麦". rowClick
        // maps these titles back to the values 2 and 1.
        micRow.put("tvTitle", roomInfo.enableMic==1?"禁麦":"取消禁麦");
        list.add(micRow);
        list.add(new HashMap());
        Map blacklistRow = new HashMap<>();
        blacklistRow.put("tvTitle", "黑名单");
        list.add(blacklistRow);
        adapter.setArrayData(list);
        recyclerView.setAdapter(adapter);
    }

    public void initTopbar()
    {
        findViewById(R.id.topbar_left_image).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                finish();
            }
        });
        ((TextView) findViewById(R.id.topbar_title)).setText("房间设置");
        ((ImageView) findViewById(R.id.topbar_right_img)).setVisibility(View.INVISIBLE);
    }

    /**
     * Puts the RoomInfo under the same "roomInfo" key that onCreate reads back with
     * getParcelableExtra.
     */
    public static void openActivity(Activity activity, RoomInfo roomInfo)
    {
        Intent intent = new Intent(activity, RoomSettingActivity.class);
        intent.putExtra("roomInfo", roomInfo);
        activity.startActivity(intent);
    }


    /**
     * The title string, not the position, selects the action, so the toggle rows keep working
     * after they are relabelled.
     */
    @Override
    public void rowClick(final String title, final int position)
    {
        try
        {
            // Checked before the owner test, so any user can open background selection. No room
            // data is passed to that screen.
            if ("设置房间背景".equals(title))
            {
                Intent intent = new Intent(this, SelectRoomBackgroundActivity.class);
                startActivity(intent);
                return;
            }

            // Every other action needs the current user id to equal the room's userid; otherwise
            // the else branch shows a toast.
            if (UserInfoHelper.getUserID().equals(roomInfo.userid))
            {

                if ("设置房间密码".equals(title))
                {
                    Intent intent = new Intent(this, SetRoomPwdActivity.class);
                    // The room id is sent as a String extra, built by string concatenation.
                    intent.putExtra("roomid", "" + roomInfo.roomid);
                    startActivity(intent);
                }
                else if ("设置房间公告".equals(title))
                {
                    // A new dialog is made on each tap and prefilled with the current notice. The
                    // field is overwritten each time, so the OK listener always uses the latest
                    // dialog.
                    roomNotificationDialog = new RoomNotificationDialog(this);
                    roomNotificationDialog.etMsg.setText(roomInfo.roomNotification);
                    roomNotificationDialog.tvOK.setOnClickListener(new View.OnClickListener()
                    {
                        @Override
                        public void onClick(View v)
                        {
                            roomNotificationDialog.dismiss();
                            // The edit is written into roomInfo before saving and is not rolled
                            // back, because no callback is passed.
                            roomInfo.roomNotification = roomNotificationDialog.etMsg.getText().toString();
                            RoomSettingHelper.setRoominfo(UserInfoHelper.getUserID(), roomInfo, null);
                        }
                    });
                    roomNotificationDialog.show();
                }
                else if ("关闭上树功能".equals(title) || "开启上树功能".equals(title))
                {
                    AlertDialog alertDialog = new AlertDialog(this);
                    alertDialog.setTitle("提示");
                    alertDialog.setMsg("确定" + title + "？");
                    alertDialog.setListener(new AlertDialog.AlertDialogListener()
                    {
                        @Override
                        public void onDialogOKClick()
                        {
                            // Updates roomInfo before the request so that setRoominfo sends the
                            // new value: 2 when turning off, 1 when turning on.
                            RoomSettingActivity.this.roomInfo.enableUpTree = "关闭上树功能".equals(title) ? 2 : 1;
                            RoomSettingHelper.setRoominfo(UserInfoHelper.getUserID(), roomInfo, new RoomSettingHelper.SetRoominfoCallback()
                            {
                                @Override
                                public void success()
                                {
                                    // Relabels the row from the saved value. For example, after
                                    // turning off (2) the row reads "开启上树功能".
                                    adapter.list.get(position).put("tvTitle", roomInfo.enableUpTree!=1?"开启上树功能":"关闭上树功能");
                                    adapter.notifyDataSetChanged();
                                    // Sends the change to the room as error code 8 and the owner's
                                    // userid, with msg "1" when enabled and "0" otherwise.
                                    BaseResponse baseResponse = new BaseResponse();
                                    baseResponse.error = 8;
                                    baseResponse.msg = roomInfo.enableUpTree==1?"1":"0";
                                    new PlayRoomHelper().sendRoomMsg(RoomSettingActivity.this.roomInfo.userid, baseResponse, 1);
                                }

                                @Override
                                public void fail()
                                {
                                    // Restores the value that the tapped title implied before the
                                    // change, so roomInfo matches the unchanged row title again.
                                    RoomSettingActivity.this.roomInfo.enableUpTree = "关闭上树功能".equals(title) ? 1 : 2;
                                }
                            });
                        }
                    });
                    alertDialog.show();
                }
                else if ("禁麦".equals(title) || "取消禁麦".equals(title))
                {
                    AlertDialog alertDialog = new AlertDialog(this);
                    alertDialog.setTitle("提示");
                    alertDialog.setMsg("确定" + title + "？");
                    alertDialog.setListener(new AlertDialog.AlertDialogListener()
                    {
                        @Override
                        public void onDialogOKClick()
                        {
                            // Muting stores 2 and unmuting stores 1, in the same pattern as the 上树
                            // toggle.
                            RoomSettingActivity.this.roomInfo.enableMic = "禁麦".equals(title) ? 2 : 1;
                            RoomSettingHelper.setRoominfo(UserInfoHelper.getUserID(), roomInfo, new RoomSettingHelper.SetRoominfoCallback()
                            {
                                @Override
                                public void success()
                                {
                                    adapter.list.get(position).put("tvTitle", roomInfo.enableMic!=1?"取消禁麦":"禁麦");
                                    adapter.notifyDataSetChanged();
                                    BaseResponse baseResponse = new BaseResponse();
                                    // Mic changes use code 7 instead of 8, with the same "1"/"0"
                                    // msg taken from the new enableMic.
                                    baseResponse.error = 7;
                                    baseResponse.msg = roomInfo.enableMic==1?"1":"0";
                                    new PlayRoomHelper().sendRoomMsg(RoomSettingActivity.this.roomInfo.userid, baseResponse, 1);
                                }

                                @Override
                                public void fail()
                                {
                                    RoomSettingActivity.this.roomInfo.enableMic = "禁麦".equals(title) ? 1 : 2;
                                }
                            });
                        }
                    });
                    alertDialog.show();
                }
                else if ("黑名单".equals(title))
                {
                    Intent intent = new Intent(this, RoomBlacklistActivity.class);
                    // The blacklist screen gets the whole RoomInfo under the same "roomInfo" key.
                    intent.putExtra("roomInfo", roomInfo);
                    startActivity(intent);
                }
            }
            else
            {
                UIUtils.toastLongMessage("非房主不能进行此操作");
            }
        }
        catch (Exception e)
        {
        }
    }
}
