/*
 * Runs a group chat screen for the group passed in the "userInfo" intent extra; that object's
 * userid serves as the group id. Rows are appended one at a time rather than reloaded. History and
 * live broadcasts both go through newMessage. It parses each envelope, keeps only those whose
 * third comma-separated data field matches this group, and marks the group conversation read.
 * Outgoing text (error 7) and image URLs (error 77) are first shown locally as own rows and then
 * sent. Their data is "senderId,senderHeadImg,groupId", so receivers can draw the avatar and
 * filter by group without a lookup.
 */
package com.zenleria.quankong.views;

import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.TextView;

import com.google.gson.Gson;
import com.tencent.TIMConversation;
import com.tencent.TIMConversationType;
import com.tencent.TIMManager;
import com.zenleria.quankong.R;
import com.zenleria.quankong.adapters.SendMsgAdapter;
import com.zenleria.quankong.im.IMMessageListener;
import com.zenleria.quankong.im.IMMessageReceiver;
import com.zenleria.quankong.model.BaseResponse;
import com.zenleria.quankong.model.UserInfo;
import com.zenleria.quankong.presenters.PlayRoomHelper;
import com.zenleria.quankong.presenters.SendMsgHelper;
import com.zenleria.quankong.presenters.UserInfoHelper;
import com.zenleria.quankong.utils.ImageUtil;
import com.zenleria.quankong.utils.UIUtils;
import com.zenleria.quankong.views.customviews.AlertDialog;
import com.zenleria.quankong.webview.WebViewActivity;

import java.util.HashMap;
import java.util.Map;

public class SendGroupMsgActivity extends SendMsgUIActivty implements SendMsgHelper.SendMsgHelperCallback, SendMsgAdapter.ContentClickListener, SendMsgAdapter.ImageHeadClickListener
{
    SendMsgHelper helper;
    MyBrodcastReceiver myBrodcastReceiver;
    /**
     * The group: getUserid() is the group id for conversations and envelopes, and nickname is the
     * title.
     */
    UserInfo userInfo;

