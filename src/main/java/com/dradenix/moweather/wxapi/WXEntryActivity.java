/*
 * Receives WeChat requests through ShareSDK's WechatHandlerActivity: a get-message request opens
 * SplashActivity, and a show-message request carrying an app-extend object shows its extInfo text
 * as a short toast.
 */
package com.dradenix.moweather.wxapi;

import android.content.Intent;
import android.widget.Toast;

import cn.sharesdk.wechat.utils.WXAppExtendObject;
import cn.sharesdk.wechat.utils.WXMediaMessage;
import cn.sharesdk.wechat.utils.WechatHandlerActivity;

import com.dradenix.moweather.SplashActivity;

public class WXEntryActivity extends WechatHandlerActivity {
    @Override
    public void onGetMessageFromWXReq(WXMediaMessage msg) {
        Intent intent=new Intent(this,SplashActivity.class);
        startActivity(intent);
    }

    @Override
    public void onShowMessageFromWXReq(WXMediaMessage msg) {
        // Other media types and null messages are ignored.
        if(msg != null && msg.mediaObject != null&& (msg.mediaObject instanceof  WXAppExtendObject)){
            WXAppExtendObject obj = (WXAppExtendObject) msg.mediaObject;
            Toast.makeText(this, obj.extInfo,Toast.LENGTH_SHORT).show();
        }
    }
}
