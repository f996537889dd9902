// Stand-in for ShareSDK 2.x's PlatformDb: the account a platform is authorised as.
package cn.sharesdk.framework;

public class PlatformDb {

    private String userId, userName, token, userIcon;

    void set(String userId, String userName, String token, String userIcon) {
        this.userId = userId;
        this.userName = userName;
        this.token = token;
        this.userIcon = userIcon;
    }

    public String getUserId() {
        return userId;
    }

    public String getUserName() {
        return userName;
    }

    public String getToken() {
        return token;
    }

    public String getUserIcon() {
        return userIcon;
    }
}
