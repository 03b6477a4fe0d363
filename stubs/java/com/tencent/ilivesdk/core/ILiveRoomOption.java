package com.tencent.ilivesdk.core;

/**
 * Stand-in for the Tencent iLive SDK: the settings a room is entered with. The type parameter is
 * unused; it lets callers write new ILiveRoomOption<>().
 */
public class ILiveRoomOption<T> {
    String privateMapKey;
    String controlRole;
    boolean imsupport;
    boolean autoCamera;
    boolean autoMic;
    boolean autoSpeaker;
    onExceptionListener exceptionListener;
    onRoomDisconnectListener roomDisconnectListener;

    public ILiveRoomOption<T> privateMapKey(String key) {
        privateMapKey = key;
        return this;
    }

    /** true: the user is also in the IM group whose id is the room id. */
    public ILiveRoomOption<T> imsupport(boolean on) {
        imsupport = on;
        return this;
    }

    public ILiveRoomOption<T> exceptionListener(onExceptionListener listener) {
        exceptionListener = listener;
        return this;
    }

    public ILiveRoomOption<T> roomDisconnectListener(onRoomDisconnectListener listener) {
        roomDisconnectListener = listener;
        return this;
    }

    public ILiveRoomOption<T> controlRole(String role) {
        controlRole = role;
        return this;
    }

    public ILiveRoomOption<T> autoCamera(boolean on) {
        autoCamera = on;
        return this;
    }

    public ILiveRoomOption<T> autoMic(boolean on) {
        autoMic = on;
        return this;
    }

    public ILiveRoomOption<T> autoSpeaker(boolean on) {
        autoSpeaker = on;
        return this;
    }

    public interface onExceptionListener {
        void onException(int exceptionId, int errCode, String errMsg);
    }

    public interface onRoomDisconnectListener {
        void onRoomDisconnect(int errCode, String errMsg);
    }
}
