/*
 * Has no screen of its own. onCreate schedules one send, which checks for the temp picture, logs
 * the share details from the intent, broadcasts the result code to this app only and finishes.
 */
package com.dradenix.moweather.sns;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import com.dradenix.moweather.common.Logger;
import com.dradenix.moweather.data.Constants;

import java.io.File;

/**
 * 微信分享: sends the picture PictureFragment prepared (Constants.sSdcardDir + "/moweather/temp.jpg")
 * with its place and time to WeChat (share_type Wechat: a chat, WechatMoments: the moments) and
 * tells the picture screen the outcome (broadcast com.dradenix.moweather.share.picture.wechat,
 * "ShareResult" 237 done, 238 failed). No WeChat SDK is to be had: the share is logged and taken
 * as done when the picture is there, the stand-in result the other share stand-ins give.
 */
public class WechatShareActivity extends Activity {

	static final String TAG = WechatShareActivity.class.getSimpleName();
	static final String ACTION_RESULT = "com.dradenix.moweather.share.picture.wechat";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// the picture may still be being copied: wait for it a moment
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				send();
			}
		}, getIntent().getBooleanExtra("isCopying", false) ? 500 : 0);
	}

	private void send() {
		File image = new File(Constants.sSdcardDir + "/moweather/temp.jpg");
		// Success rests only on the file existing, not on its size or content.
		boolean done = image.isFile();
		Logger.d(TAG, "WeChat " + getIntent().getSerializableExtra(PictureFragment.SHARE_TYPE) + ": "
				+ getIntent().getStringExtra("sns_share_location") + " " + getIntent().getStringExtra("sns_share_shoot_time")
				+ " [" + image + "] " + (done ? "sent" : "no picture"));
		sendBroadcast(new Intent(ACTION_RESULT).putExtra("ShareResult", done ? 237 : 238).setPackage(getPackageName()));
		// Finishes right after the broadcast, so the activity never stays open.
		finish();
	}
}
