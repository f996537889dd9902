// Stand-in for ShareSDK 2.x's Twitter platform: its name for ShareSDK.getPlatform (the account comes
// from the property sharesdk.Twitter, see cn.sharesdk.framework.ShareSDK) and its share parameters.
package cn.sharesdk.twitter;

import cn.sharesdk.framework.Platform;

/**
 * Not a Platform subclass, unlike ShareSDK's Twitter.
 */
public class Twitter {

    public static final String NAME = "Twitter";

    public static class ShareParams extends Platform.ShareParams {
    }
}
