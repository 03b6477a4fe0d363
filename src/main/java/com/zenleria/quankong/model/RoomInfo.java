/*
 * Parcelable room record that combines room state (name, status, times, id, notice and mic or
 * raise-hand settings) with the host's profile fields. writeToParcel writes sixteen strings and
 * then five ints, and the Parcel constructor reads them back in exactly that order. Adding,
 * removing or reordering a field in one method without the other shifts every later value. CREATOR
 * is how Android rebuilds instances, for example when a RoomInfo is passed inside an Intent or
 * nested in RoomResponse.
 */
package com.zenleria.quankong.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

public class RoomInfo implements Parcelable {
    /**
     * roomname : 测试房间
     * userid : 9
     * status : 1
     * stoptime : 2017-03-29 10:57:15
     * roomid : 1
     * addtime : 2017-02-10 10:17:51
     * username : 666666
     * q_name : 趣控ID
     */

    public String roomname;
    public String roomUserid;
    public int status; //1：正在开播,2：房间暂停中,3:结束直播'
    public String stoptime;
    public int roomid;
    public String addtime;
    public String username;
    public String mobile;
    public String userid;
    public String q_name;
    public String nickname;
    public String sex;
    public String age;
    public String headimg;
    public String city;
    public int rank;
    public String vip;
    public String online;
    public int enableMic;//是否允许上麦 0 da开启,1 半开禁言,2全开禁言
    public int enableUpTree;//是否允许举手 0 da开启,1 半开禁言,2全开禁言
    public String roomNotification;


    public RoomInfo() {
    }

    /**
     * Read order must mirror writeToParcel field by field: strings first from roomname through
     * roomNotification, then status, roomid, rank, enableMic and enableUpTree.
     */
    protected RoomInfo(Parcel in) {
        roomname = in.readString();
        roomUserid = in.readString();
        userid = in.readString();
        nickname = in.readString();
        stoptime = in.readString();
        city = in.readString();
        headimg = in.readString();
        addtime = in.readString();
        username = in.readString();
        mobile = in.readString();
        q_name = in.readString();
        vip = in.readString();
        sex = in.readString();
        age = in.readString();
        online = in.readString();
        roomNotification=in.readString();
        status = in.readInt();
        roomid = in.readInt();
        rank = in.readInt();
        enableMic = in.readInt();
        enableUpTree = in.readInt();
    }

    /**
     * Android looks up this static field by name to rebuild RoomInfo objects and arrays from a
     * Parcel.
     */
    public static final Creator<RoomInfo> CREATOR = new Creator<RoomInfo>() {
        @Override
        public RoomInfo createFromParcel(Parcel in) {
            return new RoomInfo(in);
        }

        @Override
        public RoomInfo[] newArray(int size) {
            return new RoomInfo[size];
        }
    };

    /**
     * Falls back to userid when q_name is null or empty. For example, q_name "" with userid "9"
     * returns "9".
     */
    public String getQ_name() {
        return TextUtils.isEmpty(q_name) ? userid : q_name;
    }

    public String getUserid() {
        return userid;
    }

    public int getRoomid() {
        return roomid;
    }

    public String getVip() {
        return vip;
    }

    public void setVip(String vip) {
        this.vip = vip;
    }

    public String getCity() {
        return city;
    }

    public String getAge() {
        return age;
    }

    public String getNickname() {
        return nickname;
    }

    public String getHeadimg() {
        return headimg;
    }

    public String getRoomNotification() {
        return roomNotification;
    }

    /**
     * Returns 0 because no file descriptors are written into the parcel.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes the sixteen strings first and then the five ints. The Parcel constructor depends on
     * this exact order.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(roomname);
        dest.writeString(roomUserid);
        dest.writeString(userid);
        dest.writeString(nickname);
        dest.writeString(stoptime);
        dest.writeString(city);
        dest.writeString(headimg);
        dest.writeString(addtime);
        dest.writeString(username);
        dest.writeString(mobile);
        dest.writeString(q_name);
        dest.writeString(vip);
        dest.writeString(sex);
        dest.writeString(age);
        dest.writeString(online);
        dest.writeString(roomNotification);
        dest.writeInt(status);
        dest.writeInt(roomid);
        dest.writeInt(rank);
        dest.writeInt(enableMic);
        dest.writeInt(enableUpTree);
    }
}
