// Stand-in for ShareSDK's WeChat handler activity (cn.sharesdk.wechat.utils), which no registry
// serves. WeChat starts the app's <package>.wxapi.WXEntryActivity with a message; this activity
// reads it from the intent, hands it to the matching callback and finishes.
//
// Intent extras that carry the message:
//   "_wxapi_command_type"          int: 3 = WeChat asks the app for a message
//                                  (onGetMessageFromWXReq), 4 = WeChat shows a message the app
//                                  sent before (onShowMessageFromWXReq); any other value or none
//                                  reaches no callback.
//   "_wxappextendobject_extInfo"   String: when present, the message's mediaObject is a
//                                  WXAppExtendObject with this extInfo; without it mediaObject is
//                                  null.
package cn.sharesdk.wechat.utils;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class WechatHandlerActivity extends Activity {

    public static final String EXTRA_COMMAND_TYPE = "_wxapi_command_type";
    public static final String EXTRA_EXT_INFO = "_wxappextendobject_extInfo";
    public static final int COMMAND_GET_MESSAGE = 3;
    public static final int COMMAND_SHOW_MESSAGE = 4;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        WXMediaMessage msg = new WXMediaMessage();
        // Only extInfo is read; filePath and fileData, which WeChat's app-extend object also
        // carries, are not kept.
        if (intent.hasExtra(EXTRA_EXT_INFO)) {
            WXAppExtendObject obj = new WXAppExtendObject();
            obj.extInfo = intent.getStringExtra(EXTRA_EXT_INFO);
            msg.mediaObject = obj;
        }
        int command = intent.getIntExtra(EXTRA_COMMAND_TYPE, 0);
        if (command == COMMAND_GET_MESSAGE) {
            onGetMessageFromWXReq(msg);
        } else if (command == COMMAND_SHOW_MESSAGE) {
            onShowMessageFromWXReq(msg);
        }
        finish();
    }

    /** WeChat asks the app for content to send. */
    public void onGetMessageFromWXReq(WXMediaMessage msg) {
    }

    /** WeChat shows content the app sent before. */
    public void onShowMessageFromWXReq(WXMediaMessage msg) {
    }
}
