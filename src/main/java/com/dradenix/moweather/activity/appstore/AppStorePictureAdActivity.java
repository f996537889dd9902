/*
 * Gives the base picture-ad activity its list data. Each loadAppList call fetches one page of apps
 * using the base class's token, requestCount and requestId. It takes pageType from the same
 * response and parses the apps into AppInfo items.
 */
package com.dradenix.moweather.activity.appstore;

import com.dradenix.moweather.data.appstore.AppInfo;
import com.dradenix.moweather.network.MjServerApiImpl;
import com.dradenix.moweather.util.Util;
import com.dradenix.moweather.util.log.MojiLog;

import java.util.List;

/**
 * 应用商场图片广告/分类对应的应用列表页面
 */
public class AppStorePictureAdActivity extends AppStoreBasePictureAdActivity {

	private static final String TAG = AppStorePictureAdActivity.class.getSimpleName();

	@Override
	protected void initData() {
		// Nothing more: the first page is already requested from initListeners.
	}

	/**
	 * Loads the next page of the list for requestId, continuing from token. Returns null when the
	 * request fails or the response is empty, so the base class offers a retry on the first page.
	 */
	@Override
	protected List<AppInfo> loadAppList() {
		List<AppInfo> list = null;
		try {
			// token, requestCount and requestId are fields of the base class. This method reads
			// them but never changes them, so paging forward is the base class's job.
			String json = MjServerApiImpl.getInstance().getApps(token, requestCount, requestId);
			// An empty response is treated like a failure: pageType stays as it was and the method
			// returns null.
			if (!Util.isEmpty(json)) {
				// listtype 3 makes createAppItem number the items (ranking lists).
				pageType = getListType(json);
				// The same requestId that was requested is handed to the parser.
				list = AppListParser.getInstance().parseApps(this, json, requestId);
			}
		} catch (Exception e) {
			// Any failure, in the request or in parsing, is logged and leaves list null. If
			// pageType was already set from the response, it keeps that value.
			MojiLog.logException(TAG, "", e);
		}
		return list;
	}
}
