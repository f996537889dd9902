/*
 * Sends app-store statistics to the server without blocking the caller. Each report method builds
 * a one-shot task whose background step makes a single MjServerApiImpl call and logs any failure
 * instead of rethrowing it. Nothing is returned to the caller, and a failed report is not retried.
 * The tasks differ only in which server method they call and how the caller's arguments are
 * reordered into it. CountedStatTask extends the platform AsyncTask directly, while the others
 * extend MojiAsyncTask.
 */
package com.dradenix.moweather.util.appstore;

import android.os.AsyncTask;

import com.dradenix.moweather.network.MjServerApiImpl;
import com.dradenix.moweather.util.MojiAsyncTask;
import com.dradenix.moweather.util.log.MojiLog;

/**
 * 用于下载应用或移动统计的方法集合
 */
public class AsyncStasticUtil {
	public static final String TAG = AsyncStasticUtil.class.getSimpleName();

	/**
	 * The server receives downloadApp(extra, appId, postionIndex, categoryId, sourceId), because
	 * the constructor stores the extra string as name and sourceId as extra.
	 */
	public static void reportStat(int categoryId, String appId, int postionIndex, String extra, int sourceId) {
		new StatTask(categoryId, appId, postionIndex, extra, sourceId).execute();
	}

	/**
	 * The task stores param as name, appId as param and precent as typeId, so the server call
	 * becomes reportBannerHits(precent, param, appId, count).
	 */
	public static void reportCount(String param, String appId, int count, int precent) {
		new CountedStatTask(param, appId, count, precent).execute();
	}

	/**
	 * pictureHits receives the arguments in the caller's order: param, appId, count, time.
	 */
	public static void reportTimed(String param, String appId, int count, int time) {
		new TimedStatTask(param, appId, count, time).execute();
	}

	/**
	 * Ends in reportInstall(name, value).
	 */
	public static void reportPair(final String name, final String value) {
		new PairStatTask(name, value).execute();
	}

	/**
	 * Routes arguments the same way as reportStat but calls reportDownloadSuccess. Downloader
	 * calls it with the values it used for the click report.
	 */
	public static void reportExtended(int categoryId, String appId, int postionIndex, String extra, int sourceId) {
		new ExtendedStatTask(categoryId, appId, postionIndex, extra, sourceId).execute();
	}

	/**
	 * Ends in installApplication(name, value).
	 */
	public static void reportSimple(final String name, final String value) {
		new SimpleStatTask(name, value).execute();
	}

	/**
	 * The fields are named after the downloadApp parameters they fill, not after the reportStat
	 * arguments they come from.
	 */
	private static class StatTask extends MojiAsyncTask<Void, Void, Void> {
		private String name;
		private String appId;
		private int count;
		private int typeId;
		private int extra;

		public StatTask(int typeId, String param, int count, final String name, final int extra) {
			this.typeId = typeId;
			this.appId = param;
			this.count = count;
			this.name = name;
			this.extra = extra;
		}

		@Override
		protected Void doInBackground(Void... params) {
			try {
				MjServerApiImpl.getInstance().downloadApp(name, appId, count, typeId, extra);
			} catch (Exception e) {
				// Logs an empty message with the exception, and the statistic is dropped.
				MojiLog.error(TAG, "", e);
			}
			return null;
		}

	}

	private static class ExtendedStatTask extends MojiAsyncTask<Void, Void, Void> {
		private int typeId;
		private int count;
		private String name;
		private String appId;
		private int extra;

		public ExtendedStatTask(int typeId2, String appId2, int count2, final String name, final int extra) {
			this.typeId = typeId2;
			this.appId = appId2;
			this.count = count2;
			this.name = name;
			this.extra = extra;
		}

		@Override
		protected Void doInBackground(Void... params) {
			try {
				MjServerApiImpl.getInstance().reportDownloadSuccess(name, appId, count, typeId, extra);
			} catch (Exception e) {
				MojiLog.error(TAG, "", e);
			}
			return null;
		}

	}

	/**
	 * As a plain AsyncTask, each instance can be executed only once.
	 */
	private static class CountedStatTask extends AsyncTask<Void, Void, Void> {
		private String name;
		private String param;
		private int count;
		private int typeId;

		public CountedStatTask(final String name, String param, int count, int typeId) {
			this.typeId = typeId;
			this.name = name;
			this.param = param;
			this.count = count;
		}

		@Override
		protected Void doInBackground(Void... params) {
			try {
				MjServerApiImpl.getInstance().reportBannerHits(typeId, name, param, count);
			} catch (Exception e) {
				MojiLog.error(TAG, "", e);
			}
			return null;
		}
	}

	private static class TimedStatTask extends MojiAsyncTask<Void, Void, Void> {
		private String name;
		private String appId;
		private int count;
		private int time;

		public TimedStatTask(final String name, String param, int count, int time) {
			this.name = name;
			this.count = count;
			this.time = time;
			this.appId = param;
		}

		@Override
		protected Void doInBackground(Void... params) {

			try {
				MjServerApiImpl.getInstance().pictureHits(name, appId, count, time);
			} catch (Exception e) {
				MojiLog.error(TAG, "", e);
			}
			return null;
		}
	}

	private static class PairStatTask extends MojiAsyncTask<Void, Void, Void> {
		private String value;
		private String name;

		public PairStatTask(final String name, final String value) {
			this.name = name;
			this.value = value;
		}

		@Override
		protected Void doInBackground(Void... params) {

			try {
				MjServerApiImpl.getInstance().reportInstall(name, value);
			} catch (Exception e) {
				MojiLog.error(TAG, "", e);
			}

			return null;
		}
	}

	private static class SimpleStatTask extends MojiAsyncTask<Void, Void, Void> {
		private String value;
		private String name;

		public SimpleStatTask(final String name, final String value) {
			this.name = name;
			this.value = value;
		}

		@Override
		protected Void doInBackground(Void... params) {

			try {
				MjServerApiImpl.getInstance().installApplication(name, value);
			} catch (Exception e) {
				MojiLog.error(TAG, "", e);
			}

			return null;
		}
	}

}
