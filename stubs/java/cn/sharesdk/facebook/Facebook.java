// Stand-in for ShareSDK 2.x's Facebook platform: its name for ShareSDK.getPlatform (the account comes
// from the property sharesdk.Facebook, see cn.sharesdk.framework.ShareSDK) and its share parameters.
package cn.sharesdk.facebook;

import cn.sharesdk.framework.Platform;

/**
 * Unlike ShareSDK's Facebook, which extends Platform, this stub class does not.
 */
public class Facebook {

    public static final String NAME = "Facebook";

    public static class ShareParams extends Platform.ShareParams {
    }
}
