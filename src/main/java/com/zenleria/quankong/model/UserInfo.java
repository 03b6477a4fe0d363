/*
 * Parcelable user profile that is shared by user lists and RoomResponse. Identity comes from
 * getUserid, which picks among id, frendid and userid and also rewrites the userid field along the
 * way. writeToParcel writes ten strings, seven ints and one double, and the Parcel constructor
 * reads them back in the same order, so the two must change together.
 */
package com.zenleria.quankong.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

public class UserInfo implements Parcelable {


    /**
     * userid : 401
     * headimg : 1
     * nickname : 世界
     * mobile :
     * q_name :
     * rank : 56
     * id : 401
     * usersign : 用米音聊
     * sex : 0
     * address : 中国-北京-北京-东城
     * integral : 2300
     * role : 4
     * money:125
     * status:0
     * age : 0
     * <p>
     * <p>
     * "userid": "637",//用户ID
     * "headimg": "...",//头像
     * "nickname": "西冷",//昵称
     * "role": "2",//普通用户
     * "sex": 2, //0:女 1：男 2：妖',
     * "frendid": "7",//关注用户
     * "age": 0//年龄
     */
    public String userid;
    public String headimg;
    public String nickname;
    public String username;
    public String mobile;
    public String q_name;
    public String rank;
    public String usersign;
    public String address;
    public int sex;
    public int id;
    public int integral;
    public int selected;
    public int role;
    public int age;
    public String frendid;
    public double money;
    public int status;

    public UserInfo() {
    }

    /**
     * Checks only the raw userid field, so the result can change after getUserid has overwritten
     * userid with frendid.
     */
    public boolean isEmpty() {
        return TextUtils.isEmpty(userid);
    }


    /**
     * Null userid becomes "", and a non-empty frendid replaces userid in the field itself. A
     * non-zero id then wins. For example, userid "637", frendid "7" and id 0 returns "7", while id
     * 401 returns "401" even though the field now holds "7".
     */
    public String getUserid() {
        if (userid == null) {
            userid = "";
        }
        if (!TextUtils.isEmpty(frendid)) {
            userid = frendid;
        }
        if (id==0) {
            return userid;
        }
        return "" + id;
    }

    /**
     * Falls back to the current userid field, which reflects any replacement made earlier by
     * getUserid.
     */
    public String getQ_name() {
        return TextUtils.isEmpty(q_name) ? userid : q_name;
    }

    /**
     * Reads ten strings from userid through frendid, then seven ints from sex through selected,
     * then money. This order must match writeToParcel.
     */
    protected UserInfo(Parcel in) {
        userid = in.readString();
        headimg = in.readString();
        nickname = in.readString();
        username = in.readString();
        mobile = in.readString();
        q_name = in.readString();
        rank = in.readString();
        usersign = in.readString();
        address = in.readString();
        frendid = in.readString();
        sex = in.readInt();
        id = in.readInt();
        integral = in.readInt();
        role = in.readInt();
        age = in.readInt();
        status = in.readInt();
        selected = in.readInt();
        money=in.readDouble();
    }

    public static final Creator<UserInfo> CREATOR = new Creator<UserInfo>() {
        @Override
        public UserInfo createFromParcel(Parcel in) {
            return new UserInfo(in);
        }

        @Override
        public UserInfo[] newArray(int size) {
            return new UserInfo[size];
        }
    };

    public String getHeadimg() {
        // An empty or null headimg becomes the placeholder "a", so callers never get an empty
        // image value.
        return TextUtils.isEmpty(headimg) ? "a" : headimg;
    }

    public int getSex() {
        return sex;
    }

    public String getNickname() {
        return nickname;
    }

    public int getIntegral() {
        return integral;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Field order here defines the parcel layout that the Parcel constructor reads back. The
     * double money comes last.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(userid);
        dest.writeString(headimg);
        dest.writeString(nickname);
        dest.writeString(username);
        dest.writeString(mobile);
        dest.writeString(q_name);
        dest.writeString(rank);
        dest.writeString(usersign);
        dest.writeString(address);
        dest.writeString(frendid);
        dest.writeInt(sex);
        dest.writeInt(id);
        dest.writeInt(integral);
        dest.writeInt(role);
        dest.writeInt(age);
        dest.writeInt(status);
        dest.writeInt(selected);
        dest.writeDouble(money);
    }
}
