/*
 * Receives the room list both as display row maps and as the parsed RoomInfo objects behind them.
 */
package com.zenleria.quankong.presenters;

import com.zenleria.quankong.model.RoomInfo;

import java.util.List;
import java.util.Map;

public interface IRoomsView {
    void onGetRoomsNetSuccess(List<Map<String, String>> data, List<RoomInfo> result);
}
