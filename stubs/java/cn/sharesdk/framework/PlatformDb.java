package cn.sharesdk.framework;

/** Stand-in for ShareSDK: the account a platform signed in with. */
public class PlatformDb {
    private final String platformName;
    String userId = "";
    String userName = "";

    PlatformDb(String platformName) {
        this.platformName = platformName;
    }

    public String getPlatformNname() {
        return platformName;
    }

    public String getUserId() {
        return userId;
    }

    public String getUserName() {
        return userName;
    }
}
