/*
 * Builds the skin list for the local tab from skin directories on the device, after first syncing
 * installed skin APK packages into those directories. Each load runs checkInstall, then refreshes
 * m_skinDirectoryList. checkInstall copies the raw resources of newly seen skin packages, records
 * them in a comma-joined string of applied packages, and deletes the directories of applied
 * packages that are no longer installed. loadLocalSkins then walks the directory list backward, so
 * the built-in default skin kept last comes out first. Metadata is merged from readSkinInfo and a
 * skininfo.txt parsed by SkinPullParser. Shop events either reload the whole list or only refresh
 * the apply buttons.
 */
package com.dradenix.moweather.activity.skinshop;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.util.Xml;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dradenix.moweather.Gl;
import com.dradenix.moweather.R;
import com.dradenix.moweather.data.event.SkinshopEvent;
import com.dradenix.moweather.data.skin.SkinPullParser;
import com.dradenix.moweather.data.skin.SkinSDInfo;
import com.dradenix.moweather.data.skin.SkinUtil;
import com.dradenix.moweather.network.MjServerApiImpl;
import com.dradenix.moweather.util.FileUtil;
import com.dradenix.moweather.util.ResUtil;
import com.dradenix.moweather.util.StatUtil;
import com.dradenix.moweather.util.Util;
import com.dradenix.moweather.util.log.MojiLog;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;

public class SkinLocalFragment extends SkinBaseFragment {
	private static final String TAG = SkinLocalFragment.class.getSimpleName();

	public static int MODE_1 = 1;
	public static int MODE_2 = 2;
	public static int MODE_3 = 3;
	public static int MODE_4 = 4;
	public static int MODE_5 = 5;
	public static int MODE_6 = 6;
	public static int MODE_7 = 7;
	/** Request code for the installed-skin detail page, which returns no result. */
	public static final int REQUEST_CODE_DETAIL = 1;
	/**
	 * Evaluated once, when the class is initialized, not on each load.
	 */
	public static int localType = Gl.getLocalSkinType();

