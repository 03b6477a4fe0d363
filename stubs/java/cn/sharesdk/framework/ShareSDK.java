package cn.sharesdk.framework;

import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;

import java.util.HashMap;
import java.util.Map;

/** Stand-in for ShareSDK's entry point: hands out the QQ and WeChat platforms. */
public class ShareSDK {
    private static final Map<String, Platform> platforms = new HashMap<>();

    /** The platform of that name (QQ or WeChat), or null. */
    public static synchronized Platform getPlatform(String name) {
        if (!QQ.NAME.equals(name) && !Wechat.NAME.equals(name)) {
            return null;
        }
        if (!platforms.containsKey(name)) {
            platforms.put(name, new Platform(name));
        }
        return platforms.get(name);
    }
}
