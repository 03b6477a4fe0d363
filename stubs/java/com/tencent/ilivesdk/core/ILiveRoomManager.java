package com.tencent.ilivesdk.core;

import com.tencent.TIMCallBack;
import com.tencent.TIMGroupManager;
import com.tencent.TIMValueCallBack;
import com.tencent.ilivesdk.ILiveCallBack;

import java.util.ArrayList;

/**
 * Stand-in for the Tencent iLive SDK's rooms (no audio device or media server here): the logged-in
 * user is in at most one room, whose mic, speaker and camera switches keep their state. A room
 * needs no creating before it is joined. With imsupport(true) the user is also in the IM group
 * whose id is the room id (through the IM stand-in, as its logged-in user) until quitting the room.
 * Disconnects and exceptions never happen, so their listeners are never called. Callbacks run on
 * the main thread.
 */
public class ILiveRoomManager {
    private static final ILiveRoomManager instance = new ILiveRoomManager();
    private static final TIMCallBack IGNORE = new TIMCallBack() {
        public void onError(int code, String desc) {
        }

        public void onSuccess() {
        }
    };
    /** The room the user is in, or null. */
    private Integer roomId;
    private boolean inIMGroup;
    private boolean mic;
    private boolean speaker;
    private boolean camera;
    private boolean paused;
    private String boundGroupId;

    public static ILiveRoomManager getInstance() {
        return instance;
    }

    public void createRoom(int roomId, ILiveRoomOption option, ILiveCallBack cb) {
        enter(roomId, option, cb);
    }

    public void joinRoom(int roomId, ILiveRoomOption option, ILiveCallBack cb) {
        enter(roomId, option, cb);
    }

    /** Leaves the room the user is in first, if any. */
    private void enter(int id, ILiveRoomOption option, ILiveCallBack cb) {
        if (ILiveLoginManager.getInstance().user == null) {
            ILiveLoginManager.answer(cb, -1, "not logged in");
            return;
        }
        leave();
        roomId = id;
        mic = option.autoMic;
        speaker = option.autoSpeaker;
        camera = option.autoCamera;
        inIMGroup = option.imsupport;
        if (inIMGroup) {
            String groupId = String.valueOf(id);
            TIMGroupManager.getInstance().createGroup("AVChatRoom", new ArrayList<String>(), groupId, groupId,
                    new TIMValueCallBack<String>() {
                        public void onError(int code, String desc) {
                        }

                        public void onSuccess(String groupId) {
                        }
                    });
            TIMGroupManager.getInstance().applyJoinGroup(groupId, "", IGNORE);
        }
        ILiveLoginManager.answer(cb, 0, null);
    }

    public void quitRoom(ILiveCallBack cb) {
        if (roomId == null) {
            ILiveLoginManager.answer(cb, -1, "not in a room");
            return;
        }
        leave();
        ILiveLoginManager.answer(cb, 0, null);
    }

    private void leave() {
        if (roomId != null && inIMGroup) {
            TIMGroupManager.getInstance().quitGroup(String.valueOf(roomId), IGNORE);
        }
        roomId = null;
    }

    /** Returns 0, or -1 outside a room. */
    public int enableMic(boolean on) {
        if (roomId == null) {
            return -1;
        }
        mic = on;
        return 0;
    }

    public int enableCamera(int index, boolean on) {
        if (roomId == null) {
            return -1;
        }
        camera = on;
        return 0;
    }

    public void onPause() {
        paused = true;
    }

    public void onResume() {
        paused = false;
    }

    public void bindIMGroupId(String groupId) {
        boundGroupId = groupId;
    }

    public void unBindIMGroupId() {
        boundGroupId = null;
    }
}
