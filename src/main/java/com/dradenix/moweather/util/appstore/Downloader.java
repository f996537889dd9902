/*
 * Downloads APK files in the background for the app store screens, shows a status-bar notification
 * with progress and a cancel button, and opens the package installer when a file completes. A
 * singleton takes requests: startDownload checks storage, URL and network, reports a click
 * statistic, then starts a DownloadTask. Each task registers its own cancel receiver and posts its
 * notification in onPreExecute. In doInBackground it streams the file to a temporary name while a
 * ProgressThread refreshes the notification every 500 ms, and in onPostExecute it renames the file
 * and starts the install intent. Tasks share the static AppUtil maps and app-store broadcasts with
 * other screens, marking an app as downloading at start and removing it on success, failure or
 * cancel.
 */
package com.dradenix.moweather.util.appstore;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.support.v4.content.FileProvider;
import android.view.View;
import android.widget.RemoteViews;
import android.widget.Toast;

import com.dradenix.moweather.R;
import com.dradenix.moweather.activity.appstore.AppStoreDetailActivity;
import com.dradenix.moweather.data.Constants;
import com.dradenix.moweather.receiver.AppStoreNotificationReceiver;
import com.dradenix.moweather.util.MojiAsyncTask;
import com.dradenix.moweather.util.Util;
import com.dradenix.moweather.util.log.MojiLog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 软件下载工具类，可后台下载，可在通知栏取消下载，下载完成后安装。
 */
public class Downloader {
	private static Downloader instance;
	/**
	 * Static and overwritten on every getInstance call, so every task uses whichever context was
	 * passed last.
	 */
	private static Context appContext;

	/**
	 * Incremented once per task and used both as the notification id and as the PendingIntent
	 * request code, giving each download its own notification and intents.
	 */
	private int nextNotificationId = 9101;
	private static String logTag = Downloader.class.getSimpleName();

	private ArrayList<DownloadTask> downloadTasks = new ArrayList<DownloadTask>();

	/**
	 * Creates the singleton lazily under the class lock; the context argument replaces the shared
	 * appContext even when the instance already exists.
	 */
	public static synchronized Downloader getInstance(Context context) {
		if (instance == null) {
			instance = new Downloader();
		}

		appContext = context;
		return instance;
	}

