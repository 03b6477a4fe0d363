/*
 * A smaller test screen that treats a Tencent IM group as the room. It creates, joins, quits or
 * deletes the group whose id is typed, and logs each outcome into a text view through addText. A
 * successful create or join, or error code 10025 on either, binds the group id to
 * ILiveRoomManager. A successful quit or delete unbinds it. onClick handles create, join, delete,
 * quit and clearing the log.
 */
package com.zenleria.quankong.views;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.tencent.TIMCallBack;
import com.tencent.TIMGroupManager;
import com.tencent.TIMValueCallBack;
import com.tencent.ilivesdk.core.ILiveRoomManager;
import com.zenleria.quankong.R;

import java.util.ArrayList;

public class TestRoomActivity extends BaseActivity implements View.OnClickListener{

    EditText etRoomNum;
    TextView tvNewMsg;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_test_room);
        etRoomNum = findViewById(R.id.etRoomNum);
        tvNewMsg = findViewById(R.id.tvNewMsg);
        findViewById(R.id.tvCreateRoom).setOnClickListener(this);
        findViewById(R.id.tvJoinRoom).setOnClickListener(this);
        findViewById(R.id.tvSendMsg).setOnClickListener(this);
        findViewById(R.id.tvDelGroup).setOnClickListener(this);
        findViewById(R.id.tvQuitGroup).setOnClickListener(this);
        findViewById(R.id.tvClearMsg).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tvCreateRoom:
                createRoom();
                break;
            case R.id.tvJoinRoom:
                joinRoom();

                break;
            case R.id.tvDelGroup:
                delGroup();
                break;
            case R.id.tvQuitGroup:
                quitGroup();
                break;
            case R.id.tvClearMsg:
                tvNewMsg.setText("");
                break;
        }
    }

    /**
     * 创建房间
     * 编号不能为空
     * 已经是创建者
     */
    public void createRoom() {
        // Only createRoom checks for an empty field; here that stops with a log line before any
        // SDK call.
        if (TextUtils.isEmpty(etRoomNum.getText())) {
            addText("房间编号不能为空");
            return;
        }
        // Creates a group of type "AVChatRoom" with no initial members, passing the field text
        // after the type and name strings.
        TIMGroupManager.getInstance().createGroup(
                "AVChatRoom",
                new ArrayList<String>(),
                "AVChatRoom",
                etRoomNum.getText() + "",
                new TIMValueCallBack<String>() {
                    @Override
                    public void onError(int code, String desc) {
                        if (code == 10025) {
                            // Code 10025 binds the group just as success does, then logs instead
                            // of reporting a failure.
                            ILiveRoomManager.getInstance().bindIMGroupId(etRoomNum.getText() + "");
                            addText("已在房间中");
                        } else {
                            addText("创建房间失败:" + desc);
                        }
                    }

                    @Override
                    public void onSuccess(String gid) {
                        // setText replaces the whole log before the group is bound.
                        tvNewMsg.setText("创建房间成功");
                        ILiveRoomManager.getInstance().bindIMGroupId(etRoomNum.getText() + "");
                    }
                });
    }

    /**
     * Appends the text plus a newline by rebuilding the whole view text.
     */
    public void addText(String text) {
        tvNewMsg.setText(tvNewMsg.getText().toString() + text +"\n");
    }

    /**
     * 加入房间
     */
    public void joinRoom() {
        // The field is read again inside each callback, so if the text changes before the reply
        // arrives, the newer value is bound.
        TIMGroupManager.getInstance().applyJoinGroup(etRoomNum.getText() + "", "request to join" + etRoomNum.getText(), new TIMCallBack() {
            @Override
            public void onError(int code, String desc) {
                // On 10025 the group is bound as on success, and no failure text is logged.
                if (code == 10025) {
                    ILiveRoomManager.getInstance().bindIMGroupId(etRoomNum.getText() + "");
                    addText("已经在是成员了");
                } else {
                    addText("加入房间失败:" + desc);
                }
            }
            @Override
            public void onSuccess() {
                ILiveRoomManager.getInstance().bindIMGroupId(etRoomNum.getText() + "");
                addText("加入房间成功");
            }
        });
    }

    /**
     * 销毁房间
     */
    public void delGroup() {
        TIMGroupManager.getInstance().deleteGroup(etRoomNum.getText() + "", new TIMCallBack() {
            @Override
            public void onError(int code, String desc) {
                addText("销毁聊天室失败:" + desc);
            }

            @Override
            public void onSuccess() {
                // Unbinds only after a successful delete; on failure the binding is kept.
                ILiveRoomManager.getInstance().unBindIMGroupId();
                addText("销毁聊天室成功");
            }
        });
    }

    /**
     * 退出房间
     */
    public void quitGroup() {
        TIMGroupManager.getInstance().quitGroup(etRoomNum.getText() + "", new TIMCallBack() {
            @Override
            public void onError(int code, String desc) {
                addText("退出聊天室失败:" + desc);
            }

            @Override
            public void onSuccess() {
                // As in delGroup, a failed quit leaves the group bound.
                ILiveRoomManager.getInstance().unBindIMGroupId();
                addText("退出聊天室成功");
            }
        });
    }
}
