/*
 * Answers app-store questions about the device: whether a package is installed and older than an
 * offered version, whether a downloaded APK is on external storage, and how to launch an installed
 * app. Installed packages are read from PackageManager and kept behind a soft reference, which
 * checkInstallState reloads once the collector clears it. The two public maps are shared state
 * that Downloader writes when a download starts and removes entries from when it finishes, fails
 * or is cancelled.
 */
package com.dradenix.moweather.util.appstore;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.widget.Toast;

import com.dradenix.moweather.R;
import com.dradenix.moweather.data.Constants;

import java.io.File;
import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class AppUtil {
	private static String TAG = AppUtil.class.getSimpleName();

	/**
	 * The collector may clear this under memory pressure. Otherwise it is replaced only when
	 * cachePackages runs again, so packages installed later stay unseen until then.
	 */
	private static SoftReference<List<PackageInfo>> cachedPackages;

	/**
	 * Keyed by app id. Downloader stores 4 here while a download task is active, and the map's
	 * size decides when a cancel receiver is unregistered.
	 */
	public static HashMap<String, Integer> statusByAppId = new HashMap<String, Integer>();

	/**
	 * Maps an APK file-name prefix to the app id being downloaded under it.
	 */
	public static HashMap<String, String> appIdByKey = new HashMap<String, String>();

	public static void cachePackages(Context context) {
		List<PackageInfo> packages = listInstalledPackages(context);
		cachedPackages = new SoftReference<List<PackageInfo>>(packages);
	}

	/**
	 * Copies the PackageManager result into a fresh ArrayList, which the cache then holds.
	 */
	public static List<PackageInfo> listInstalledPackages(Context context) {
		List<PackageInfo> packages = new ArrayList<PackageInfo>();

		PackageManager pkgMgr = context.getPackageManager();
		List<PackageInfo> installedPackages = pkgMgr.getInstalledPackages(0);

		int count = installedPackages.size();

		for (int i = 0; i < count; i++) {
			packages.add(installedPackages.get(i));
		}

		return packages;
	}

	/**
	 * SD卡里面是否有已下载好的文件
	 */
	public static boolean hasDownloadedApk(Context context, String fileName) {
		// Creates the download directory when it is missing. If the listing still fails, the
		// exception is caught and false is returned. Names match case-insensitively, and
		// subdirectories are skipped.
		boolean has = false;
		try {
			String path = Constants.PATH_SD_DOWNLOAD_FILE;
			final File file = new File(path);
			if (!file.exists()) {
				file.mkdir();
			}
			File[] files = file.listFiles();
			for (int i = 0; i < files.length; i++) {
				if (files[i].isDirectory()) {
					continue;
				}
				String name = files[i].getName();
				if (name.equalsIgnoreCase(fileName)) {
					has = true;
					break;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return has;
	}

	public static PackageInfo getPackageInfo(Context context, String packageName) {
		PackageManager pm = context.getPackageManager();
		PackageInfo packageInfo = null;
		try {
			// Returns null, after printing the NameNotFoundException, when the package is not
			// installed.
			packageInfo = pm.getPackageInfo(packageName, 0);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

		return packageInfo;
	}

	// 检查安装状态
	public static int checkInstallState(Context context, String appPackageName, int version) {
		int state = 1;// 已安装
		// 读取所有已安装的
		if (cachedPackages == null || cachedPackages.get() == null) {
			// Reloads the whole package list when nothing is cached or the soft reference was
			// cleared.
			cachePackages(context);
		}
		// Returns 1 when the package is installed at or above version and 3 when its versionCode
		// is lower (installed 12 and version 13 give 3). It returns 2 when no package name matches
		// case-insensitively.
		List<PackageInfo> list = cachedPackages.get();
		for (int i = 0; i < list.size(); i++) {
			PackageInfo info = list.get(i);
			if (appPackageName.equalsIgnoreCase(info.applicationInfo.packageName)) {
				try {
					if (version > info.versionCode) {
						state = 3;// 有新版本
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				return state;
			}
		}
		state = 2;// 未安装
		return state;
	}

	/**
	 * Returns true only after starting the package's launch activity. An installed package with no
	 * launch intent gives false without a toast, while an uninstalled one shows the failure toast.
	 */
	public static boolean launchApp(Context context, String packageName) {
		PackageManager pm = context.getPackageManager();
		PackageInfo packageInfo = getPackageInfo(context, packageName);

		if (null != packageInfo) {
			if (packageName.equalsIgnoreCase(packageInfo.packageName)) {
				final Intent i = pm.getLaunchIntentForPackage(packageName);
				if (i == null) {
					return false;
				}
				context.startActivity(i);
				return true;
			}
		} else {
			Toast.makeText(context, R.string.appstore_app_install_fail, Toast.LENGTH_SHORT).show();
		}
		return false;
	}

	/**
	 * Returns 5 when storage is mounted and a file named prefix + fileName + .apk exists, else 0.
	 * This is the name Downloader gives a finished download when fileName is the app id.
	 */
	public static int getApkStatus(String preKey, String fileName) {
		int status = 0;
		String path = Constants.PATH_SD_DOWNLOAD_FILE + "/" + preKey
				+ fileName + ".apk";
		File file = new File(path);
		try {
			String sdcardState = Environment.getExternalStorageState();
			if (sdcardState.equals(Environment.MEDIA_MOUNTED)) {
				if (file.exists()) {
					status = 5;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return status;
	}
}
