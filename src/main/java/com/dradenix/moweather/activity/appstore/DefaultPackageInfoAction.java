/*
 * Relays package events to whichever app store screens are open. Each of the four callbacks first
 * refreshes the package cache with AppUtil.cachePackages. It then calls the same-named method on
 * the current tab's fragment in AppStoreSelectorActivity, on AppStoreDetailActivity and on
 * AppStoreBasePictureAdActivity. Each screen is reached through its static instance field and
 * skipped when that field is null.
 */
package com.dradenix.moweather.activity.appstore;

import android.content.Context;

import com.dradenix.moweather.receiver.AppStorePackageReceiver;
import com.dradenix.moweather.util.appstore.AppUtil;
import com.dradenix.moweather.util.log.MojiLog;

public class DefaultPackageInfoAction implements
		AppStorePackageReceiver.IPackageInfoAction {

	private static final String TAG = DefaultPackageInfoAction.class
			.getSimpleName();
	/**
	 * Context handed to AppUtil.cachePackages on every event.
	 */
	private Context context;

	public DefaultPackageInfoAction(Context context) {
		this.context = context;
	}

	@Override
	public void onDownloadFinish() {
		// The cache is refreshed before any screen is notified.
		AppUtil.cachePackages(context);
		if (AppStoreSelectorActivity.instance != null) {
			// Only the currently selected tab's fragment is notified. An exception while looking
			// it up is logged, so the detail and picture-ad screens are still reached.
			try {
				int index = AppStoreSelectorActivity.instance.tabHost
						.getCurrentTab();
				BaseTabFragment fragment = (BaseTabFragment) AppStoreSelectorActivity.instance.tabsAdapter
						.getItem(index);
				if (fragment != null) {
					fragment.onDownloadFinish();
				}
			} catch (Exception e) {
				MojiLog.e(TAG, e.getMessage());
			}
		}

		if (AppStoreDetailActivity.instance != null) {
			AppStoreDetailActivity.instance.onDownloadFinish();
		}
		
		if(AppStoreBasePictureAdActivity.instance != null){
			AppStoreBasePictureAdActivity.instance.onDownloadFinish();
		}
	}

	@Override
	public void onDownloading() {
		AppUtil.cachePackages(context);
		if (AppStoreSelectorActivity.instance != null) {
			try {
				int index = AppStoreSelectorActivity.instance.tabHost
						.getCurrentTab();
				BaseTabFragment fragment = (BaseTabFragment) AppStoreSelectorActivity.instance.tabsAdapter
						.getItem(index);
				if (fragment != null) {
					fragment.onDownloading();
				}
			} catch (Exception e) {
				MojiLog.e(TAG, e.getMessage());
			}
		}

		if (AppStoreDetailActivity.instance != null) {
			AppStoreDetailActivity.instance.onDownloading();
		}
		
		if(AppStoreBasePictureAdActivity.instance != null){
			AppStoreBasePictureAdActivity.instance.onDownloading();
		}
	}

	@Override
	public void onPackageChanged() {
		AppUtil.cachePackages(context);
		if (AppStoreSelectorActivity.instance != null) {
			try {
				int index = AppStoreSelectorActivity.instance.tabHost
						.getCurrentTab();
				BaseTabFragment fragment = (BaseTabFragment) AppStoreSelectorActivity.instance.tabsAdapter
						.getItem(index);
				if (fragment != null) {
					fragment.onPackageChanged();
				}
			} catch (Exception e) {
				MojiLog.e(TAG, e.getMessage());
			}
		}

		if (AppStoreDetailActivity.instance != null) {
			AppStoreDetailActivity.instance.onPackageChanged();
		}
		
		if(AppStoreBasePictureAdActivity.instance != null){
			AppStoreBasePictureAdActivity.instance.onPackageChanged();
		}
	}

	@Override
	public void onPackageRemoved() {
		AppUtil.cachePackages(context);
		if (AppStoreSelectorActivity.instance != null) {
			try {
				int index = AppStoreSelectorActivity.instance.tabHost
						.getCurrentTab();
				BaseTabFragment fragment = (BaseTabFragment) AppStoreSelectorActivity.instance.tabsAdapter
						.getItem(index);
				if (fragment != null) {
					fragment.onPackageRemoved();
				}
			} catch (Exception e) {
				MojiLog.e(TAG, e.getMessage());
			}
		}

		if (AppStoreDetailActivity.instance != null) {
			AppStoreDetailActivity.instance.onPackageRemoved();
		}
		
		if(AppStoreBasePictureAdActivity.instance != null){
			AppStoreBasePictureAdActivity.instance.onPackageRemoved();
		}
	}
}
