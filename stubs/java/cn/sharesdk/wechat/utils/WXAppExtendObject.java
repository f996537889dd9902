// Stand-in for the WeChat SDK's app-extend media object (as ShareSDK hands it on), which no
// registry serves: only the text the app shows.
package cn.sharesdk.wechat.utils;

public class WXAppExtendObject {

    /** Text the sending app attached to the message. */
    public String extInfo;
}
