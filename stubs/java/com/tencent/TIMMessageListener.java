package com.tencent;

import java.util.List;

/** Stand-in for the Tencent IM SDK: told of the messages the logged-in user receives. */
public interface TIMMessageListener {
    boolean onNewMessages(List<TIMMessage> messages);
}
