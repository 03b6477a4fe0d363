/*
 * A test screen that drives Tencent IM group calls and iLive room calls from buttons, and logs
 * each step and its result into one text view. onCreate wires twelve buttons to onClick, which
 * sends each one to a single action; most actions read the number in the edit field when clicked
 * and report through addText. sendMsg needs loginIM to have succeeded first, because only that
 * sets conversation. createRoom and joinRoom also need the field to parse as an int. Broadcast
 * messages reach the log through an inner receiver that is registered in onCreate and unregistered
 * in onDestroy.
 */
package com.zenleria.quankong.views;

import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.Gson;
import com.tencent.TIMCallBack;
import com.tencent.TIMConversation;
import com.tencent.TIMConversationType;
import com.tencent.TIMElem;
import com.tencent.TIMElemType;
import com.tencent.TIMGroupManager;
import com.tencent.TIMGroupMemberInfo;
import com.tencent.TIMManager;
import com.tencent.TIMMessage;
import com.tencent.TIMTextElem;
import com.tencent.TIMValueCallBack;
import com.tencent.ilivesdk.ILiveCallBack;
import com.tencent.ilivesdk.core.ILiveRoomManager;
import com.tencent.ilivesdk.core.ILiveRoomOption;
import com.zenleria.quankong.R;
import com.zenleria.quankong.im.IMMessageListener;
import com.zenleria.quankong.im.IMMessageReceiver;
import com.zenleria.quankong.model.BaseResponse;
import com.zenleria.quankong.model.Message;
import com.zenleria.quankong.net.NetCallback;
import com.zenleria.quankong.net.OkHttpUtils;
import com.zenleria.quankong.presenters.LoginHelper;
import com.zenleria.quankong.presenters.UserInfoHelper;
import com.zenleria.quankong.utils.UIUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * IM聊天室测试
 */

public class TestGroupChatActivity extends BaseActivity implements View.OnClickListener {

