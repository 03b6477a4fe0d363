/*
 * Runs a one-to-one chat screen with the user passed in the "userInfo" intent extra. It loads the
 * conversation as a whole and rebuilds it each time. helper.getMessageList calls back
 * willLoadMessage to empty the inherited list, then loadLocalMessage once per message to turn it
 * into a row map, then didLoadMessage to refresh and scroll. Outgoing text and images are sent as
 * Gson-serialized BaseResponse envelopes: error 3 for text or 33 for an image URL, with data
 * holding the sender's id. After each successful send, and on each new-message broadcast, the
 * whole list is reloaded rather than appended to.
 */
package com.zenleria.quankong.views;

import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.google.gson.Gson;
import com.tencent.TIMMessage;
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

public class SendC2CMsgActivity extends SendMsgUIActivty implements SendMsgHelper.SendMsgHelperCallback, SendMsgAdapter.ContentClickListener, SendMsgAdapter.ImageHeadClickListener
{
    /**
     * Created in onCreate; sendMsg refuses to send while it is null.
     */
    SendMsgHelper helper;
    MyBrodcastReceiver myBrodcastReceiver;
    /**
     * The peer; its userid is the conversation key for every reload and the target of every send.
     */
    UserInfo userInfo;
    /**
     * Own profile, null until the getUserInfo callback runs; sending and own avatars depend on it.
     */
    UserInfo selfUserinfo;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Without this extra there is no peer to talk to, so the screen closes before any setup
        // runs.
        userInfo = getIntent().getParcelableExtra("userInfo");
        if (userInfo == null)
        {
            finish();
            return;
        }
        // Must run after userInfo is set, because the title comes from its nickname.
        initTopbar();
        helper =new SendMsgHelper();
        // The first load of the conversation is started only inside this callback, so own avatars
        // and the send check have selfUserinfo available.
        helper.getUserInfo(UserInfoHelper.getUserID(), new PlayRoomHelper.GetUserinfoCallback()
        {
            @Override
            public void onGetUserinfoNetSeccess(UserInfo info)
            {
                selfUserinfo = info;
                // Fills in the own avatar on rows whose userid is the current user, since
                // loadLocalMessage stores a null head for them while selfUserinfo is unset; a null
                // profile leaves rows unchanged.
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


                // Passes 0 as the last argument, where the group screen passes 1.
                helper.getMessageList(userInfo.getUserid(),SendC2CMsgActivity.this, 0);



            }
        });


