/*
 * Callback that receives the room name and the duration string CreateRoomDialog computed when OK
 * was tapped.
 */
package com.zenleria.quankong.views.customviews;

public interface CreateRoomDialogListener {
    void onDialogOKClick(String roomName,String stopTime);
}
