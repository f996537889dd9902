/*
 * Turns delayed messages from SnsActivity into app broadcasts whose action names the friend or hot
 * waterfall feed, chosen by msg.what.
 */
package com.dradenix.moweather;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;

class ShareBroadcastHandler extends Handler {

    /**
     * One Intent is reused, so a code other than 1 or 2 sends it with whatever action was set
     * last, or with none.
     */
    Intent intent = new Intent();
    
    final SnsActivity activity;
    
    ShareBroadcastHandler(SnsActivity main) {
        this.activity = main;
    }
    
    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        switch (msg.what) {
        case 1:
            intent.setAction("com.moweather.waterfall.friend");
            break;
        case 2:
            intent.setAction("com.moweather.waterfall.hot");
            break;
        default:
            break;
        }
        activity.sendBroadcast(intent);
    };
    
}
