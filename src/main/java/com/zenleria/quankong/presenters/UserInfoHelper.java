/*
 * Reads and writes the current user's data in local storage through SpUtil: a login flag, the
 * profile map saved under "userInfo", points, a UUID, the login type and a per-user list of saved
 * message strings. The profile getters return an empty string when the map or the key is missing,
 * so they never hand null to callers. Only the SDK-initialised flag is kept in memory rather than
 * in storage.
 */
package com.zenleria.quankong.presenters;

import android.text.TextUtils;

import com.zenleria.quankong.utils.SpUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 功能：用户信息管理类
 */

public class UserInfoHelper {
    public static boolean isLogin() {
        return SpUtil.getBoolean("isLogin", false);
    }

    /**
     * Setter overload of isLogin; it stores the flag that the no-argument isLogin reads.
     */
    public static void isLogin(boolean b) {
        SpUtil.putBoolean("isLogin",b);
    }

    /**
     * Static and not persisted, so it is false after every process start until initSdk(true) is
     * called.
     */
    static boolean sdkInit = false;

    public static boolean initSdk() {
        return sdkInit;
    }

    public static void initSdk(boolean b) {
        sdkInit = b;
    }

    /**
     * Empty or null input leaves the stored value unchanged, and non-numeric text makes
     * Integer.parseInt throw NumberFormatException.
     */
    public static void saveIntegral(String integral) {
        if (!TextUtils.isEmpty(integral)) {
            SpUtil.putInt("integral", Integer.parseInt(integral));
        }
    }

    /**
     * Replaces the whole stored map; the getters read userid, nickname, username, mobile and
     * password from it.
     */
    public static void saveUserInfo(Map<String,String> userInfo) {
        //保存userInfo里的值。
        SpUtil.putMap("userInfo", userInfo);

    }

    public static String getUserNickName() {
         Map<String,String> userInfoMap = getUserInfoMap();

         return  (userInfoMap.get("nickname")==null?"":userInfoMap.get("nickname") );
    }


    /**
     * Returns a new empty HashMap when nothing is stored, so writes to that result are not saved.
     */
    public static Map<String,String> getUserInfoMap() {
        Map<String,String> userInfoMap = SpUtil.getMap("userInfo");
        return userInfoMap == null?new HashMap<String, String>():userInfoMap;
    }

    //获取本地存的用户Id
    public static String getUserID() {
        // Reads the stored map up to three times and returns "" when there is no map or no userid
        // entry.
        if (SpUtil.getMap("userInfo") == null
                || SpUtil.getMap("userInfo").get("userid") == null) {
            return "";
        }

        Map<String, String> info = SpUtil.getMap("userInfo");

        return info.get("userid");
    }

    public static void saveUUID(String uuid){
        // Null or empty input is stored as "".
        SpUtil.putString("uuid",TextUtils.isEmpty(uuid)?"":uuid);
    }
    public static void saveLoginType(String loginType){
        SpUtil.putString("loginTyoe",TextUtils.isEmpty(loginType)?"":loginType);
    }
    public static String getUUID(){
       return SpUtil.getString("uuid");
    }
    public static String getLoginType(){
       return SpUtil.getString("loginTyoe");
    }

    public static int getIntegral() {
        return SpUtil.getInt("integral", 0);
    }

    //获得本地存取的用户名
    public static String getUserName(){
        if (SpUtil.getMap("userInfo")==null
                ||SpUtil.getMap("userInfo").get("username")==null){return "";}
        return SpUtil.getMap("userInfo").get("username");
    }

    //获得本地存取的手机号
    public static String getPhoneNum(){
        if (SpUtil.getMap("userInfo")==null
                ||SpUtil.getMap("userInfo").get("mobile")==null){return "";}
        return SpUtil.getMap("userInfo").get("mobile");
    }

    //获得本地存取的密码
    public static String getLoginPwd() {
        if (SpUtil.getMap("userInfo")==null
                ||SpUtil.getMap("userInfo").get("password")==null){return "";}
        return SpUtil.getMap("userInfo").get("password");
    }


    public void getUserinfo( final String userId,
                             final PlayRoomHelper.GetUserinfoCallback callback) {
        new PlayRoomHelper().getUserinfo(userId, callback);
    }

    /**
     * Appends to the list stored under "message" plus userId, so userId 42 uses key message42. The
     * whole list is read, extended and written back, and duplicates are kept.
     */
    public static void saveMsg(String userId, String message) {
        if (TextUtils.isEmpty(message) || TextUtils.isEmpty(userId)) {
            return;
        }
        final String MESSAGE_KEY = "message" + userId;
        List<String> msgList = SpUtil.getList(MESSAGE_KEY);
        if (msgList == null) {
            msgList = new ArrayList<String>();
        }
        msgList.add(message);
        SpUtil.putList(MESSAGE_KEY, msgList);
    }

    public static List<String> getMsgs(String userId) {
        // An empty ID returns a new empty list without reading storage.
        if (TextUtils.isEmpty(userId)) {
            return new ArrayList<>();
        }
        final String MESSAGE_KEY = "message" + userId;
        List<String> list = SpUtil.getList(MESSAGE_KEY);

        return list == null?new ArrayList<String>():list;
    }
}