	@SuppressLint("NewApi")
	public void startDownload(boolean finallyInstall, int categoryId, int sourceId, String url, String preKey, String appId, String appName,
			int postionIndex, int typeId, String params, int requestSiteId) {
		// The download is written to external storage, so nothing starts unless that storage is
		// mounted.
		if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			Toast.makeText(appContext, R.string.rc_nosdcardOrProtocted, Toast.LENGTH_LONG).show();
			return;
		}
		if (url == null) {
			return;
		}
		// Links that do not end in ".apk" are handed to whatever app handles ACTION_VIEW;
		// FLAG_ACTIVITY_NEW_TASK is needed because appContext need not be an activity.
		if (url == null || url.equals("") || !url.endsWith(".apk")) {
			Intent i = new Intent(android.content.Intent.ACTION_VIEW);
			i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			i.setData(Uri.parse(url));
			appContext.startActivity(i);
			return;
		}
		// For example, preKey "abc" and appId "123" give "abc123.apk", written first as
		// "abc123.apk.xxx".
		final String fileName = preKey + appId + ".apk";
		// 无网络
		if (!Util.isNetworkConnected(appContext))
		{
			Toast.makeText(appContext, R.string.network_exception, Toast.LENGTH_SHORT).show();
			return;
		}
		// 点击下载统计
		AsyncStasticUtil.reportStat(typeId, appId, postionIndex, params, requestSiteId);
		// The URL becomes the single execute argument that doInBackground reads as params[0].
		new DownloadTask(appId, appName, fileName, finallyInstall, categoryId, sourceId, typeId, params, postionIndex, preKey, requestSiteId).execute(url);
	}

	/**
	 * One download with its own notification, cancel receiver and progress thread; the hooks run
	 * in onPreExecute, doInBackground, onProgressUpdate and onPostExecute order.
	 */
	private class DownloadTask extends MojiAsyncTask<String, Integer, Boolean> {
		private boolean forceDownload;
		private String appId;
		private String appName;
		private String fileName;
		private int pageId;
		private int position;

		private int categoryId;
		private String extraInfo;
		private int sourceId;
		private String apkPrefix;

		private int notificationId;
		private NotificationManager notificationManager;
		private Notification notification;
		/**
		 * Written by onProgressUpdate and read by ProgressThread on another thread, hence the
		 * atomic holder.
		 */
		private AtomicInteger progress = new AtomicInteger(0);

		private BroadcastReceiver cancelReceiver;
		private ProgressThread progressThread;
		private int extraId;

		private boolean receiverUnregistered = false;
		/**
		 * Lets ProgressThread tell a normal interrupt at the end of the download from a cancel.
		 */
		private volatile boolean finished = false;

		public DownloadTask(String appId, String appName, String fileName, boolean forceDownload, int pageId, int position, int categoryId,
				String extraInfo, int sourceId, String apkPrefix, int extraId) {
			this.forceDownload = forceDownload;
			this.appId = appId;
			this.appName = appName;
			this.fileName = fileName;
			this.pageId = pageId;
			this.position = position;

			this.categoryId = categoryId;
			this.sourceId = sourceId;
			this.extraInfo = extraInfo;
			this.apkPrefix = apkPrefix;
			this.extraId = extraId;

			this.notificationId = nextNotificationId++;
			this.progressThread = new ProgressThread();

			registerCancelReceiver();
		}

		/**
		 * 注册一个通知下载状态按钮广播
		 */
		private void registerCancelReceiver() {
			this.cancelReceiver = new BroadcastReceiver() {
				@Override
				public void onReceive(Context context, Intent intent) {
					if (intent != null) {
						String id = intent.getStringExtra("appId");
						// Every running task listens for the same action, so the appId extra
						// selects which task cancels.
						if (appId.equals(id)) {
							cancelDownload();
						}
					}
				}
			};
			IntentFilter filter = new IntentFilter("notification_btn_cancle");
			// Apps targeting Android 14 must say a run-time receiver of their own broadcasts is not
			// exported (the flag exists from Android 13).
			if (Build.VERSION.SDK_INT >= 33) {
				appContext.registerReceiver(this.cancelReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
			} else {
				appContext.registerReceiver(this.cancelReceiver, filter);
			}
			receiverUnregistered = false;
		}

		/**
		 * （取消下载）
		 */
		private void cancelDownload() {
			// Runs before the maps are cleared because unregisterCancelReceiver acts only while
			// statusByAppId still holds exactly one entry.
			unregisterCancelReceiver();

			cancel(true);

			if (progressThread != null && progressThread.isAlive()) {
				progressThread.interrupt();
				progressThread = null;
			}

			// Removes the notification and the shared status entries, then tells listeners the
			// download failed.
			notificationManager.cancel(notificationId);
			AppUtil.statusByAppId.remove(appId);
			AppUtil.appIdByKey.remove(apkPrefix);
			sendFailureBroadcast(appContext, appId);
		}

		private int getLayoutResId() {
			return (Build.VERSION.SDK_INT >= 11 ? R.layout.recommend_notification_9 : R.layout.recommend_notification);
		}

		@Override
		protected void onPreExecute() {
			// 设置状态栏中的通知
			notificationManager = (NotificationManager) appContext.getSystemService(Context.NOTIFICATION_SERVICE);
			long when = System.currentTimeMillis();
			notification = new Notification(android.R.drawable.stat_sys_download, appContext.getString(R.string.rc_downloading), when);
			notification.icon = android.R.drawable.stat_sys_download;
			notification.flags |= Notification.FLAG_ONGOING_EVENT;

			RemoteViews contentView = new RemoteViews(appContext.getPackageName(), getLayoutResId());
			notification.contentView = contentView;
			notification.contentView.setTextViewText(R.id.rc_title, appName);

			Intent intent = new Intent(appContext, AppStoreNotificationReceiver.class);
			intent.setAction("notification_action_name");
			intent.putExtra("appId", appId);
			// Using notificationId as the request code keeps each task's PendingIntent distinct;
			// with the same code, FLAG_UPDATE_CURRENT would replace another task's appId extra.
			PendingIntent broadcast = PendingIntent.getBroadcast(appContext, notificationId, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
			notification.contentView.setOnClickPendingIntent(R.id.btn_cancle, broadcast);

			Intent i = new Intent(appContext, AppStoreDetailActivity.class);
			i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
			i.putExtra("appid", appId);
			i.putExtra("appName", appName);
			PendingIntent pi = PendingIntent.getActivity(appContext, notificationId, i, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
			notification.contentIntent = pi;

			notificationManager.notify(notificationId, notification);

			// These entries mark the app as downloading; every end path removes them, and
			// unregisterCancelReceiver counts them.
			AppUtil.statusByAppId.put(appId, 4);
			AppUtil.appIdByKey.put(apkPrefix, appId);

			// 通知行情页按钮状态发生改变
			Intent queryIntent = new Intent("com.dradenix.moweather.appstore.package_downloading");
			queryIntent.setData(Uri.parse("package:"));
			queryIntent.putExtra("appid", appId);
			appContext.sendBroadcast(queryIntent);
		}

		@Override
		protected Boolean doInBackground(String... params) {
			HttpURLConnection urlConn = null;
			FileOutputStream fos = null;
			InputStream is = null;
			try {
				URL url = new URL(params[0]);
				urlConn = (HttpURLConnection) url.openConnection();
				urlConn.setConnectTimeout(30000);
				urlConn.setReadTimeout(30000);
				// A non-200 response returns false without creating any file.
				if (urlConn.getResponseCode() == HttpURLConnection.HTTP_OK) {

					// Is -1 when the server sends no length, which disables percentage updates
					// below.
					final int fileLength = urlConn.getContentLength();

					// 目录不存在就创建
					File path = new File(Constants.PATH_SD_DOWNLOAD_FILE);
					if (!path.exists()) {
						path.mkdirs();
					}

					// The ".xxx" suffix keeps an unfinished file from carrying the .apk name until
					// onPostExecute renames it.
					File file = new File(Constants.PATH_SD_DOWNLOAD_FILE, fileName + ".xxx");
					if (!file.exists()) {
						file.createNewFile();
					}
					double offset = 0;

					// 本地访问文件
					byte[] buffer = new byte[4096];
					fos = new FileOutputStream(file);
					is = urlConn.getInputStream();
					// Started only once the stream is open, so the thread never runs for a failed
					// connection.
					progressThread.start();
					while (true) {
						final int readNumber = is.read(buffer);

						if (readNumber <= 0) {
							break;
						}
						fos.write(buffer, 0, readNumber);
						offset = offset + readNumber;
						if (fileLength > 0) {
							// For example, 2048 of 8192 bytes gives 2048 * 100 / 8192 = 25.
							publishProgress((int) (offset * 100 / fileLength));
						}
					}

					// Success means every announced byte arrived, or the length was unknown and
					// the stream simply ended; a shorter read drops through to the final return
					// false.
					if (offset == fileLength || fileLength < 0) {
						return true;
					}
				} else {
					return false;
				}

			} catch (Exception e) {
				// Any exception clears the shared status, removes the notification and broadcasts
				// failure from this background thread.
				AppUtil.statusByAppId.remove(appId);
				AppUtil.appIdByKey.remove(apkPrefix);
				notificationManager.cancel(notificationId);
				sendFailureBroadcast(appContext, appId);

				unregisterCancelReceiver();
				MojiLog.error(logTag, "", e);
				return false;
			}
			finally {
				// Runs on every return path, closing the file, the stream and the connection.
				if (fos != null) {
					try {
						fos.close();
					} catch (Exception e) {
					}
				}
				if (is != null) {
					try {
						is.close();
					} catch (Exception e) {
					}
				}
				if (urlConn != null) {
					urlConn.disconnect();
				}
			}

			// Reached only after a 200 response whose received byte count differs from the
			// announced length.
			return false;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			unregisterCancelReceiver();

			// Set before the interrupt so ProgressThread returns quietly instead of reporting a
			// failure.
			finished = true;
			if (progressThread.isAlive())
				progressThread.interrupt();

			// 隐藏进度控件
			notification.contentView.setViewVisibility(R.id.rc_progress_bar, View.GONE);
			// Shows the last percentage stored by onProgressUpdate.
			notification.contentView.setTextViewText(R.id.rc_progress_text, progress.get() + "%");
			notification.contentView.setViewVisibility(R.id.rc_paused_text, View.VISIBLE);
			if (result) {
				notification.tickerText = appContext.getString(R.string.rc_download_success);// 状态栏上显示的文字
				notification.contentView.setTextViewText(R.id.rc_paused_text, appContext.getString(R.string.rc_download_success));
			} else {
				notification.tickerText = appContext.getString(R.string.rc_download_fail);
				notification.contentView.setTextViewText(R.id.rc_paused_text, appContext.getString(R.string.rc_download_fail));
			}
			// Replaces FLAG_ONGOING_EVENT, so the finished notification can be dismissed.
			notification.flags = Notification.FLAG_AUTO_CANCEL;
			notificationManager.notify(notificationId, notification);

			if (result) {
				AppUtil.statusByAppId.remove(appId);

				File file = new File(Constants.PATH_SD_DOWNLOAD_FILE, fileName + ".xxx");
				if (file != null && fileName != null) {
					// Gives the file its final .apk name, which the installer intent then points
					// to.
					file.renameTo(new File(Constants.PATH_SD_DOWNLOAD_FILE, fileName));
					file.delete();

					Intent i = new Intent(Intent.ACTION_VIEW);
					// FLAG_GRANT_READ_URI_PERMISSION lets the installer read the file through the
					// FileProvider URI.
					i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_GRANT_READ_URI_PERMISSION);
					File apkFile = new File(Constants.PATH_SD_DOWNLOAD_FILE, fileName);
					i.setDataAndType(FileProvider.getUriForFile(appContext, appContext.getPackageName() + ".fileprovider", apkFile), "application/vnd.android.package-archive");
					appContext.startActivity(i);
				}

				// 通知行情页按钮状态发生改变
				Intent queryIntent = new Intent("com.dradenix.moweather.appstore.package_download_finish");
				queryIntent.setData(Uri.parse("package:"));
				queryIntent.putExtra("appid", appId);
				appContext.sendBroadcast(queryIntent);

				AsyncStasticUtil.reportExtended(categoryId, appId, sourceId, extraInfo, extraId);
			} else {
				AppUtil.statusByAppId.remove(appId);
				AppUtil.appIdByKey.remove(apkPrefix);
				sendFailureBroadcast(appContext, appId);
			}
			// 把通知栏中的通知取消掉
			notificationManager.cancel(notificationId);
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			progress.set(values[0]);
		}

		/**
		 * 取消注册取消下载广播，只在剩下最后一个下载任务时注销。
		 */
		private void unregisterCancelReceiver() {
			// Unregisters only when exactly one app is marked as downloading, and at most once per
			// task thanks to receiverUnregistered.
			if (AppUtil.statusByAppId.size() == 1 && this.cancelReceiver != null && !receiverUnregistered) {
				try {
					appContext.unregisterReceiver(this.cancelReceiver);
					receiverUnregistered = true;
				} catch (Exception e) {
					MojiLog.error(logTag, "", e);
					// If unregistering throws, the download is treated as failed, so its status
					// entries are removed and a failure broadcast is sent.
					AppUtil.appIdByKey.remove(apkPrefix);
					AppUtil.statusByAppId.remove(appId);
					sendFailureBroadcast(appContext, appId);
				}
			}
		}

		/**
		 * 发送下载失败广播
		 */
		private void sendFailureBroadcast(Context context, String appId) {
			// Listeners read the app id from the "appid" extra; the data is only a bare "package:"
			// URI.
			Intent failedIntent = new Intent("com.dradenix.moweather.appstore.package_download_failure");
			failedIntent.setData(Uri.parse("package:"));
			failedIntent.putExtra("appid", appId);
			context.sendBroadcast(failedIntent);
		}

		/**
		 * 进度线程的实现类, 定时刷新通知栏中的进度条
		 */
		final class ProgressThread extends Thread {
			@Override
			public void run() {
				int currProgress = 0;
				// The loop ends when interrupted during its sleep, or when the stored percentage
				// goes above 100.
				while ((currProgress = progress.get()) <= 100) {
					// 强制刷新通知栏
					notification.contentView.setProgressBar(R.id.rc_progress_bar, 100, currProgress, false);
					notification.contentView.setTextViewText(R.id.rc_progress_text, currProgress + "%");
					notificationManager.notify(notificationId, notification);

					// 把速度降下来
					try {
						Thread.sleep(500);
					} catch (InterruptedException e) {
						// An interrupt after finished is set is the normal stop; any other
						// interrupt is handled as a cancel or failure.
						if (finished) {
							return;
						}
						e.printStackTrace();
						AppUtil.statusByAppId.remove(appId);
						sendFailureBroadcast(appContext, appId);
						unregisterCancelReceiver();
						return;
					}
				}
			}
		}

	}
}
