package com.tencent;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the Tencent IM SDK: a message. Its own fields stay plain (the conversation it is
 * stored in is transient), so Gson can handle the app's objects that hold one.
 */
public class TIMMessage {
    private final List<TIMElem> elements = new ArrayList<>();
    private TIMMessageOfflinePushSettings offlinePushSettings;
    /** The conversation whose history holds this message, or null. */
    transient TIMConversation conversation;

    /** Returns 0 when the element is added. */
    public int addElement(TIMElem elem) {
        if (elem == null) {
            return 1;
        }
        elements.add(elem);
        return 0;
    }

    public int getElementCount() {
        return elements.size();
    }

    public TIMElem getElement(int i) {
        return elements.get(i);
    }

    public void setOfflinePushSettings(TIMMessageOfflinePushSettings settings) {
        offlinePushSettings = settings;
    }

    /** Deletes the message from the local history it is in. */
    public boolean remove() {
        return conversation != null && conversation.messages.remove(this);
    }

    /** The receiver's own copy, with the same elements. */
    TIMMessage copy() {
        TIMMessage copy = new TIMMessage();
        copy.elements.addAll(elements);
        copy.offlinePushSettings = offlinePushSettings;
        return copy;
    }
}
