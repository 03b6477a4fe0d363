/*
 * Parcelable pair of one room and its user list. The room is written as a nested parcelable,
 * followed by the users as a typed list, and both are read back in that same order.
 */
package com.zenleria.quankong.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class RoomResponse implements Parcelable {

    public RoomInfo room;
    public List<UserInfo> users;


    public RoomResponse(){

    }



    protected RoomResponse(Parcel in) {
        // Passing RoomInfo's class loader lets the parcel find RoomInfo's CREATOR when it rebuilds
        // the nested room.
        this.room =in.readParcelable(RoomInfo.class.getClassLoader());
        // Uses UserInfo.CREATOR for each element. A null list written by writeTypedList reads back
        // as null rather than empty.
        this.users=in.createTypedArrayList(UserInfo.CREATOR);
    }

    public static final Creator<RoomResponse> CREATOR = new Creator<RoomResponse>() {
        @Override
        public RoomResponse createFromParcel(Parcel in) {
            return new RoomResponse(in);
        }

        @Override
        public RoomResponse[] newArray(int size) {
            return new RoomResponse[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(room,flags);
        dest.writeTypedList(users);

    }
}