    EditText etRoomNum;
    TextView tvNewMsg;
    TextView tvOpenVideo;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_test_groupchart);
        etRoomNum = findViewById(R.id.etRoomNum);
        tvNewMsg = findViewById(R.id.tvNewMsg);
        tvOpenVideo = findViewById(R.id.tvOpenVideo);
        findViewById(R.id.tvLoginIM).setOnClickListener(this);
        findViewById(R.id.tvLoginRoom).setOnClickListener(this);
        findViewById(R.id.tvCreateRoom).setOnClickListener(this);
        findViewById(R.id.tvCreateGroup).setOnClickListener(this);
        findViewById(R.id.tvJoinRoom).setOnClickListener(this);
        findViewById(R.id.tvJoinGroup).setOnClickListener(this);
        findViewById(R.id.tvOpenVideo).setOnClickListener(this);
        findViewById(R.id.tvSendMsg).setOnClickListener(this);
        findViewById(R.id.tvQuitRoom).setOnClickListener(this);
        findViewById(R.id.tvQuitGroup).setOnClickListener(this);
        findViewById(R.id.tvDelGroup).setOnClickListener(this);
        findViewById(R.id.tvClearMsg).setOnClickListener(this);
        // Shows the current user id as a toast when the screen opens.
        UIUtils.toastLongMessage(UserInfoHelper.getUserID());
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(IMMessageReceiver.BroadcastAction);
        // The instance is kept in a field so that onDestroy unregisters the same object that was
        // registered here.
        myBrodcastReceiver = new MyBrodcastReceiver();
        registerReceiver(myBrodcastReceiver, intentFilter);
    }
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tvOpenVideo:
                openVideo();
                break;
            case R.id.tvLoginIM:
                loginIM();
                break;
            case R.id.tvLoginRoom:
                loginRoom();
                break;
            case R.id.tvCreateRoom:
                createRoom();
                break;
            case R.id.tvCreateGroup:
                createGroup();
                break;
            case R.id.tvJoinRoom:
                joinRoom();
                break;
            case R.id.tvJoinGroup:
                joinGroup();
                break;
            case R.id.tvSendMsg:
                // The argument is an empty string, and sendMsg builds its text from msgCount, so
                // the passed value never reaches the message.
                sendMsg("");
                break;
            case R.id.tvQuitRoom:
                quitRoom();
                break;
            case R.id.tvQuitGroup:
                quitGroup();
                break;
            case R.id.tvDelGroup:
                delGroup();
                break;
            case R.id.tvClearMsg:
                tvNewMsg.setText("");
                break;
        }
    }

    /**
     * Stays null until loginIM succeeds. It is fixed to the group id typed at login time, so
     * editing the field later does not change where sendMsg posts.
     */
    TIMConversation conversation;

    /**
     * Appends by rebuilding the whole text each time, so every line stays in the log until
     * tvClearMsg is pressed or a success handler calls setText.
     */
    public void addText(String text) {
        tvNewMsg.setText(tvNewMsg.getText().toString() + text +"\n");
    }

    /**
     * 登陆房间
     */
    public void loginRoom() {
        addText("登录房间");
        String userID = UserInfoHelper.getUserID();
        // Logs in to the live room with the current user id; the result is only logged and no
        // state is kept here.
        new LoginHelper().loginLiveRoom(userID, new LoginHelper.LoginRoomCallback() {
            @Override
            public void onSuccess() {
                addText("登录房间成功");
            }

            @Override
            public void onError(String message) {
                addText("登录房间失败:" + message);
            }
        });
    }

    /**
     * 登陆腾讯IM
     */
    public void loginIM() {
        addText("登录IM");
        // An empty field stops here before any login. The login itself always uses the fixed
        // identity "GroupManager", and the field only chooses the group for conversation.
        if(TextUtils.isEmpty(etRoomNum.getText())){
            UIUtils.toastLongMessage("房间号不能为空");
            return;
        }
        // Captured at click time and used in the callback, so the conversation opens for the
        // number shown when the button was pressed.
        final String groupId = etRoomNum.getText().toString();
        new LoginHelper().loginIM("GroupManager", new LoginHelper.LoginRoomCallback() {
            @Override
            public void onSuccess() {
                addText("登录IM成功");
                conversation = TIMManager.getInstance().getConversation(
                        TIMConversationType.Group,    //会话类型：群聊
                        groupId);    //群组ID
            }

            @Override
            public void onError(String message) {
                addText("登录IM失败:" + message);
            }
        });
    }

    /**
     * 创建房间
     */
    public void createRoom() {
        addText("创建房间");
        // Must be a decimal number within int range; anything else is logged and nothing is
        // requested.
        final String roomId = etRoomNum.getText().toString();
        final Integer roomNum = roomNumber(roomId);
        if (roomNum == null) {
            return;
        }
        // Asks the sign service for a room signature for this room id and user id. Nothing is
        // created until that reply arrives.
        OkHttpUtils.get("http://sign-api.example/WebSignApi.php?act=roomSign&sdkappid=YOUR_SDK_APP_ID"
                + "&roomid=" + roomId + "&userid=" + UserInfoHelper.getUserID(), new NetCallback() {
            @Override
            public void onHttpSuccess(BaseResponse response) {
                // The private map key comes from the reply's map under "privateMapKey". IM support
                // is off, so the chat group must be handled apart through createGroup and
                // joinGroup. The camera and mic start off and the speaker starts on.
                ILiveRoomOption option = new ILiveRoomOption<>()
                        .privateMapKey((String) response.getMap().get("privateMapKey"))
                        .imsupport(false)
                        .exceptionListener(IMMessageListener.getInstance())
                        .roomDisconnectListener(IMMessageListener.getInstance())
                        .controlRole("Gest")            // 角色
                        .autoCamera(false)                 // 是否自动打开摄像头
                        .autoMic(false)                    // 是否自动打开麦克风
                        .autoSpeaker(true);             // 是否自动打开扬声器
                ILiveRoomManager.getInstance().createRoom(
                        roomNum,
                        option,
                        new ILiveCallBack() {
                            @Override
                            public void onSuccess(Object data) {
                                addText("创建房间成功：" + roomId);
                            }

                            @Override
                            public void onError(String module, int code, String desc) {
                                addText(module + "  创建房间失败：" + code + "    " + desc);
                                // Any create failure falls through to joinRoom. That method reads
                                // the field again, so if the text changed meanwhile it joins the
                                // new number.
                                joinRoom();
                            }
                        });
            }
        });
    }
    /**
     * 创建聊天室
     */
    public void createGroup() {
        addText("创建聊天室");
        // Creates a group of type "AVChatRoom" with an empty member list. The field text is passed
        // after the type and name strings, and an empty field is passed as "".
        TIMGroupManager.getInstance().createGroup(
                "AVChatRoom",
                new ArrayList<String>(),
                "AVChatRoom",
                etRoomNum.getText() + "",
                new TIMValueCallBack<String>() {
                    @Override
                    public void onError(int code, String desc) {
                        // Error code 10025 gets its own log line; every other code logs the SDK's
                        // description.
                        if (code == 10025) {
                            addText("已在聊天室中");
                        } else {
                            addText("创建聊天室失败:" + desc);
                        }
                    }
                    @Override
                    public void onSuccess(String gid) {
                        // Uses setText, not addText, so success wipes the earlier log and leaves
                        // only this line.
                        tvNewMsg.setText("创建聊天室成功");
                    }
                });
    }

    /**
     * 加入聊天室
     */
    public void joinGroup() {
        addText("加入聊天室");
        // The join request's reason string is "request to join" followed by the room number.
        TIMGroupManager.getInstance().applyJoinGroup(etRoomNum.getText() + "", "request to join" + etRoomNum.getText(), new TIMCallBack() {
            @Override
            public void onError(int code, String desc) {
                if (code == 10025) {
                    // For 10025 the group is bound to the live room just as on success, and no
                    // failure line is logged.
                    ILiveRoomManager.getInstance().bindIMGroupId(etRoomNum.getText() + "");
                    addText("已经在是成员了");
                } else {
                    addText("加入聊天室失败:" + desc);
                }
            }
            @Override
            public void onSuccess() {
                // Binding the group to ILiveRoomManager here is undone by unBindIMGroupId in
                // quitGroup and delGroup.
                ILiveRoomManager.getInstance().bindIMGroupId(etRoomNum.getText() + "");
                addText("加入聊天室成功");
            }
        });
    }

    public void getGroupMembers() {
        // Logs the members as one line, each user id followed by four spaces. For example, members
        // a and b give "当前群成员：a    b    ". On error, only the SDK description is logged.
        TIMGroupManager.getInstance().getGroupMembers(etRoomNum.getText().toString(), new TIMValueCallBack<List<TIMGroupMemberInfo>>() {
            @Override
            public void onError(int code, String desc) {
                addText(desc);
            }

            @Override
            public void onSuccess(List<TIMGroupMemberInfo> members) {
                String text = "当前群成员：";
                for (final TIMGroupMemberInfo member : members) {
                    text += member.getUser() + "    ";
                }
                addText(text);
            }
        });
    }

    /**
     * 加入房间
     */
    public void joinRoom() {
        addText("加入房间");
        final String roomId = etRoomNum.getText().toString();
        final Integer roomNum = roomNumber(roomId);
        if (roomNum == null) {
            return;
        }
        // Unlike createRoom, no signature request is made and no private map key is set. The role
        // is "user" rather than "Gest".
        ILiveRoomOption option = new ILiveRoomOption<>()
                .imsupport(false)
                .exceptionListener(IMMessageListener.getInstance())
                .roomDisconnectListener(IMMessageListener.getInstance())
                .controlRole("user")            // 角色
                .autoCamera(false)                 // 是否自动打开摄像头
                .autoMic(false)                    // 是否自动打开麦克风
                .autoSpeaker(true);             // 是否自动打开扬声器
        ILiveRoomManager.getInstance().joinRoom(
                roomNum,
                option,
                new ILiveCallBack() {
                    @Override
                    public void onSuccess(Object data) {
                        addText("加入房间成功");
                    }

                    @Override
                    public void onError(String module, int code, String desc) {
                        addText(module + " 加入房间失败：" + code + "    " + desc);
                    }
                });
    }

    /**
     * The room number typed, or null after logging that it is none (empty, not digits, too big).
     */
    Integer roomNumber(String roomId) {
        // For example, "1234" gives 1234 and "-5" gives -5, while "", "12a" and "2147483648"
        // throw. The caller then gets null and one log line.
        try {
            return Integer.parseInt(roomId);
        } catch (NumberFormatException e) {
            addText("房间号须为数字：" + roomId);
            return null;
        }
    }

    /**
     * 退出房间
     */
    public void quitRoom() {
        addText("退出房间");
        // Takes no room id and quits whichever room the manager is in now.
        ILiveRoomManager.getInstance().quitRoom(new ILiveCallBack() {
            @Override
            public void onSuccess(Object data) {
                addText("退出房间成功");
            }

            @Override
            public void onError(String module, int code, String desc) {
                addText(module + "  SDK退出房间失败：" + code + "   " + desc);
            }
        });
    }

    /**
     * 退出聊天室
     */
    public void quitGroup() {
        addText("退出聊天室");
        TIMGroupManager.getInstance().quitGroup(etRoomNum.getText() + "", new TIMCallBack() {
            @Override
            public void onError(int code, String desc) {
                addText("退出聊天室失败:" + desc);
            }

            @Override
            public void onSuccess() {
                // Unbinds only on success, so after a failed quit the group stays bound.
                ILiveRoomManager.getInstance().unBindIMGroupId();
                addText("退出聊天室成功");
            }
        });
    }

    /**
     * 销毁聊天室
     */
    public void delGroup() {
        addText("销毁聊天室");
        TIMGroupManager.getInstance().deleteGroup(etRoomNum.getText() + "", new TIMCallBack() {
            @Override
            public void onError(int code, String desc) {
                addText("销毁聊天室失败:" + desc);
            }

            @Override
            public void onSuccess() {
                ILiveRoomManager.getInstance().unBindIMGroupId();
                addText("销毁聊天室成功");
            }
        });
    }

    public void openVideo() {
        // Toggles the microphone, using the button label as the state. If the label reads "开启语音"
        // the mic is enabled and the label flips to "关闭语音"; otherwise the mic is disabled and the
        // label flips back. The label changes only if enableMic did not throw, so on an exception
        // it keeps matching the mic.
        String text = tvOpenVideo.getText().toString();

        boolean bOpen = text.equals("开启语音");
        try {
            ILiveRoomManager.getInstance().enableMic(bOpen);
            tvOpenVideo.setText(bOpen ? "关闭语音" : "开启语音");
        } catch (Exception e) {
            addText(tvOpenVideo.getText().toString() + "异常  " + e.getMessage());
        }
    }

    /**
     * Static, so the count is shared by every instance and survives the activity being recreated.
     * The first send is "测试数据1", the next "测试数据2", and so on.
     */
    static int msgCount = 0;

    public void sendMsg(String text) {
        // Incremented before any check, so a send that stops early still uses up a number.
        msgCount += 1;
        TIMMessage msg = new TIMMessage();
        //创建 TIMTextElem 对象
        TIMTextElem elem = new TIMTextElem();
        Message message = new Message();
        message.userid = UserInfoHelper.getUserID();
        message.text = "测试数据"+msgCount;
        message.type = Message.TYPE_C2C_TEXT;
        // The payload is a Message object serialized to JSON by Gson and set as the text of a
        // single text element, so receivers get a JSON string.
        elem.setText(new Gson().toJson(message));
        //将 elem 添加到消息
        if (msg.addElement(elem) != 0) {
            return;
        }
        if (conversation == null) {
            UIUtils.toastLongMessage("未登录IM");
            return;
        }
        conversation.sendMessage(msg, new TIMValueCallBack<TIMMessage>() {//发送消息回调
            @Override
            public void onError(int code, String desc) {//发送消息失败
                UIUtils.toastLongMessage(desc);
            }

            @Override
            public void onSuccess(TIMMessage msg) {//发送消息成功
                // On success the sent message itself goes through parseMessage, so the sender sees
                // its own JSON text in the log.
                parseMessage(msg);
            }
        });
    }

    /**
     * Walks every element in order and appends the text of each non-empty text element; elements
     * of other types are skipped.
     */
    public void parseMessage(TIMMessage msg) {

        //遍历元素

        for (int i = 0; i < msg.getElementCount(); ++i) {

            TIMElem elem = msg.getElement(i);

            //获取当前元素的类型

            TIMElemType elemType = elem.getType();


            if (elemType == TIMElemType.Text) {
                //处理文本消息
                TIMTextElem textElem = (TIMTextElem) elem;
                String text = textElem.getText();
                if (!TextUtils.isEmpty(text)) {
                    addText(text);
                }
            }
        }
    }

    /**
     * Created with the no-argument constructor during field setup, so it posts to the looper of
     * the thread that builds the activity.
     */
    Handler handler = new Handler();
    public void heartbeat() {
        // Posts one send 5000 ms from now. The runnable does not post again, so each call yields a
        // single send.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                TestGroupChatActivity.this.sendMsg(UserInfoHelper.getUserID());
            }
        }, 5 * 1000);

    }


    /**
     * Appends each broadcast message string to the log; the type argument is ignored.
     */
    public class MyBrodcastReceiver extends IMMessageReceiver{
        @Override
        public void onReceive(String msg, int type) {
            addText(msg);
        }
    }

    MyBrodcastReceiver myBrodcastReceiver;
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with registerReceiver in onCreate.
        unregisterReceiver(myBrodcastReceiver);
    }
}
