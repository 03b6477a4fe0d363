/*
 * Wraps the messaging SDK for the chat screens: it loads history, sends one-to-one and group text,
 * and uploads images. History loading first logs in to IM with the stored user ID, then fetches up
 * to 200 messages and reverses them to oldest-first. parseMessage then hands each non-empty text
 * element to SendMsgHelperCallback. Both text senders build a message with one text element and an
 * offline push description; on error code 20002 or 6004 they log out, log back in and resend with
 * one fewer retry. Image sending compresses the file, Base64-encodes it and posts it through
 * OkHttpUtils, then reports the returned data or a failure.
 */
package com.zenleria.quankong.presenters;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.tencent.TIMConversation;
import com.tencent.TIMConversationType;
import com.tencent.TIMElem;
import com.tencent.TIMElemType;
import com.tencent.TIMManager;
import com.tencent.TIMMessage;
import com.tencent.TIMMessageOfflinePushSettings;
import com.tencent.TIMTextElem;
import com.tencent.TIMValueCallBack;
import com.zenleria.quankong.model.BaseResponse;
import com.zenleria.quankong.net.NetCallback;
import com.zenleria.quankong.net.OkHttpUtils;
import com.zenleria.quankong.utils.ImageUtil;
import com.zenleria.quankong.utils.TextUtil;

import id.zelory.compressor.Compressor;

import java.io.File;
import java.io.IOException;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;

public class SendMsgHelper {
    /**
     * type 0 reads the one-to-one conversation with userid, and any other value reads the group
     * whose ID is userid. Nothing reaches callback if the login or the fetch fails, because both
     * error paths only log.
     */
    public void getMessageList(final String userid,
                               final SendMsgHelperCallback callback, final int type) {
       // Logs in first with the stored ID; UserInfoHelper.getUserID returns an empty string when
       // no user is stored.
       new LoginHelper().loginIM(UserInfoHelper.getUserID(), new LoginHelper.LoginRoomCallback() {
           @Override
           public void onSuccess() {
               TIMValueCallBack messageCallback = new TIMValueCallBack<List<TIMMessage>>() {

                   @Override
                   public void onError(int code, String desc) {
                       Log.i("getLocalMessage error", "code:" + code + "   msg:" + desc);
                   }

                   @Override
                   public void onSuccess(List<TIMMessage> messages) {
                       Log.i("getLocalMessage success", "msg count:" + messages.size());

                       // 注意 此处返回的消息是从新到旧排序，这边需要根据需求进行处理
                       Collections.reverse(messages);

                       // After the reverse, parseMessage sees the oldest message first, so
                       // loadLocalMessage calls arrive in chronological order.
                       parseMessage(messages, callback);
                   }
               };
               if(type==0){
                   TIMConversation conversation=TIMManager.getInstance().
                           getConversation(TIMConversationType.C2C,userid);
                   // The one-to-one branch reads only messages stored on the device through
                   // getLocalMessage, while the group branch uses getMessage; both ask for at most
                   // 200 messages.
                   conversation.getLocalMessage(200,null,messageCallback);
                   // Marks the conversation read as soon as the request is issued, without waiting
                   // for messageCallback.
                   conversation.setReadMessage();
               }else{
                   TIMConversation conversation=TIMManager.getInstance().
                           getConversation(TIMConversationType.Group, userid);
                   conversation.getMessage(200,null,messageCallback);
                   conversation.setReadMessage();
               }
           }

           @Override
           public void onError(String message) {
               Log.i("onError","afafa");

           }
       });

    }