        // Receives IM events as broadcasts; the receiver is unregistered in onDestroy.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(IMMessageReceiver.BroadcastAction);
        myBrodcastReceiver = new MyBrodcastReceiver();
        registerReceiver(myBrodcastReceiver, intentFilter);
        adapter.setContentClickListener(this);
        adapter.setImageHeadClickListener(this);
    }

    /**
     * Requires both the helper and own profile. Example: typing "hi" sends an envelope with error
     * 3, data = own id and msg "hi" to the peer. The input is cleared right after the call,
     * without waiting for the send to finish. On success the list is reloaded so the new message
     * shows as the helper returns it.
     */
    @Override
    public void sendMsg()
    {
        if ((selfUserinfo == null) || (helper == null))
        {
            UIUtils.toastLongMessage("未获取到您到信息");

            return;
        }
        if (userInfo != null)
        {
            BaseResponse res = new BaseResponse();
            res.error = 3;
            res.data = UserInfoHelper.getUserID();
            res.msg = editText.getText().toString();
            helper.sendTextMessage(new Gson().toJson(res), userInfo.userid, new SendMsgHelper.SendTextMessageCallback()
            {
                @Override
                public void success()
                {
                    helper.getMessageList(userInfo.getUserid(),SendC2CMsgActivity.this, 0);
                }
            });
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
     * Emptying first makes each reload rebuild the rows instead of appending duplicates.
     */
    @Override
    public void willLoadMessage()
    {
        list.clear();
    }

    @Override
    public void didLoadMessage()
    {
        adapter.notifyDataSetChanged();
        recyclerView.scrollToPosition(list.size() - 1);
    }

    /**
     * Maps one envelope to a row. Text (3) gets type "1" if data is the own id, else "0"; an image
     * (33) gets "6" or "5" with the URL under imgContent. Example: error 33 with data equal to the
     * own id gives type "6". Other codes get no type or content but are still added. The raw IM
     * message is kept under "message" so contentClick can delete it. Any exception drops the row
     * silently.
     */
    @Override
    public void loadLocalMessage(BaseResponse baseResponse)
    {

        try
        {
            Map<String, Object> listItem = new HashMap<>();

            // error 3 is a text message, 33 an image message
            if (baseResponse.error == 3)
            {
                listItem.put("tvText", baseResponse.msg == null ? "" : baseResponse.msg);
                listItem.put("type", UserInfoHelper.getUserID().equals(baseResponse.data) ? "1" : "0");
            }else if (baseResponse.error == 33)
            {
                listItem.put("imgContent", baseResponse.msg == null ? "" : baseResponse.msg);
                listItem.put("type", UserInfoHelper.getUserID().equals(baseResponse.data) ? "6" : "5");

            }
            listItem.put("message", baseResponse.message);
            listItem.put("userid", baseResponse.data);

            // The avatar follows the sender: own profile for own messages, otherwise the peer.
            UserInfo sender =UserInfoHelper.getUserID().equals(baseResponse.data) ? selfUserinfo : userInfo;
            listItem.put("imgHead", sender == null ? null : sender.headimg);



            list.add(listItem);
        } catch (Exception ignored)
        {
        }

    }

    /**
     * The parsed envelope is not used; the whole conversation is reloaded instead.
     */
    public void newMessage(BaseResponse baseResponse)
    {
        helper.getMessageList(userInfo.getUserid(),SendC2CMsgActivity.this, 0);
    }

    @Override
    protected void onDestroy()
    {
        if (myBrodcastReceiver != null)
        {
            unregisterReceiver(myBrodcastReceiver);
        }
        super.onDestroy();
    }

    /**
     * Receives a local image path; the helper uploads it and returns a URL, which is sent as an
     * error 33 envelope. The own-profile check happens only after the upload. Exceptions thrown
     * synchronously by sendImage show the failure toast.
     */
    @Override
    public void onResult(String path)
    {
        UIUtils.toastLongMessage("发送中...");
        try{
            helper.sendImage(this, path, new SendMsgHelper.SendImageCallback()
            {
                @Override
                public void success(String URL)
                {
                    if (selfUserinfo == null)
                    {
                        UIUtils.toastLongMessage("未获取到用户信息");
                        return;
                    }


                    if (userInfo != null)
                    {
                        BaseResponse res = new BaseResponse();
                        res.error = 33;
                        res.data = UserInfoHelper.getUserID();
                        res.msg  = URL;
                        helper.sendTextMessage(new Gson().toJson(res), userInfo.userid, new SendMsgHelper.SendTextMessageCallback()
                        {
                            @Override
                            public void success()
                            {
                                helper.getMessageList(userInfo.getUserid(),SendC2CMsgActivity.this, 0);
                            }
                        });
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
        } catch (Exception e)
        {

            UIUtils.toastShortMessage("发送失败");

        }
    }

    /**
     * Image rows (type "5" or "6") offer a dialog with delete and view; any other row asks for
     * confirmation before deleting. Deleting removes the stored IM message and reloads the list. A
     * bad position or a row without a type throws, and the exception is ignored.
     */
    @Override
    public void contentClick(int position)
    {

        try
        {
        // Final so the dialog listeners can read the row after this method returns.
        final Map<String, Object> item = list.get(position);
        if (item.get("type").equals("5") || item.get("type").equals("6"))
        {
            final ImgMessageEditDialog dialog = new ImgMessageEditDialog(this);

            dialog.tvDel.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    dialog.dismiss();
                    ((TIMMessage)item.get("message")).remove();

                    helper.getMessageList(userInfo.getUserid(),SendC2CMsgActivity.this, 0);
                }
            });

            dialog.tvLook.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    dialog.dismiss();
                    ImageDialog imageDialog = new ImageDialog(SendC2CMsgActivity.this);
                    ImageUtil.loadImageWithUrl((String)item.get("imgContent"), imageDialog.img);
                    imageDialog.show();
                }
            });
            dialog.show();
        }else
        {
            final AlertDialog alertDialog = new AlertDialog(this);

            alertDialog.setMsg("确定删除这条消息");
            alertDialog.setListener(new AlertDialog.AlertDialogListener()
            {
                @Override
                public void onDialogOKClick()
                {

                    ((TIMMessage)item.get("message")).remove();
                    helper.getMessageList(userInfo.getUserid(),SendC2CMsgActivity.this, 0);


                }
            });

            alertDialog.show();
        }} catch (Exception ignored)
        {
        }

    }

    /**
     * Opens the sender's profile page in a web view by appending the row's userid to the page
     * address; an empty id shows a toast instead.
     */
    @Override
    public void imageHeadClick(int position)
    {
        try
        {
        String userid = (String)list.get(position).get("userid");
        if (!TextUtils.isEmpty(userid))
        {
            Intent intent = new Intent(SendC2CMsgActivity.this,  WebViewActivity.class);
            intent.putExtra("url","http://app.example/mobile/userinfo.php?act=info&user_id="+userid);
            startActivity(intent);
        }else
        {
            UIUtils.toastLongMessage("未获取到对方信息");
        }} catch (Exception ignored)
        {

        }

    }

    /**
     * Translates IM broadcast codes. A new message triggers a reload. A disconnect or forced
     * logout shows a dialog whose OK closes the screen. Unknown codes are ignored.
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
                    AlertDialog dialog = new AlertDialog(SendC2CMsgActivity.this);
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
                    AlertDialog dialog = new AlertDialog(SendC2CMsgActivity.this);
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
