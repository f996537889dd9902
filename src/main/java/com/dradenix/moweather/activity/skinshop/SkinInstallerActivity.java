/*
 * Lists the ".mja" skin archives in the "moji" folder on external storage and installs the one the
 * user picks. Each list row is checked by opening the archive's root "setting.xml" and testing its
 * engine version and MAC against the device, and the row name is colored by the result. Pressing
 * install shows the progress dialog and starts an InstallTask, which repeats the check and then
 * unzips every entry into a new time-stamped folder while posting each path to the shared handler.
 * The task's result code picks a toast; on success the screen closes and the local skin tab is
 * shown, otherwise the new folder is deleted.
 */
package com.dradenix.moweather.activity.skinshop;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.dradenix.moweather.Gl;
import com.dradenix.moweather.R;
import com.dradenix.moweather.activity.BaseFragmentActivity;
import com.dradenix.moweather.data.event.SkinshopEvent;
import com.dradenix.moweather.data.skin.SkinSettingInfo;
import com.dradenix.moweather.data.skin.SkinUtil;
import com.dradenix.moweather.util.FileUtil;
import com.dradenix.moweather.util.MojiAsyncTask;
import com.dradenix.moweather.util.ResUtil;
import com.dradenix.moweather.util.Util;
import com.dradenix.moweather.util.log.MojiLog;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Enumeration;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class SkinInstallerActivity extends BaseFragmentActivity {

	/**
	 * Ends with a slash so archive names and ".nomedia" can be appended directly; skinFolder is
	 * the same path without it.
	 */
	private String skinDir;
	private String skinFolder;

	private ListView skinListView;
	private LayoutInflater inflater;
	/**
	 * This handler is shared by this activity's InstallTasks for progress updates.
	 */
	private Handler handler = null;

	/**
	 * Stays null until showDialog(0) runs onCreateDialog, so the handler and
	 * InstallTask.onPostExecute depend on the install click showing the dialog first.
	 */
	private ProgressDialog progressDialog3;

	/**
	 * Bare file names relative to skinDir; adapter positions index into this list, and it is
	 * replaced after each delete.
	 */
	private List<String> skinFiles;
	private static DateFormat dateFormat = new SimpleDateFormat("MMddHHmmss");

	/**
	 * onPostExecute switches on these same values written as literals (1, 0, -1, -2, -3), so
	 * changing a value here means changing the matching case there.
	 */
	private static Integer resultFailed = 0;
	private static Integer resultOk = 1;
	private static Integer resultVersionTooLow = -1;
	private static Integer resultMacMismatch = -2;
	private static Integer resultMacMissing = -3;

	/**
	 * Only warns with a toast; setup continues whether or not the card is mounted.
	 */
	private void checkSdCard() {
		String status = Environment.getExternalStorageState();
		if (!status.equals(Environment.MEDIA_MOUNTED)) {
			Toast.makeText(this,getResources() .getString(R.string.dialog_failed_to_load_sdcard), Toast.LENGTH_LONG).show();
		}
	}

	@Override
	protected void initAttributes() {
		setContentView(R.layout.skin_from_local_layout);
		checkSdCard();
		initSkinDirs();
	}

	@Override
	protected void onPostInit() {
		initTitleBar();
		titleNameView.setText(R.string.Setting_desktop_InstallSkin_sdcard);
	}

	/**
	 * The list is built before the folder is created, so on a first run with no folder it comes
	 * back empty.
	 */
	private void initSkinDirs() {
		File dir = Environment.getExternalStorageDirectory();
		this.skinDir = dir + "/moji/";
		this.skinFolder = dir + "/moji";
		this.skinFiles = listSkinFiles(this.skinFolder);
		try {
			File pathDir = new File(this.skinFolder);
			if (!pathDir.exists())
				pathDir.mkdirs();
			File noMediaFile = new File(this.skinDir + ".nomedia");
			if (!noMediaFile.exists())
				noMediaFile.createNewFile();
		} catch (Exception e) {
			MojiLog.error("SkinInstallerActivity", "onCreate Exception ", e);
		}

	}
	
	/**
	 * Each instance of this activity creates its own handler, so progress goes to its own dialog.
	 */
	private void createHandler() {
		// Message what 0 carries the output path of the entry being unzipped, shown after the
		// "copying" text; other codes are ignored.
		if (handler == null)
			handler = new Handler() {
				public void handleMessage(Message msg) {
					if (msg != null) {
						switch (msg.what) {
						case 0:
							progressDialog3.setMessage(getResources()
									.getString(R.string.skin_copying)
									+ msg.obj);
							break;
						default:
							break;
						}
					}
				}
		};
	}

	@Override
	protected void initViews() {
		this.inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.skinListView = ((ListView) findViewById(R.id.skin_listview));
		View footer = this.inflater.inflate(
				R.layout.footer_list_skininstaller, null);
		// The footer is added before setAdapter, the order older ListView versions require.
		this.skinListView.addFooterView(footer);
		this.skinListView.setDividerHeight(0);
		this.skinListView.setBackgroundColor(-1249548);
		this.skinListView.setSelector(R.color.transparent);
		this.skinListView.setAdapter(new SkinListAdapter());
		createHandler();

	}

	@Override
	protected void initListeners() {
	}

	@Override
	protected void initData() {
	}

	/**
	 * Returns one of the result codes for the archive named by file under skinDir. Only the first
	 * entry named exactly "setting.xml" is used: it is copied to the "temp" folder under
	 * SkinUtil.getMojiDir(), parsed, deleted, and checked in turn for engine version, missing MAC
	 * and MAC mismatch.
	 */
	private int installFromArchive(String file) {
		ZipFile zipfile = null;
		try {
			File mFile = new File(this.skinDir + file);
			zipfile = new ZipFile(mFile);
			Enumeration<?> entries = zipfile.entries();
			while (entries.hasMoreElements()) {
				InputStream in = null;
				OutputStream out = null;
				try {

					ZipEntry entry = (ZipEntry) entries.nextElement();
					// A nested path such as "skin/setting.xml" does not match; only the root entry
					// counts.
					if (!"setting.xml".equals(entry.getName()))
						continue;
					in = zipfile.getInputStream(entry);
					String outPath = SkinUtil.getMojiDir() + "temp"
							+ File.separator + "setting.xml";
					// The path's characters are turned into ISO-8859-1 bytes and those bytes are
					// decoded again as GB2312 to form the file name.
					String skinName = new String(outPath.getBytes("8859_1"),
							"GB2312");
					File file2 = new File(skinName);

					if (!file2.exists()) {
						File parent = file2.getParentFile();
						if (!parent.exists()) {
							parent.mkdirs();
						}
						file2.createNewFile();
					}
					out = new FileOutputStream(file2);
					byte[] buffer = new byte[8 * 1024];
					int rsize = 0;
					while ((rsize = in.read(buffer)) > 0) {
						out.write(buffer, 0, rsize);
					}
					// readSettingInfo is given "temp", the same folder name the entry was written
					// under.
					SkinSettingInfo skinSettingInfo = SkinUtil.readSettingInfo("temp");
					file2.delete();
					// A setting file that cannot be parsed is reported as version too low, not as
					// a general failure.
					if (skinSettingInfo == null)
						return resultVersionTooLow;
					/**
					 * 版本异常
					 */
					if (skinSettingInfo.SkinEngineVersion < 6.2F) {
						return resultVersionTooLow;
					}

					/**
					 * MAC为空
					 */
					if (Util.isEmpty(skinSettingInfo.Mac))
						return resultMacMissing;
						/**
						 * MAC不一致
						 */
					if (Util.getMacAddress() != null
							&& skinSettingInfo.Mac != null
							&&!Util.getMacAddress().toUpperCase()
								.equals(skinSettingInfo.Mac.toUpperCase()))
						return resultMacMismatch;

					return resultOk;
				} catch (Exception e) {
					MojiLog.error("SkinInstallerActivity", "", e);
					return resultFailed;
				} finally {
					if (in != null) {
						try {
							in.close();
						} catch (IOException e) {
						}
					}

					if (out != null) {
						try {
							out.close();
						} catch (IOException e) {
						}
					}
				}
			}

		} catch (Exception e) {
			MojiLog.error("SkinInstallerActivity", "", e);
			return resultFailed;
		} finally {
			if (zipfile != null) {
				try {
					zipfile.close();
				} catch (IOException e) {
				}
			}
		}
		// Reached when the archive has no root "setting.xml".
		return resultFailed;
	}

	/**
	 * Compares canonical paths, so ".." and symbolic links are resolved first. Appending the
	 * separator makes "/moji/skin1/a" fail against dir "/moji/skin" and makes the dir itself not
	 * count as inside.
	 */
	private static boolean isInsideDir(File dir, File file) throws IOException {
		String dirPath = dir.getCanonicalPath();
		String filePath = file.getCanonicalPath();
		return filePath.startsWith(dirPath + File.separator);
	}

	/**
	 * When the folder is missing, file.list() gives null and the loop throws; the exception is
	 * logged and an empty list is returned.
	 */
	private List<String> listSkinFiles(String path) {
		List<String> names = new ArrayList<String>();
		int defaultTypeLength = "skin".length();
		try {
			File file = new File(path);
			String aktpath[] = file.list();
			for (String d : aktpath) {
				String childFilePath = path + "/" + d;
				File childfile = new File(childFilePath);
				// "a.mja" is accepted, while ".mja" alone (length 4, not more than 4) and any
				// directory are skipped.
				if (childfile.isFile() && d.length() > defaultTypeLength
						&& d.endsWith(".mja")) {
					names.add(d);
				}
			}
		} catch (Exception e) {
			MojiLog.error("SkinInstallerActivity", "getAllFiles Exception ", e);
		}

		return names;
	}

	/**
	 * Installs one archive from skinFiles on a background thread and reports the result code to
	 * the UI in onPostExecute.
	 */
	private class InstallTask extends MojiAsyncTask<Void, Void, Integer> {

		private String targetDir;
		private String sourcePath ="";
		private String targetDirPre ="";
		private String skinName;

		public InstallTask(int index) {
			String skinfile = skinFiles.get(index);
			this.sourcePath = skinDir + skinfile;
			this.skinName = skinfile;
			// The folder name is "skin" plus ten digits (month, day, hour, minute, second), so two
			// installs within the same second share one folder.
			String folderName = "skin" + dateFormat.format(new Date());
			this.targetDirPre = folderName ;
			this.targetDir = skinDir + folderName;
		}

		@Override
		protected Integer doInBackground(Void... params) {

			ZipFile zipfile = null;
			InputStream inputStream = null;
			OutputStream outputStream = null;
			try {
				File mFile = new File(sourcePath);
				zipfile = new ZipFile(mFile);
				int ret;
				// The folder is made before validation, so every non-success result has a folder
				// for onPostExecute to delete.
				File pathDir = new File(targetDir);
				if (!pathDir.exists()) {
					pathDir.mkdirs();
				}
				// Validation opens the archive a second time by name; this task only unzips when
				// it returns resultOk.
				ret = installFromArchive(skinName);
				if (ret == resultOk) {
					Enumeration<?> entries = zipfile.entries();
					while (entries.hasMoreElements()) {
						ZipEntry entry = (ZipEntry) entries.nextElement();
						inputStream = zipfile.getInputStream(entry);
						String outPath = targetDir + File.separator + entry.getName();
						// The progress message goes out before the path check, so a rejected
						// entry's path may still appear in the dialog.
						Message msg = handler.obtainMessage(0);
						msg.obj = outPath;
						handler.sendMessage(msg);
						String skinName = new String(outPath.getBytes("8859_1"),"GB2312");
						File file = new File(skinName);
						// An entry named "../x.png" resolves to skinDir itself, fails this check,
						// and the thrown IOException ends the install as resultFailed.
						if (!isInsideDir(pathDir, file)) {
							throw new IOException("Entry outside target dir: " + entry.getName());
						}

						// Directory entries only create folders; their stream is closed and
						// cleared so finally does not close it again.
						if (entry.isDirectory()) {
							file.mkdirs();
							inputStream.close();
							inputStream = null;
							continue;
						}

						if (!file.exists()) {
							File parent = file.getParentFile();
							if (!parent.exists()) {
								parent.mkdirs();
							}
							file.createNewFile();
						}
						outputStream = new FileOutputStream(file);
						byte[] buffer = new byte[8 * 1024];
						int rsize = 0;
						while ((rsize = inputStream.read(buffer)) > 0) {
							outputStream.write(buffer, 0, rsize);
						}

						inputStream.close();
						inputStream = null; // 表明读取成功

						outputStream.close();
						outputStream = null; // 表明写入成功
					}

				} else {
					return ret;
				}
				// Only reached with resultOk after every entry was written.
				return ret;
			} catch (Exception e) {
				MojiLog.error("SkinInstallerActivity", "CUnzipThread Exception ", e);
			} finally {
				if (inputStream != null) {
					try {
						inputStream.close();
					} catch (Exception e) {
					}
				}
				if (outputStream != null) {
					try {
						outputStream.close();
					} catch (Exception e) {
					}
				}
				if (zipfile != null) {
					try {
						zipfile.close();
					} catch (Exception e) {
					}
				}

			}
			// Reached after any exception in unzipping or checking, so the partial folder is
			// deleted by the default case.
			return resultFailed;
		}

		@Override
		protected void onPostExecute(Integer result) {
			super.onPostExecute(result);
			// Every branch dismisses the progress dialog; each failure branch also removes
			// targetDir.
			switch (result) {
			case -3:
				// 关闭提示框
				progressDialog3.dismiss();
				Toast.makeText(SkinInstallerActivity.this,
						R.string.skin_tool_validate_error_mac_null,
						Toast.LENGTH_LONG).show();
				// 删除解压得到的文件
				try {
					FileUtil.deleteFolder(targetDir);
				} catch (Exception e) {
					MojiLog.error("SkinInstallerActivity",
							"onCreate handlemessage Exception ", e);
				}
				break;
			case -2:
				// 关闭提示框
				progressDialog3.dismiss();
				Toast.makeText(SkinInstallerActivity.this,
						R.string.skin_tool_validate_error_mac,
						Toast.LENGTH_LONG).show();
				// 删除解压得到的文件
				try {
					FileUtil.deleteFolder(targetDir);
				} catch (Exception e) {
					MojiLog.error("SkinInstallerActivity",
							"onCreate handlemessage Exception ", e);
				}
				break;
			case -1:
				// 关闭提示框
				progressDialog3.dismiss();
				Toast.makeText(SkinInstallerActivity.this,
						R.string.skin_tool_62_up, Toast.LENGTH_LONG).show();
				// 删除解压得到的文件
				try {
					FileUtil.deleteFolder(targetDir);
				} catch (Exception e) {
					MojiLog.error("SkinInstallerActivity",
							"onCreate handlemessage Exception ", e);
				}
				break;
			case 1:
				progressDialog3.dismiss();
				Toast.makeText(SkinInstallerActivity.this,R.string.install_skin_package_ok, Toast.LENGTH_SHORT).show();
				Gl.setSkinInstalled(true);
				//安装皮肤成功后，关闭本activity和skinSettingActivity
				finish();
				if(SkinSettingActivity.instance != null){
					SkinSettingActivity.instance.finish();
				}
				
				// Posted after both screens are told to finish, so listeners learn of the new
				// local skin; then the selector is either opened fresh or switched to its local
				// tab.
				EventBus.getDefault().post(new SkinshopEvent(SkinshopEvent.stateEnum.DOWNLOAD));
				
				//跳转到本地皮肤页面
				if(SkinSelectorActivity.instance ==null){
					MojiLog.debug("SkinInstallerActivity", "SkinSelectorActivity.instance 为 null");
					Intent intent2 = new Intent(SkinInstallerActivity.this, SkinSelectorActivity.class);
					intent2.putExtra("isFromWeatherSettingDirect", true);
					startActivity(intent2);
				}else{
					MojiLog.debug("SkinInstallerActivity", "SkinSelectorActivity.instance != null");
					SkinSelectorActivity.instance.selectLocalTab();
				}
				
				
				break;
			// The default also covers any unexpected code, treating it as a failure.
			case 0:
			default:
				progressDialog3.dismiss();
				Toast.makeText(SkinInstallerActivity.this,R.string.install_skin_fail, Toast.LENGTH_SHORT).show();
				try {
					FileUtil.deleteFolder(targetDir);
				} catch (Exception e) {
					MojiLog.error("SkinInstallerActivity","onCreate handlemessage Exception ", e);
				}
				break;
			}

//			1:安装成功
//			0:安装失败
//			-1:版本过低
//			-2:MAC不一致
//			-3:MAC为空
			
		}

	}

	@Override
	protected Dialog onCreateDialog(int id) {
		// Called for showDialog(0); all install clicks share this single dialog. It can be
		// cancelled by the user, but that only hides it and the running task continues.
		this.progressDialog3 = new ProgressDialog(this,R.style.myDialogTheme);
		this.progressDialog3.setMessage(this.getResources().getString(R.string.skin_loading));
		this.progressDialog3.setTitle(this.getResources().getString(R.string.install_skin));
		this.progressDialog3.setIndeterminate(true);
		this.progressDialog3.setCancelable(true);
		return progressDialog3;
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}
	private static class ViewHolder {
		public TextView nameText;
		public Button installButton;
		public Button deleteButton;
	}
	private class SkinListAdapter extends BaseAdapter {
		public SkinListAdapter() {
		}

		/**
		 * Reads skinFiles each time, so replacing the list and calling notifyDataSetChanged
		 * refreshes the rows.
		 */
		public int getCount() {
			return skinFiles.size();
		}

		public Object getItem(int position) {
			return skinFiles.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		private class InstallClickListener implements View.OnClickListener {
			private int position;

			public InstallClickListener(int position) {
				this.position = position;
			}

			/**
			 * showDialog comes first so progressDialog3 exists before the task posts progress or
			 * its result.
			 */
			public void onClick(View arg0) { 
				showDialog(0);
				new InstallTask(position).execute();
				return;
			}
		}

		private class DeleteClickListener implements View.OnClickListener {
			private int position;
			private String filePath;

			public DeleteClickListener(int position) {
				this.position = position;
			}

			/**
			 * The path is read at click time from the current list, then the list is rebuilt from
			 * disk and the rows are refreshed.
			 */
			public void onClick(View arg0) {
				filePath = skinDir + skinFiles.get(position);

				MojiLog.debug("SkinInstallerActivity", "delete, m_skinFile = " + filePath);
				
				FileUtil.deleteFile(filePath);

				// 更新界面
				skinFiles = listSkinFiles(skinFolder);
				notifyDataSetChanged();
			}

		}

		/**
		 * Recycles rows through ViewHolder; text, color and listeners are set on every bind
		 * because a recycled row may have shown another file.
		 */
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder vh = null;
			if (convertView == null) {
				convertView = LayoutInflater.from(SkinInstallerActivity.this)
						.inflate(R.layout.skin_install_from_sd_item, null);
				vh = new ViewHolder();
				vh.nameText = (TextView) convertView
						.findViewById(R.id.skin_install_name);
				vh.deleteButton = (Button) convertView
						.findViewById(R.id.skin_btn_delete);
				vh.installButton = (Button) convertView
						.findViewById(R.id.skin_btn_install);

				convertView.setTag(vh);
			} else {
				vh = (ViewHolder) convertView.getTag();
			}
			String f = skinFiles.get(position);
			// Each bind runs the full archive check on this thread, so a skin with engine version
			// 6.0 shows in warning red while a valid one uses the normal title color.
			if (installFromArchive(f) == resultOk) {
				vh.nameText.setTextColor(ResUtil.getColorById(R.color.rc_detailtitle));
			} else {
				vh.nameText.setTextColor(ResUtil
						.getColorById(R.color.warning_red));
			}
			vh.nameText.setText(f);

			// New listeners are attached every time so a recycled row's buttons act on the current
			// position.
			InstallClickListener mInstallClickListener = new InstallClickListener(position);
			vh.installButton.setOnClickListener(mInstallClickListener);

			DeleteClickListener mDeleteClickListener = new DeleteClickListener(position);
			vh.deleteButton.setOnClickListener(mDeleteClickListener);
			return convertView;
		}
	}
}