    /**
     * Calls willLoadMessage once, then loadLocalMessage for each non-empty text element, then
     * didLoadMessage once; an empty list still produces the first and last calls. A message with
     * two text elements yields two BaseResponse objects that share the same message, and non-text
     * elements are skipped.
     */
    public void parseMessage(List<TIMMessage> msgs, SendMsgHelperCallback callback) {
        callback.willLoadMessage();

        for (TIMMessage msg : msgs) {
            for (int i = 0; i < msg.getElementCount(); ++i) {
                TIMElem elem = msg.getElement(i);

                if (elem.getType() == TIMElemType.Text) {
                    String text = ((TIMTextElem)elem).getText();

                    if (!TextUtils.isEmpty(text)) {
                        BaseResponse baseResponse = new BaseResponse(text);
                        baseResponse.message = msg;
                        callback.loadLocalMessage(baseResponse);
                    }
                }
            }
        }
        callback.didLoadMessage();
    }

    public void getUserInfo(String userId, PlayRoomHelper.GetUserinfoCallback callback) {
        new PlayRoomHelper().getUserinfo(userId, callback);
    }

    /**
     * Defaults to one retry, so a send that fails with a retryable code is resent at most once.
     */
    public void sendGroupTextMessage(final String text, final String userId) {
        sendGroupTextMessage(text, userId, 1);
    }

    public void sendGroupTextMessage(final String text, final String userId, final int retryCount) {
        // Empty or null text is dropped without sending anything or reporting an error.
        if (TextUtils.isEmpty(text)) {
            return;
        }
        try {
            TIMMessage msg = new TIMMessage();

            TIMTextElem elem = new TIMTextElem();
            elem.setText(text);

            // A non-zero result from addElement means the element was not added, so nothing is
            // sent.
            if (msg.addElement(elem) != 0) {
                return;
            }
            TIMMessageOfflinePushSettings pushSettings = new TIMMessageOfflinePushSettings();
            // Sets the text shown in the offline push notification for this message.
            pushSettings.setDescr("您有新的消息");

            msg.setOfflinePushSettings(pushSettings);
            TIMConversation conversation = TIMManager.getInstance().getConversation(
                    TIMConversationType.Group,userId);
            // Success is ignored and errors are never reported to the caller; the retry below is
            // the only reaction to a failure.
            conversation.sendMessage(msg, new TIMValueCallBack<TIMMessage>() {
                // 发送消息回调
                @Override
                public void onError(final int code, String des) {
                    // Only codes 20002 and 6004 trigger the re-login and resend. With retryCount
                    // 1, the resend runs with 0, so a second failure stops there; other codes or a
                    // failed re-login end the send silently.
                    if (code == 20002 || code == 6004) {
                        if (retryCount > 0) {
                            final LoginHelper loginHelper = new LoginHelper();
                            loginHelper.logout(new LoginHelper.LogoutCallback() {
                                @Override
                                public void success() {
                                    loginHelper.loginIM(UserInfoHelper.getUserID(), new LoginHelper.LoginRoomCallback() {
                                        @Override
                                        public void onSuccess() {
                                            // For code 20002 only, the newest message of the
                                            // one-to-one conversation with userId is removed
                                            // before the resend.
                                            if (code == 20002) {
                                                TIMConversation c2cConversation = TIMManager.getInstance().getConversation(
                                                        TIMConversationType.C2C, userId);
                                                List<TIMMessage> data = c2cConversation.getLastMsgs(1);
                                                if (data.size() > 0) {
                                                    data.get(0).remove();
                                                }
                                            }
                                            sendGroupTextMessage(text, userId, retryCount - 1);
                                        }

                                        @Override
                                        public void onError(String message) {

                                        }
                                    });
                                }
                            });
                        }
                    }
                }

                @Override
                public void onSuccess(TIMMessage msg) {
                }
            });
        } catch (final Exception e) {
            // Any exception thrown while building or sending is swallowed, so the caller gets no
            // signal.
            return;
        }
    }

    /**
     * Implemented by the screen that shows history; parseMessage defines the order of the calls.
     */
    public interface SendMsgHelperCallback {
        void willLoadMessage();
        void loadLocalMessage(BaseResponse baseResponse);
        void didLoadMessage();
    }



