package com.tencent;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the Tencent IM SDK's entry point: a small IM service inside this process. Every
 * user's conversations live here for the life of the process, across logins, so a message sent
 * while one user is logged in is waiting in the receiver's conversation when the receiver logs in.
 * The app's listeners hear of the messages the logged-in user receives: at once, or right after
 * that user's login for those that came while someone else was logged in. Callbacks run on the
 * main thread.
 */
public class TIMManager {
    /** The error code of every failure here; the app branches on none of them. */
    static final int ERROR = -1;
    private static final TIMManager instance = new TIMManager();
    private static final Map<String, List<TIMConversation>> conversations = new HashMap<>();
    private static final Map<String, List<TIMMessage>> unheard = new HashMap<>();

    private final List<TIMMessageListener> messageListeners = new ArrayList<>();
    /** Hears of this device's user logging in on another device (loginOnOtherDevice); signatures never expire here. */
    private TIMUserStatusListener userStatusListener;
    TIMGroupAssistantListener groupAssistantListener;
    /** The logged-in user, or null. */
    String user;

    public static TIMManager getInstance() {
        return instance;
    }

    public void addMessageListener(TIMMessageListener listener) {
        if (!messageListeners.contains(listener)) {
            messageListeners.add(listener);
        }
    }

    public void setUserStatusListener(TIMUserStatusListener listener) {
        userStatusListener = listener;
    }

    public void setGroupAssistantListener(TIMGroupAssistantListener listener) {
        groupAssistantListener = listener;
    }

    /** Any non-empty signature is accepted; logging in again as the same user succeeds too. */
    public void login(int sdkAppId, TIMUser timUser, String userSig, TIMCallBack cb) {
        if (timUser == null || TextUtils.isEmpty(timUser.identifier) || TextUtils.isEmpty(userSig)) {
            fail(cb, ERROR, "identifier and userSig are required");
            return;
        }
        user = timUser.identifier;
        succeed(cb);
        List<TIMMessage> waiting = unheard.remove(user);
        if (waiting != null) {
            tellListeners(waiting);
        }
    }

    public void logout(TIMCallBack cb) {
        if (user == null) {
            fail(cb, ERROR, "not logged in");
            return;
        }
        user = null;
        succeed(cb);
    }

    /**
     * The IM service's side of {@code identifier} logging in on another device. That device lies
     * outside this process, so a run (a test) calls this as the service would. When it is the user
     * logged in here, this session ends and the user-status listener hears onForceOffline.
     */
    public static void loginOnOtherDevice(String identifier) {
        if (identifier == null || !identifier.equals(instance.user)) {
            return;
        }
        instance.user = null;
        final TIMUserStatusListener l = instance.userStatusListener;
        if (l != null) {
            post(new Runnable() {
                public void run() {
                    l.onForceOffline();
                }
            });
        }
    }

    public long getConversationCount() {
        return user == null ? 0 : conversationsOf(user).size();
    }

    public TIMConversation getConversationByIndex(long i) {
        List<TIMConversation> list = user == null ? new ArrayList<TIMConversation>() : conversationsOf(user);
        return i >= 0 && i < list.size() ? list.get((int) i) : null;
    }

    /** The logged-in user's conversation with peer, made on first use. */
    public TIMConversation getConversation(TIMConversationType type, String peer) {
        return user == null ? new TIMConversation(null, type, peer) : conversation(user, type, peer);
    }

    private static List<TIMConversation> conversationsOf(String owner) {
        List<TIMConversation> list = conversations.get(owner);
        if (list == null) {
            list = new ArrayList<>();
            conversations.put(owner, list);
        }
        return list;
    }

    static TIMConversation conversation(String owner, TIMConversationType type, String peer) {
        List<TIMConversation> list = conversationsOf(owner);
        for (TIMConversation c : list) {
            if (c.getType() == type && c.getPeer().equals(peer)) {
                return c;
            }
        }
        TIMConversation c = new TIMConversation(owner, type, peer);
        list.add(c);
        return c;
    }

    /** Puts a received message into the receiver's conversation with peer, as unread. */
    static void deliver(String receiver, TIMConversationType type, String peer, TIMMessage msg) {
        TIMConversation c = conversation(receiver, type, peer);
        msg.conversation = c;
        c.messages.add(msg);
        c.unread++;
        List<TIMMessage> one = new ArrayList<>();
        one.add(msg);
        if (receiver.equals(instance.user)) {
            instance.tellListeners(one);
        } else if (unheard.containsKey(receiver)) {
            unheard.get(receiver).add(msg);
        } else {
            unheard.put(receiver, one);
        }
    }

    private void tellListeners(final List<TIMMessage> msgs) {
        for (final TIMMessageListener listener : messageListeners) {
            post(new Runnable() {
                public void run() {
                    listener.onNewMessages(new ArrayList<>(msgs));
                }
            });
        }
    }

    static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }

    static void succeed(final TIMCallBack cb) {
        post(new Runnable() {
            public void run() {
                cb.onSuccess();
            }
        });
    }

    static <T> void succeed(final TIMValueCallBack<T> cb, final T value) {
        post(new Runnable() {
            public void run() {
                cb.onSuccess(value);
            }
        });
    }

    static void fail(final TIMCallBack cb, final int code, final String desc) {
        post(new Runnable() {
            public void run() {
                cb.onError(code, desc);
            }
        });
    }

    static void fail(final TIMValueCallBack<?> cb, final int code, final String desc) {
        post(new Runnable() {
            public void run() {
                cb.onError(code, desc);
            }
        });
    }
}
