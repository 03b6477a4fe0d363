/*
 * Singleton that turns Tencent IM and live-room callbacks into broadcasts inside the app, each
 * carrying a string "data" extra and an int "action" code that IMMessageReceiver subclasses
 * unpack. Group join and quit events send one broadcast per member. New and sent messages go
 * through parseMessage, which forwards each non-empty text element. Received texts also go to
 * playMusic, which parses the text as a BaseResponse JSON and plays the sound loaded in the
 * constructor for some error codes. Send failures, room disconnects and forced offline become
 * fixed-code broadcasts, and an expired signature triggers a fresh IM login.
 */
package com.zenleria.quankong.im;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.SoundPool;
import android.text.TextUtils;

import com.tencent.TIMElem;
import com.tencent.TIMElemType;
import com.tencent.TIMGroupAssistantListener;
import com.tencent.TIMGroupCacheInfo;
import com.tencent.TIMGroupMemberInfo;
import com.tencent.TIMMessage;
import com.tencent.TIMMessageListener;
import com.tencent.TIMTextElem;
import com.tencent.TIMUserStatusListener;
import com.tencent.TIMValueCallBack;
import com.tencent.ilivesdk.core.ILiveRoomOption;
import com.zenleria.quankong.QuangKongApp;
import com.zenleria.quankong.R;
import com.zenleria.quankong.model.BaseResponse;
import com.zenleria.quankong.presenters.LoginHelper;
import com.zenleria.quankong.presenters.UserInfoHelper;

import java.util.List;