    /**
     * Own profile, null until the getUserInfo callback; sending and local echoes require it.
     */
    UserInfo selfUserinfo;




    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        userInfo = getIntent().getParcelableExtra("userInfo");
        if (userInfo == null)
        {
            finish();
        }
        initTopbar();
        helper =new SendMsgHelper();
        // History is requested only after the own profile arrives.
        helper.getUserInfo(UserInfoHelper.getUserID(), new PlayRoomHelper.GetUserinfoCallback()
        {
            @Override
            public void onGetUserinfoNetSeccess(UserInfo info)
            {
                selfUserinfo = info;
                // Sets the own avatar on rows already listed for the current user, if the profile
                // loaded.
                for (int i = 0; i < list.size();i++)
                {
                    if (selfUserinfo == null)
                    {break;}

                    Map<String, Object> map = list.get(i);
                    String userid = (String)map.get("userid");
                    if (!TextUtils.isEmpty(userid))
                    {
                        if (UserInfoHelper.getUserID().equals(userid))
                        {
                            map.put("imgHead", selfUserinfo.headimg);
                        }
                    }
                }

                // Passes 1 where the one-to-one screen passes 0; each history message reaches
                // loadLocalMessage.
                helper.getMessageList(userInfo.getUserid(),SendGroupMsgActivity.this, 1);
            }
        });


        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(IMMessageReceiver.BroadcastAction);
        myBrodcastReceiver = new MyBrodcastReceiver();
        registerReceiver(myBrodcastReceiver, intentFilter);
        adapter.setContentClickListener(this);
        adapter.setImageHeadClickListener(this);
    }

    /**
     * Adds the own row to the list before sending, so it appears without waiting for the network.
     * The text is read again for the envelope, so the cleared input does not affect it.
     */
    @Override
    public void sendMsg()
    {
        if ((selfUserinfo == null) || (helper == null))
        {
            UIUtils.toastLongMessage("未获取到您到信息");

            return;
        }



        Map<String, Object> listItem = new HashMap<>();
        listItem.put("tvText", editText.getText().toString());
        listItem.put("type", "1");
        listItem.put("userid", UserInfoHelper.getUserID());
        listItem.put("imgHead", selfUserinfo.headimg);
        list.add(listItem);
        adapter.notifyDataSetChanged();
        recyclerView.scrollToPosition(list.size() - 1);

        if (userInfo != null)
        {
            BaseResponse res = new BaseResponse();
            res.error = 7;
            // Example: own id "12", head "h.png", group "g1" gives "12,h.png,g1", which newMessage
            // splits back into sender, avatar and group.
            res.data = UserInfoHelper.getUserID()+","+selfUserinfo.getHeadimg()+","+userInfo.getUserid();
            res.msg  = editText.getText().toString();
            // No completion callback is passed, so the local row stays whatever the outcome.
            helper.sendGroupTextMessage(new Gson().toJson(res), userInfo.getUserid());

            editText.setText("");
        }else
        {
            UIUtils.toastLongMessage("未获取到好友信息");
        }
    }

    @Override
    public void initTopbar()
    {
        super.initTopbar();
        if (userInfo != null)
        {
            if (userInfo.nickname != null)
            {
                ((TextView) findViewById(R.id.topbar_title)).setText(userInfo.nickname);
            }
        }
    }

    /**
     * Nothing to prepare, because rows are appended one at a time.
     */
    @Override
    public void willLoadMessage()
    {

    }

    /**
     * newMessage already refreshes and scrolls after each appended row.
     */
    @Override
    public void didLoadMessage()
    {

    }

    /**
     * History uses the same parsing and group filter as live messages.
     */
    @Override
    public void loadLocalMessage(BaseResponse baseResponse)
    {
        newMessage(baseResponse);
    }

    /**
     * Example: data "12,h.png,g1", error 77, own id "12", group "g1" gives an image row of type
     * "6" with avatar "h.png". Error 7 gives a text row, "1" for own messages, else "0". Other
     * codes add nothing.
     */
    public void newMessage(BaseResponse baseResponse)
    {

        try
        {
            // data is "senderId,senderHeadImg,groupId"
            String[] parts = baseResponse.data.split(",");
            // Messages for other groups add no row, but the read mark below still runs.
            if (parts[2].equals(userInfo.getUserid()))
            {
                if (baseResponse.error == 7)
                {


                    Map<String, Object> listItem = new HashMap<>();
                    listItem.put("tvText", baseResponse.msg);
                    listItem.put("type", UserInfoHelper.getUserID().equals(parts[0]) ? "1" : "0");
                    listItem.put("userid", parts[0]);
                    listItem.put("imgHead", parts[1]);
                    list.add(listItem);

                    adapter.notifyDataSetChanged();
                   recyclerView.scrollToPosition(list.size() - 1);


                }

                if (baseResponse.error == 77)
                {
                    Map<String, Object> listItem = new HashMap<>();
                    listItem.put("imgContent", baseResponse.msg);
                    listItem.put("type", UserInfoHelper.getUserID().equals(parts[0]) ? "6" :"5" );
                    listItem.put("userid", parts[0]);
                    listItem.put("imgHead", parts[1]);
                    list.add(listItem);

                    adapter.notifyDataSetChanged();
                    recyclerView.scrollToPosition(list.size() - 1);
                }

            }

            // Runs for every envelope that parsed; null data or fewer than three fields throws
            // first, so the read mark is skipped and the exception ignored.
            TIMConversation conversation = TIMManager.getInstance().
                    getConversation(TIMConversationType.Group, userInfo.getUserid());
            conversation.setReadMessage();
        } catch (Exception ignored)
        {
        }
    }

    @Override
    protected void onDestroy()
    {
        unregisterReceiver(myBrodcastReceiver);
        super.onDestroy();
    }

    /**
     * Both checks run before the upload starts. After a successful upload, an own image row (type
     * "6") is added locally, then the URL is sent as an error 77 envelope to the group.
     */
    @Override
    public void onResult(final String path)
    {

        if (selfUserinfo == null)
        {
            UIUtils.toastLongMessage("未获取到您到信息");
            return;
        }
        
        if (helper == null)
        {
            UIUtils.toastLongMessage("未获取到您到信息");
            return;
        }

        try {
            helper.sendImage(this, path, new SendMsgHelper.SendImageCallback()
            {
                @Override
                public void success(String url)
                {
                    // Checked again because the upload completes later in a callback.
                    if (selfUserinfo == null)
                    {
                        UIUtils.toastLongMessage("未获取到用户信息");
                        return;
                    }

                    Map<String, Object> listItem = new HashMap<>();
                    listItem.put("imgContent", url);
                    listItem.put("type", "6");
                    listItem.put("userid", UserInfoHelper.getUserID());
                    listItem.put("imgHead", selfUserinfo.headimg);

                    list.add(listItem);
                    adapter.notifyDataSetChanged();
                    recyclerView.scrollToPosition(list.size()-1);


                    if (userInfo != null)
                    {



                        BaseResponse res = new BaseResponse();
                        res.error = 77;
                        res.data = UserInfoHelper.getUserID()+","+selfUserinfo.getHeadimg()+","+userInfo.getUserid();
                        res.msg  = url;
                        helper.sendGroupTextMessage(new Gson().toJson(res), userInfo.userid);

                    }else
                    {
                        UIUtils.toastLongMessage("未获取到好友信息");
                    }
                }

                @Override
                public void fail()
                {
                    UIUtils.toastShortMessage("发送失败");
                }
            });
        } catch (Exception ignored)
        {
            UIUtils.toastShortMessage("发送失败");

        }
    }

    /**
     * Only image rows react: the image at imgContent opens in a viewer. Group rows have no delete
     * action. Errors such as a bad position are ignored.
     */
    @Override
    public void contentClick(int position)
    {
        try
        {
            Map<String, Object> item = list.get(position);
            if (item.get("type").equals("5") || item.get("type").equals("6"))
            {

                ImageDialog dialog = new ImageDialog(this);
                ImageUtil.loadImageWithUrl((String)item.get("imgContent"), dialog.img);
                dialog.show();
            }
        } catch (Exception ignored)
        {
        }
    }

    /**
     * Opens the sender's profile page in a web view using the row's userid; an empty id shows a
     * toast.
     */
    @Override
    public void imageHeadClick(int position)
    {
        try {
            String userid = (String) list.get(position).get("userid");
            if (!TextUtils.isEmpty(userid)) {
                Intent intent = new Intent(SendGroupMsgActivity.this, WebViewActivity.class);
                intent.putExtra("url", "http://app.example/mobile/userinfo.php?act=info&user_id=" + userid);
                startActivity(intent);
            } else {
                UIUtils.toastLongMessage("未获取到对方信息");
            }
        }catch (Exception e)
        {

        }
    }

    /**
     * A new message is parsed and filtered through newMessage; a disconnect or forced logout shows
     * a dialog whose OK closes the screen.
     */
    public class MyBrodcastReceiver extends IMMessageReceiver
    {
        @Override
        public void onReceive(String data, int code)
        {
            switch (code)
            {
                case IMMessageListener.ACTION_NEW_MESSAGE:
                {
                    newMessage(new BaseResponse(data));
                }
                break;
                case IMMessageListener.ACTION_DISCONNECTION:
                {

                    AlertDialog dialog = new AlertDialog(SendGroupMsgActivity.this);
                    dialog.setMsg("你已断线");
                    dialog.setListener(new AlertDialog.AlertDialogListener() {
                        @Override
                        public void onDialogOKClick() {
                            finish();
                        }
                    });
                    dialog.show();
                }
                break;
                case IMMessageListener.ACTION_OnForceOffline:
                {
                    AlertDialog dialog = new AlertDialog(SendGroupMsgActivity.this);
                    dialog.setMsg("您已被迫下线");
                    dialog.setListener(new AlertDialog.AlertDialogListener()
                    {
                        @Override
                        public void onDialogOKClick()
                        {
                            finish();
                        }
                    });
                    dialog.show();

                }

            }

        }
    }
}