	/**
	 * Rebuilt by checkInvalidateSkinList before every load; its last entry is always "ORG".
	 */
	private List<String> m_skinDirectoryList;
	private String m_strMojiDir;
	private PackageManager pm;
	private static String[] resourceNames;
	private Button m_buttonSpecial;
	private View m_viewBanner;
	private TextView mYetBuyNumberTxt;
	private RelativeLayout mYetBuyLayout;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Set before super.onCreateView so that any load the base class starts can already build
		// paths from it.
		m_strMojiDir = SkinUtil.getMojiDir();
		super.skinSource = TAG;
		super.needRefresh = true;
		return super.onCreateView(inflater, container, savedInstanceState);
	}
	
	@Override
	protected void loadNextPage() {
		MojiLog.verbose(TAG, "loadSkinToWaterFall");	
		super.loadNextPage();
	}

	@Override
	protected List<SkinSDInfo> loadSkinList() {

		return loadLocalSkins();
	}

	@Override
	protected View createBannerView() {
		m_viewBanner = View.inflate(getActivity(), R.layout.skin_local_banner,
				null);
		mYetBuyNumberTxt = (TextView) m_viewBanner
				.findViewById(R.id.skin_yet_buy_number);
		mYetBuyLayout = (RelativeLayout) m_viewBanner
				.findViewById(R.id.layout_yet_buy_banner);
		mYetBuyLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(),
						SkinYetBuyActivity.class);
				intent.putExtra("name", getString(R.string.skin_yet_buy_list));
				getActivity().startActivity(intent);
			}
		});
		onEmptyClick();
		refreshBannerVisibility();
		return m_viewBanner;
	}

	/**
	 * Does nothing until the fragment is attached, because it needs getActivity() for the network
	 * check.
	 */
	public void refreshBannerVisibility() {
		if (isAdded()) {
			boolean showBannerView = true;
			// The banner shows only for a count other than "" or "0", and only when logged in and
			// online. For example, a count of "3" while offline hides it.
			if ("".equals(Gl.getYetBuyCount())
					|| "0".equals(Gl.getYetBuyCount())) {
				showBannerView = false;
			} else {
				if (!Gl.isLoggedIn() || !Util.isNetworkConnected(getActivity())) {
					showBannerView = false;
				}
			}
			if (showBannerView) {
				mYetBuyNumberTxt.setText(Gl.getYetBuyCount());
				m_viewBanner.setVisibility(View.VISIBLE);
			} else {
				m_viewBanner.setVisibility(View.GONE);
			}
		}
	}

	public void showLoadingAndReload() {
		loadLayout.setVisibility(View.VISIBLE);
		reload();
	}

	@Override
	protected void updateButtonState(View skinListItem, SkinSDInfo skinSDInfo) {
		// The button of the skin in use is made unclickable and grey, and kept in usingButton;
		// every other skin gets a clickable apply button.
		m_buttonSpecial = (Button) skinListItem
				.findViewById(R.id.skin_discovery_skin_button);
		m_buttonSpecial.setTag(skinSDInfo);
		if (getSkinState(skinSDInfo, null) == SkinState.useing) {
			m_buttonSpecial.setText(R.string.skin_is_using);
			m_buttonSpecial.setClickable(false);
			m_buttonSpecial.setBackgroundResource(R.drawable.common_btn_gray);
			usingButton = m_buttonSpecial;
		} else {
			m_buttonSpecial.setText(R.string.apply_btn);
			m_buttonSpecial.setClickable(true);
			m_buttonSpecial
					.setBackgroundResource(R.drawable.common_btn_blue_selector);
		}
	}

	@Override
	protected SkinState getSkinState(SkinSDInfo sdInfo, List<String> appliedList) {
		if (SkinUtil.isCurrentSkinDir(sdInfo.getDirPathName())) {
			return SkinState.useing;
		} else {
			return SkinState.apply;
		}
	}

	/**
	 * Produces the list in reverse directory order. A directory without setting.xml is skipped,
	 * and a directory whose metadata fails to load is logged and dropped while the rest still
	 * load.
	 */
	private ArrayList<SkinSDInfo> loadLocalSkins() {
		checkInvalidateSkinList();

		ArrayList<SkinSDInfo> manifestInfos = new ArrayList<SkinSDInfo>();
		for (int i = m_skinDirectoryList.size() - 1; i >= 0; i--) {
			try {
				String skinDir = m_skinDirectoryList.get(i);
				SkinSDInfo sdInfo = new SkinSDInfo();
				SkinSDInfo settingInfo = new SkinSDInfo();
				SkinSDInfo skinInfo = new SkinSDInfo();
				// The last index is the "ORG" entry that checkInvalidateSkinList appends, so it
				// gets fixed default metadata instead of reading files.
				if (i == m_skinDirectoryList.size() - 1) {
					sdInfo.setName(ResUtil.getString(R.string.skin_default));
					sdInfo.setAuthor(ResUtil.getString(R.string.app_name));
					sdInfo.setSkinDetailInfo(ResUtil
							.getString(R.string.skin_default));
					sdInfo.setSkinEnginVersion(3.0F);
					sdInfo.setDirPathName("ORG");
					sdInfo.setShowType("4X1,4X2,5X1,5X2");
					sdInfo.setSkinIconWidth(140 + "");
					sdInfo.setSkinIconHeight(140 + "");
				} else {
					String setting = m_strMojiDir + skinDir + "/setting.xml";
					if (!new File(setting).exists()) {
						continue;
					}
					String logo = m_strMojiDir + skinDir + "/logo.jpg";
					// Falls back to preview.jpg when logo.jpg is absent; that file may be missing
					// as well, which the size check below handles.
					if (!new File(logo).exists()) {
						logo = m_strMojiDir + skinDir + "/preview.jpg";
					}
					sdInfo.setImageUrl(logo);
					sdInfo.setDirPathName(skinDir);
					settingInfo = readSkinInfo(skinDir);
					File file = null;
					// ORGF开头的皮肤，解析内部目录中的skininfo
					if (skinDir.startsWith("ORGF")) {
						file = new File(SkinUtil.getInternalSkinDir(getActivity()) + "/"
								+ skinDir);
					} else {
						file = new File(m_strMojiDir + skinDir);
					}
					SkinPullParser.getInstance().parseSkinInfo(skinInfo,
							file.toString(), "skininfo.txt");
					sdInfo.setSkinEnginVersion(settingInfo
							.getSkinEnginVersion());
					if (new File(logo).exists()) {
						BitmapFactory.Options options = new BitmapFactory.Options();
						// Decoding bounds only reads the image size without building a bitmap; if
						// no image exists, a 140×140 size is assumed.
						options.inJustDecodeBounds = true;
						BitmapFactory.decodeFile(logo, options);
						sdInfo.setSkinIconWidth(options.outWidth + "");
						sdInfo.setSkinIconHeight(options.outHeight + "");
					} else {
						sdInfo.setSkinIconWidth(140 + "");
						sdInfo.setSkinIconHeight(140 + "");
					}
					sdInfo.setName(settingInfo.getName());
					sdInfo.setAuthor(settingInfo.getAuthor());
					sdInfo.setSkinDetailInfo(settingInfo.getDescription());
					sdInfo.setShowType(skinInfo.getShowType());
					sdInfo.setSkinSize(skinInfo.getSkinSize());
					sdInfo.setPublishTime(skinInfo.getPublishTime());

					// Prefers the ID from the setting/verify XML; when that is empty, the ID from
					// skininfo.txt is used.
					if (settingInfo != null
							&& Util.isNotEmpty(settingInfo.getId())) {
						sdInfo.setId(settingInfo.getId());
					} else {
						sdInfo.setId(skinInfo.getId());
					}
				}
				manifestInfos.add(sdInfo);
			} catch (Exception e) {
				MojiLog.error(TAG, "LoadSkinListThread Exception ", e);
			}
		}
		return manifestInfos;
	}

	/**
	 * Reads the attributes of the SkinInformation element. Outside the ORGF case it prefers
	 * verify.xml over setting.xml. A missing file or a non-numeric version throws to the caller.
	 * If several such elements occur, the last one wins.
	 */
	public SkinSDInfo readSkinInfo(String skinDir) throws Exception {
		SkinSDInfo skinInfo = new SkinSDInfo();
		File f = null;
		if (skinDir.startsWith("ORGF")) {
			f = new File(SkinUtil.getInternalSkinDir(getActivity()) + skinDir + "/" + "setting.xml");
		} else {
			f = new File(SkinUtil.getMojiDir() + skinDir + "/verify.xml");
			if (!f.exists()) {
				f = new File(SkinUtil.getMojiDir() + skinDir + "/setting.xml");
			}
		}
		FileInputStream inputStream = new FileInputStream(f);
		XmlPullParser parser = Xml.newPullParser();
		parser.setInput(inputStream, "utf-8");
		int eventType = parser.getEventType();
		while (eventType != XmlPullParser.END_DOCUMENT) {
			switch (eventType) {
			case XmlPullParser.START_DOCUMENT:
				break;
			case XmlPullParser.START_TAG:
				if ("SkinInformation".equals(parser.getName())) {
					String dirPath = parser.getAttributeValue(null,
							"Name");
					String author = parser.getAttributeValue(null,
							"Author");
					String desc = parser.getAttributeValue(null,
							"Description");
					String dirHome = parser.getAttributeValue(null,
							"DirectoryName");
					String uSkinId = parser.getAttributeValue(null,
							"SkinId");
					String Skinulversion = parser.getAttributeValue(null,
							"SkinVersion");
					String SkinEnginVersion = parser.getAttributeValue(null,
							"SkinEngineVersion");
					String showType = parser.getAttributeValue(null,
							"SkinShowType");
					// Defaults used when the element lacks SkinVersion (2) or SkinEngineVersion
					// (5).
					float f_skinver = 2;
					float f_SkinEnginVersion = 5;
					if (Skinulversion != null) {
						f_skinver = Float.parseFloat(Skinulversion);
					}
					if (SkinEnginVersion != null) {
						f_SkinEnginVersion = Float
								.parseFloat(SkinEnginVersion);
					}
					skinInfo.setName(dirPath);
					skinInfo.setId(uSkinId);
					skinInfo.setAuthor(author);
					skinInfo.setDescription(desc);
					skinInfo.setDirectory(dirHome);
					skinInfo.setSkinVerson(f_skinver);
					skinInfo.setSkinEnginVersion(f_SkinEnginVersion);
					if (showType != null) {
						skinInfo.setShowType(showType);
					}
				}
				break;
			case XmlPullParser.END_TAG:
				if ("SkinInformation".equals(parser.getName())) {
				}
				break;
			}
			eventType = parser.next();
		}
		if (inputStream != null) {
			inputStream.close();
		}
		return skinInfo;
	}

	/**
	 * Runs checkInstall first so that directories it creates or deletes are reflected in the fresh
	 * directory list.
	 */
	private void checkInvalidateSkinList() {
		MojiLog.verbose(TAG, "checkInvalidateSkinList");
		checkInstall();

		m_skinDirectoryList = SkinUtil.getSkinDirList();
		// Removing and re-adding moves "ORG" to the end, where loadLocalSkins expects the default
		// skin.
		m_skinDirectoryList.remove("ORG");
		m_skinDirectoryList.add("ORG"); // 把默认皮肤放到列表尾
		MojiLog.debug(TAG, "m_skinDirectoryList: "
				+ m_skinDirectoryList.size());
		Gl.setSkinListChanged(false); // 重置标志
	}

	/**
	 * Sends one request to the given path on its own thread; any failure is silently ignored.
	 */
	private class DownloadCountThread extends Thread {

		private String path;

		public DownloadCountThread(String updatecountPath) {
			path = updatecountPath;
		}

		@Override
		public void run() {
			super.run();
			try {
				MjServerApiImpl.getInstance().sendRequest(path);
			} catch (Exception e) {
			}
		}
	}

	/**
	 * Finds installed packages whose name contains the skin prefix and handles each one not yet in
	 * the applied list. It starts a download-count request, copies the skin's resources if its
	 * directory is absent, then, on success, records the package and asks the media scanner to
	 * scan the skin directory. Any exception aborts the remaining packages and the cleanup.
	 */
	private void checkInstall() {
		MojiLog.verbose(TAG, "checkInstall");
		try {
			List<String> lstApplied = splitSkinList(Gl.getAppliedSkinPackages());
			List<String> skinPackageNames = new ArrayList<String>();// 根据包名判断
			List<String> skinNames = SkinUtil.getSkinDirList(); // 根据目录判断
			if (pm == null) {
				pm = getActivity().getPackageManager();
			}
			List<PackageInfo> list = pm.getInstalledPackages(0);

			for (int i = 0; i < list.size(); i++) {
				PackageInfo packageinfo = list.get(i);
				if (packageinfo.packageName
						.contains("com.mojichina.weather.skin")) {
					skinPackageNames.add(packageinfo.packageName);
					if (!lstApplied.contains(packageinfo.packageName)) {
						// The directory name is what follows the prefix's length in characters;
						// the files go under m_strMojiDir + "skin" + that name.
						String skinDirName = packageinfo.packageName
								.substring("com.mojichina.weather.skin"
										.length());

						// 更新皮肤包下载次数
						String updatecountPath = "/skin/UpdateAPKDownloadCount?SkinID="
								+ skinDirName;
						new DownloadCountThread(updatecountPath).start();

						boolean success = true;
						// When a directory for the skin already exists, nothing is copied and
						// success stays true, so the package is still recorded as applied.
						if (!SkinUtil.existsSkin(skinDirName, skinNames)) {
							try {
								Context context = getActivity()
										.createPackageContext(
												packageinfo.packageName,
												Context.CONTEXT_IGNORE_SECURITY);
								ContentResolver resolver = context
										.getContentResolver();
								// Stops at the first failed copy; copyResource has then already
								// deleted the partly filled directory.
								for (int j = 0; j < resourceNames.length
										&& success; j++) {
									String resourceName = resourceNames[j];
									Uri path = Uri
											.parse("android.resource://"
													+ packageinfo.packageName
													+ "/raw/"
													+ resourceName);
									String suffix = "";
									// Picks the file extension: setting → .xml; preview, skin4x2,
									// skin4x1 and logo → .jpg; skininfo → .txt; anything else →
									// .png. For example, "logo" becomes "logo.jpg".
									if (resourceName.equals("setting")) {
										suffix = ".xml";
									} else if (resourceName.equals("preview")
											|| resourceName.equals("skin4x2")
											|| resourceName.equals("skin4x1")
											|| resourceName.equals("logo")) {
										suffix = ".jpg";
									} else if (resourceName
											.equals("skininfo")) {
										suffix = ".txt";
									} else {
										suffix = ".png";
									}
									resourceName += suffix;
									success = copyResource(resolver,
											resourceName, skinDirName, path);
								}
							} catch (Exception e) {
								success = false;
								MojiLog.error(TAG, "copy skin package failed", e);
							}
							// Re-reads the directory list so later packages in this loop see the
							// directory just created.
							skinNames.clear();
							skinNames = SkinUtil.getSkinDirList();
						}

						// The applied list is saved after each success, so a failure later in the
						// loop does not lose earlier entries.
						if (success) {
							lstApplied.add(packageinfo.packageName);

							Gl.setAppliedSkinPackages(
									joinSkinList(lstApplied));

							Intent intent = new Intent(
									Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
							intent.setData(Uri.fromFile(new File(m_strMojiDir
									+ "skin" + skinDirName + "/")));
							getActivity().sendBroadcast(intent);
							Gl.setSkinListChanged(true);
						}
					}
				}
			}

			// Receives every installed package matching the prefix, not only the ones handled
			// above.
			cleanupRemovedSkins(skinPackageNames);

		} catch (Exception e) {
			MojiLog.error(TAG, "", e);
		}
	}

	/**
	 * 清理在指定目录下,但不在指定包名中的皮肤
	 * 
	 * @param installedSkins
	 *            当前已安装的皮肤包
	 */
	private void cleanupRemovedSkins(List<String> installedSkins) {
		List<String> lstApplied = splitSkinList(Gl.getAppliedSkinPackages());

		if (null == installedSkins) {
			installedSkins = new ArrayList<String>();
		}
		// Cleanup runs only when fewer skin packages are installed than are recorded as applied.
		if (installedSkins.size() >= lstApplied.size()) {
			return;
		}

		boolean hasRemoved = true;
		boolean needReset = false;
		// After each removal the scan restarts, because removing shifts the indices. For example,
		// applied [A,B,C] with installed [A,C] removes B in the first pass, finds nothing in the
		// second, and stores "A,C".
		while (hasRemoved) {
			hasRemoved = false;
			int length = lstApplied.size();
			for (int i = 0; i < length; i++) {
				String appledPackage = lstApplied.get(i);
				if (installedSkins.contains(appledPackage)) {
					continue;
				}
				String skinDirName = appledPackage
						.substring("com.mojichina.weather.skin"
								.length());
				// Deletes both the external skin directory and the copy under the app's files
				// directory.
				FileUtil.deleteDir(m_strMojiDir + "skin" + skinDirName + "/");
				FileUtil.deleteDir(getActivity().getFilesDir().toString()
						+ "/skin" + skinDirName);
				Gl.setSkinListChanged(true);

				lstApplied.remove(i);
				hasRemoved = true;
				needReset = true;
				break;
			}
		}

		if (needReset) {
			Gl.setAppliedSkinPackages(
					joinSkinList(lstApplied));
		}
	}

	/**
	 * An empty string gives an empty list; "a,b" gives [a, b]. String.split drops trailing empty
	 * pieces, so "a," gives [a].
	 */
	private List<String> splitSkinList(String slist) {
		List<String> list = new ArrayList<String>();
		if (!slist.equals("")) {
			String[] str = slist.split(",");
			for (int i = 0; i < str.length; i++) {
				list.add(str[i]);
			}
		}
		return list;
	}

	/**
	 * The inverse of splitSkinList: [a, b] gives "a,b", and an empty list gives "".
	 */
	private String joinSkinList(List<String> lstApplied) {
		String joinList = "";
		for (int i = 0; i < lstApplied.size(); i++) {
			joinList += lstApplied.get(i);
			if (i != lstApplied.size() - 1)
				joinList += ",";
		}
		return joinList;
	}

	/**
	 * Copies one raw resource of a skin package into the skin directory, creating the directory
	 * first. On any failure it deletes the whole directory, including files copied earlier for the
	 * same skin, and returns false.
	 */
	private boolean copyResource(ContentResolver resolver, String resourceName,
			String skinDirName, Uri path) {
		boolean success = true;
		InputStream is = null;
		FileOutputStream fos = null;
		File dir = new File(m_strMojiDir + "skin" + skinDirName + "/");
		try {

			is = resolver.openInputStream(path);
			if (!dir.exists()) {
				dir.mkdirs();
			}
			fos = new FileOutputStream(m_strMojiDir + "skin" + skinDirName
					+ "/" + resourceName);

			byte[] buffer = new byte[8 * 1024];
			int count;
			// InputStream.read returns -1 at the end of the stream, which ends the loop.
			while ((count = is.read(buffer)) > 0) {
				fos.write(buffer, 0, count);
			}
		} catch (Exception e) {
			success = false;
			FileUtil.deleteDir(dir.toString());
		} finally {
			try {
				if (is != null) {
					is.close();
				}

				if (fos != null) {
					fos.close();
				}
			} catch (IOException e) {
			}
		}

		return success;
	}

	@Override
	public void onResume() {
		super.onResume();
		
		StatUtil.onEvent("skin_local");
		
		// Re-evaluated on every resume, since login and network state may have changed in the
		// meantime.
		refreshBannerVisibility();
	}

	@Override
	public void onEventMainThread(SkinshopEvent event) {
		SkinshopEvent.stateEnum state = event.getState();
		// DELETE and DOWNLOAD change which skins exist, so the list is rebuilt with the loading
		// view shown. APPLY only changes which skin is current, so only the button states are
		// refreshed.
		switch (state) {
		case DELETE:
		case DOWNLOAD:
			showLoadingAndReload();
			break;
		case APPLY:
			refreshSkinStates();
			break;
		default:
			break;
		}
	}
}
