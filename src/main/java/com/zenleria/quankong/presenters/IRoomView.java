/*
 * The single callback a room screen gets when entering a room fails.
 */
package com.zenleria.quankong.presenters;

public interface IRoomView {
    void onEnterRoomFailed();
}
