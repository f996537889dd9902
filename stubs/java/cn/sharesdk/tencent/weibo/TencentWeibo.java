// Stand-in for ShareSDK 2.x's TencentWeibo platform: its name for ShareSDK.getPlatform (the account comes
// from the property sharesdk.TencentWeibo, see cn.sharesdk.framework.ShareSDK) and its share parameters.
package cn.sharesdk.tencent.weibo;

import cn.sharesdk.framework.Platform;

/**
 * Not a Platform subclass, unlike ShareSDK's TencentWeibo.
 */
public class TencentWeibo {

    public static final String NAME = "TencentWeibo";

    public static class ShareParams extends Platform.ShareParams {
    }
}
