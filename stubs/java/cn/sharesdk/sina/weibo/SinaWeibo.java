// Stand-in for ShareSDK 2.x's SinaWeibo platform: its name for ShareSDK.getPlatform (the account comes
// from the property sharesdk.SinaWeibo, see cn.sharesdk.framework.ShareSDK) and its share parameters.
package cn.sharesdk.sina.weibo;

import cn.sharesdk.framework.Platform;

/**
 * Not a Platform subclass, unlike ShareSDK's SinaWeibo.
 */
public class SinaWeibo {

    public static final String NAME = "SinaWeibo";

    public static class ShareParams extends Platform.ShareParams {
    }
}
