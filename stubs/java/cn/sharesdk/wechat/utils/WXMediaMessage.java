// Stand-in for the WeChat SDK's message (as ShareSDK hands it on), which no registry serves:
// only the media object the app reads. WechatHandlerActivity fills it from the intent.
package cn.sharesdk.wechat.utils;

/**
 * mediaObject is a plain Object here, where WeChat's WXMediaMessage types it as IMediaObject.
 */
public class WXMediaMessage {

    /** What the message carries, e.g. a WXAppExtendObject; null when nothing. */
    public Object mediaObject;
}
