package com.tencent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Stand-in for the Tencent IM SDK: one user's conversation with a user (C2C) or a group, holding
 * that user's local history, oldest first, and the number of unread messages.
 */
public class TIMConversation {
    final String owner;
    private final TIMConversationType type;
    private final String peer;
    final List<TIMMessage> messages = new ArrayList<>();
    long unread;

    TIMConversation(String owner, TIMConversationType type, String peer) {
        this.owner = owner;
        this.type = type;
        this.peer = peer;
    }

    public String getPeer() {
        return peer;
    }

    public TIMConversationType getType() {
        return type;
    }

    public long getUnreadMessageNum() {
        return unread;
    }

    public void setReadMessage() {
        unread = 0;
    }

    /** Up to count messages, newest first. */
    public List<TIMMessage> getLastMsgs(int count) {
        return newest(count, null);
    }

    /** Up to count messages older than last (null: from the newest), newest first. */
    public void getLocalMessage(int count, TIMMessage last, TIMValueCallBack<List<TIMMessage>> cb) {
        TIMManager.succeed(cb, newest(count, last));
    }

    /** The same history as getLocalMessage: every message is kept in this process. */
    public void getMessage(int count, TIMMessage last, TIMValueCallBack<List<TIMMessage>> cb) {
        getLocalMessage(count, last, cb);
    }

    private List<TIMMessage> newest(int count, TIMMessage last) {
        int end = last == null ? messages.size() : Math.max(messages.indexOf(last), 0);
        List<TIMMessage> list = new ArrayList<>(messages.subList(Math.max(end - count, 0), end));
        Collections.reverse(list);
        return list;
    }

    /**
     * Stores the message in the sender's history and hands a copy to each receiver: the peer, or
     * every member of the group but the sender.
     */
    public void sendMessage(TIMMessage msg, TIMValueCallBack<TIMMessage> cb) {
        List<String> receivers = Collections.singletonList(peer);
        String error = null;
        if (owner == null || !owner.equals(TIMManager.getInstance().user)) {
            error = "not logged in";
        } else if (type == TIMConversationType.Group) {
            TIMGroupDetailInfo group = TIMGroupManager.groups.get(peer);
            receivers = group == null ? null : new ArrayList<>(group.members);
            if (receivers == null || !receivers.contains(owner)) {
                error = "not a member of group " + peer;
            }
        }
        if (error != null) {
            TIMManager.fail(cb, TIMManager.ERROR, error);
            return;
        }
        msg.conversation = this;
        messages.add(msg);
        for (String receiver : receivers) {
            if (!receiver.equals(owner)) {
                TIMManager.deliver(receiver, type, type == TIMConversationType.C2C ? owner : peer, msg.copy());
            }
        }
        TIMManager.succeed(cb, msg);
    }
}