public class IMMessageListener implements TIMGroupAssistantListener, TIMUserStatusListener, ILiveRoomOption.onExceptionListener,
        ILiveRoomOption.onRoomDisconnectListener, TIMMessageListener, TIMValueCallBack<TIMMessage> {
    private static IMMessageListener instance;
    /**
     * Codes placed in the "action" extra. Receivers compare the int they get against these
     * constants to tell the events apart.
     */
    public final static int ACTION_MEMBER_JOIN = 11;
    public final static int ACTION_MEMBER_QUIT = 12;
    public final static int ACTION_NEW_MESSAGE = 13;
    public final static int ACTION_DISCONNECTION = 14;
    public final static int ACTION_SEND_MSG_ERROR = 15;
    public final static int ACTION_OnForceOffline = 16;
    public final static int ACTION_Roominfo_Chanage = 17;

    private IMMessageListener() {
        // Field initializers run before the constructor body, so soundPool is already built here
        // even though it is declared further down. This is the only load call, and playMusic plays
        // sound ID 1, which is the ID it relies on this load receiving.
        soundPool.load(QuangKongApp.getApplication(), R.raw.xx, 1);
    }

    /**
     * Creates the listener lazily on first call and returns the same object afterwards, so the
     * SoundPool and its loaded sound are shared by every caller.
     */
    public static IMMessageListener getInstance() {
        if (instance == null) {
            instance = new IMMessageListener();
        }
        return instance;
    }

    /**
     * Allows up to 4 sounds to play at once on the music stream.
     */
    SoundPool soundPool = new SoundPool(4, AudioManager.STREAM_MUSIC, 0);



    @Override
    public void onGroupAdd(TIMGroupCacheInfo info) {

    }

    @Override
    public void onGroupDelete(String groupId) {

    }

    @Override
    public void onGroupUpdate(TIMGroupCacheInfo info) {

    }

    @Override
    public void onMemberJoin(String groupId, List<TIMGroupMemberInfo> members) {
        // Each member gets a separate broadcast, so joining three members gives three
        // ACTION_MEMBER_JOIN intents carrying their user IDs.
        for (TIMGroupMemberInfo member : members) {
            sendMessage(member.getUser(), ACTION_MEMBER_JOIN);
        }
    }

    @Override
    public void onMemberQuit(String groupId, List<String> members) {
        for (String member : members) {
            sendMessage(member, ACTION_MEMBER_QUIT);
        }

    }

    @Override
    public void onMemberUpdate(String groupId, List<TIMGroupMemberInfo> members) {

    }

    @Override
    public boolean onNewMessages(List<TIMMessage> messages) {
        for (TIMMessage message : messages) {
            // Flag 1 marks the message as received, which is the only path that can play a sound.
            parseMessage(message, 1);
        }
        return false;
    }

    @Override
    public void onException(int exceptionId, int errCode, String errMsg) {

    }

    @Override
    public void onError(int code, String desc) {     //聊天室发送消息失败
        // Only a fixed text is broadcast. The SDK's code and desc are not passed on to receivers.
        sendMessage("发送消息失败", ACTION_SEND_MSG_ERROR);

    }

    @Override
    public void onSuccess(TIMMessage message) {
        // A successfully sent message is broadcast as ACTION_NEW_MESSAGE too, so receivers see
        // their own messages. Flag 0 keeps it silent.
        parseMessage(message, 0);
    }

    /**
     * @param message
     * @param isreceive 侦听新消息事件：0.发送 1.接收
     */
    public void parseMessage(TIMMessage message, int isreceive) {
        // Every element is checked, and each non-empty text element produces its own broadcast.
        // Elements of other types are ignored.
        for (int idx = 0; idx < message.getElementCount(); ++idx) {
            TIMElem elem = message.getElement(idx);
            TIMElemType type = elem.getType();
            String content = "";
            switch (type) {
                case Text:
                    TIMTextElem textElem = (TIMTextElem) elem;
                    content = textElem.getText();
                    if (!TextUtils.isEmpty(content)) {
                        if (1 == isreceive) {
                            playMusic(content, ACTION_NEW_MESSAGE);
                        }
                        sendMessage(content, ACTION_NEW_MESSAGE);
                    }
                    break;

                default:
                    break;
            }
        }
    }

    @Override
    public void onRoomDisconnect(int errCode, String errMsg) {
        // Only the error message text is forwarded. errCode is dropped.
        sendMessage(errMsg, ACTION_DISCONNECTION);
    }

    // Plays the notification sound for received messages with certain error codes
    private void playMusic(String data, int action) {
        if (action == ACTION_NEW_MESSAGE) {
            try {
                // BaseResponse catches its own parse errors, so plain text that is not JSON leaves
                // error at -1 and plays no sound.
                BaseResponse entity = new BaseResponse(data);
                if (entity.error == 1
                        || entity.error == 2
                        || entity.error == 3
                        || entity.error == 5
                        || entity.error == 7
                        || entity.error == 33
                        || entity.error == 77) {

                    AudioManager mgr = (AudioManager) QuangKongApp.getApplication().getSystemService(Context.AUDIO_SERVICE);
                    float volume = mgr.getStreamVolume(AudioManager.STREAM_MUSIC);
                    float maxVolume = mgr.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
                    // Scales the current stream volume to SoundPool's 0 to 1 range. For example, 7
                    // of a maximum of 15 gives about 0.47 on both channels.
                    volume = volume / maxVolume;
                    soundPool.play(1,
                            volume,//左声道音量
                            volume, //右声道音量
                            1,
                            0,
                            1);
                }
            } catch (Exception e) {
            }
        }
    }


    /**
     * setPackage limits delivery to receivers in this app's own package.
     */
    private void sendMessage(String data, int action) {
        Intent intent = new Intent(IMMessageReceiver.BroadcastAction);
        intent.setPackage(QuangKongApp.getApplication().getPackageName());
        intent.putExtra("data", data);
        intent.putExtra("action", action);
        QuangKongApp.getApplication().sendBroadcast(intent);
    }

    @Override
    public void onForceOffline() {

        // Builds the same intent as sendMessage, with a fixed text and ACTION_OnForceOffline.
        Intent intent = new Intent(IMMessageReceiver.BroadcastAction);
        intent.setPackage(QuangKongApp.getApplication().getPackageName());
        intent.putExtra("data", "您已被迫下线");
        intent.putExtra("action", ACTION_OnForceOffline);
        QuangKongApp.getApplication().sendBroadcast(intent);

    }

    @Override
    public void onUserSigExpired() {
        // Logs in to IM again with the stored user ID. Success and failure are both ignored.
        new LoginHelper().loginIM(UserInfoHelper.getUserID(), new LoginHelper.LoginRoomCallback() {
            @Override
            public void onSuccess() {
            }

            @Override
            public void onError(String errMsg) {

            }
        });
    }

}