    /**
     * Uses the same one-retry default as the group sender, but sends to the one-to-one
     * conversation with userId.
     */
    public void sendTextMessage(final String text, final String userId, final SendTextMessageCallback callback) {
        sendTextMessage(text, userId, 1, callback);
    }

    /**
     * callback may be null and is only told about success. Empty text, a failed addElement or an
     * error that is not recovered produce no callback at all.
     */
    public void sendTextMessage(final String text, final String userId, final int retryCount, final SendTextMessageCallback callback) {
        if (TextUtils.isEmpty(text)) {
            return;
        }
        TIMMessage msg = new TIMMessage();

        TIMTextElem elem = new TIMTextElem();
        elem.setText(text);

        if (msg.addElement(elem) != 0) {
            return;
        }
        TIMMessageOfflinePushSettings pushSettings = new TIMMessageOfflinePushSettings();
        pushSettings.setDescr("您有新的消息");

        msg.setOfflinePushSettings(pushSettings);
        TIMConversation conversation = TIMManager.getInstance().getConversation(TIMConversationType.C2C, userId);
        conversation.sendMessage(msg, new TIMValueCallBack<TIMMessage>() {
            // 发送消息回调
            @Override
            public void onError(final int code, String des) {
                if (code == 20002 || code == 6004) {
                    if (retryCount > 0) {
                        final LoginHelper loginHelper = new LoginHelper();
                        loginHelper.logout(new LoginHelper.LogoutCallback() {
                            @Override
                            public void success() {
                                loginHelper.loginIM(UserInfoHelper.getUserID(), new LoginHelper.LoginRoomCallback() {
                                    @Override
                                    public void onSuccess() {
                                        // The removal is wrapped so that a failure there still
                                        // lets the resend go ahead.
                                        try {
                                            if (code == 20002) {
                                                TIMConversation c2cConversation = TIMManager.getInstance().getConversation(
                                                        TIMConversationType.C2C, userId);
                                                List<TIMMessage> data = c2cConversation.getLastMsgs(1);
                                                if (data.size() > 0) {
                                                    data.get(0).remove();
                                                }
                                            }
                                        } catch (Exception e) {
                                        }
                                        // Passes the same callback along, so a successful retry
                                        // still reports success to the original caller.
                                        sendTextMessage(text, userId, retryCount - 1, callback);
                                    }

                                    @Override
                                    public void onError(String message) {

                                    }
                                });
                            }
                        });
                    }
                }
            }

            @Override
            public void onSuccess(TIMMessage msg) {
                if (callback != null) {
                    callback.success();
                }
            }
        });
    }


    public interface SendTextMessageCallback {
        void success();
    }

    /**
     * Throws before any request is made if compression or encoding fails. The image is scaled to
     * fit within 200 wide by 600 high, and type is the file extension returned by
     * TextUtil.getExtensionName.
     */
    public void sendImage(Context context, String filePath, final SendImageCallback
            callback) throws Exception {
        String base64Str = ImageUtil.imageToBase64(new Compressor(context)
                .setMaxWidth(200)
                .setMaxHeight(600)
                .compressToFile(new File(filePath))
                .getAbsolutePath());

        String type = TextUtil.getExtensionName(filePath);
        Map<String, String> params = new HashMap<>();

        params.put("type", type);
        params.put("img", base64Str);
        OkHttpUtils.post("https://api.example/mobile/newuser.php?act=sendImgMsg", params, new NetCallback(){
            @Override
            public void onHttpSuccess(BaseResponse baseResponse) {
                // baseResponse.data is passed on as the url argument of SendImageCallback.success.
                callback.success(baseResponse.data);

            }

            // Transport failures and server error responses both map to the same fail call.
            @Override
            public void onFailure(Call call, IOException e) {
                callback.fail();
            }

            @Override
            public void onFailure(Call call, BaseResponse baseResponse) {
                callback.fail();
            }
        });
    }

    /**
     * Invoked from the OkHttpUtils callback of sendImage.
     */
    public interface SendImageCallback {
        void success(String url);
        void fail();
    }
}
