/*
 * Relays the download notification's cancel button. It turns the one action it accepts into a
 * package-local broadcast carrying the same appId, which may be null.
 */
package com.dradenix.moweather.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.dradenix.moweather.util.log.MojiLog;

/**
 * 下载通知栏"取消"按钮的广播：转发给正在下载该应用的任务(Downloader)
 */
public class AppStoreNotificationReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		// A null intent or any other action is ignored.
		if (intent == null || !"notification_action_name".equals(intent.getAction())) {
			return;
		}
		String appId = intent.getStringExtra("appId");
		MojiLog.debug(this, "cancel download: appId = " + appId);
		// Each DownloadTask listens for this action and cancels itself when the appId is its own.
		Intent cancelIntent = new Intent("notification_btn_cancle");
		// setPackage limits the cancel broadcast to this app's receivers, so other apps never get
		// it.
		cancelIntent.setPackage(context.getPackageName());
		cancelIntent.putExtra("appId", appId);
		context.sendBroadcast(cancelIntent);
	}
}
