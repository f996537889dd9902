/*
 * Shows the detail page for a skin already stored on the device and lets the user apply it, delete
 * its files or uninstall its package, or share a preview. onPreInit reads the directory name and
 * skin record from the launching intent and resolves the skin folder. onCreate then reads the
 * local skin info and rating file, builds three screenshot views, trims the header for skins
 * without an id, and sets the apply button state. For skins with an id, a background task fetches
 * and parses a server XML record that sizes the screenshots and starts comment loading. Applying
 * and deleting run in async tasks whose integer result codes are turned into toasts, dialogs, a
 * bus event or a refreshed button state.
 */
package com.dradenix.moweather.activity.skinshop;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Xml;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.dradenix.moweather.Gl;
import com.dradenix.moweather.R;
import com.dradenix.moweather.data.enumdata.STAT_TAG;
import com.dradenix.moweather.data.event.SkinshopEvent;
import com.dradenix.moweather.data.skin.SkinPullParser;
import com.dradenix.moweather.data.skin.SkinSDInfo;
import com.dradenix.moweather.data.skin.SkinSettingInfo;
import com.dradenix.moweather.data.skin.SkinUtil;
import com.dradenix.moweather.network.MjServerApiImpl;
import com.dradenix.moweather.util.CDialogManager;
import com.dradenix.moweather.util.FileUtil;
import com.dradenix.moweather.util.MojiAsyncTask;
import com.dradenix.moweather.util.ResUtil;
import com.dradenix.moweather.util.StatUtil;
import com.dradenix.moweather.util.UiUtil;
import com.dradenix.moweather.util.Util;
import com.dradenix.moweather.util.log.MojiLog;
import com.dradenix.moweather.view.CustomDialog;
import com.dradenix.moweather.view.liveview.RemoteImageView;
import com.dradenix.moweather.widget.WidgetManager;

import de.greenrobot.event.EventBus;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;

/**
 * CLASSNAME: SkinDownloadDetailActivity 
 * FUNCTION: 皮肤商店皮肤下载详情页
 */
public class SkinDownloadDetailActivity extends SkinDetailBaseActivity implements View.OnClickListener {

	/**
	 * 皮肤目录名称，bundle中获取
	 */
	private String dirPathName;
	/**
	 * 皮肤文件目录
	 */
	private File skinFile;
	/**
	 * 分享菜单项 点击进行分享      
	 */
	private ImageButton shareButton;
	/**
	 * 当前使用的皮肤ID     
	 */
	private String currentSkinId;
	/**
	 * 删除皮肤线程   
	 */
	private SkinDeleteTask deleteTask;
	/**
	 * 删除皮肤时的加载对话框     
	 */
	private Dialog loadingDialog2;
	/**
	 * SD卡皮肤根目录
	 */
	private String skinDir = SkinUtil.getMojiDir();

	/**
	 * 星级       
	 */
	private RatingBar ratingBar2;
	/**
	 * 评论内容      
	 */
	private String commentsText;
	/**  
	 * 皮肤评分文本
	 */
	private String ratingText;
	/**
	 * 缓存的皮肤图片          
	 */
	private Bitmap previewBitmap;
	
	/**
	 * 删除皮肤菜单的外层layout   
	 */
	private FrameLayout deleteLayout;
	/**
	 * 是否成功解析本地皮肤信息      
	 */
	private boolean hasSkinInfo;
	/**
	 * 皮肤大小      
	 */
	private TextView skinSizeView;
	/**
	 * 发布时间            
	 */
	private String dateLabel = Gl.getAppContext().getResources().getString(R.string.org3_widget_date);
	/**
	 * Clickable delete area inside the title-bar menu; its click id is handled by the delete
	 * branch of onClick.
	 */
	private FrameLayout deleteButtonLayout;
	/**
	 * 下载按钮，显示为应用或使用中      
	 */
	private Button downloadButton;
	/**
	 * Horizontal strip holding the three screenshot views built in setupImageViews.
	 */
	private HorizontalScrollView imageScrollView;
	/**
	 * Always holds exactly three views; SkinInfoLoadTask and the default-skin branch index them 0
	 * to 2 directly.
	 */
	private ArrayList<RemoteImageView> imageViews;
	/**
	 * Comment list; captureLayout gives it commentsAdapter and SkinInfoLoadTask adds footer views
	 * to it.
	 */
	private ListView skinListView;
	/**
	 * Loading footer inflated in initViews and handed to captureLayout.
	 */
	private LinearLayout loadingView2;

	boolean downloadStarted=false;

	/**
	 * 标题栏菜单视图
	 */
	private View menuView;


	/**
	 * The calls below read fields set earlier: loadLocalSkinInfo needs skinFile from onPreInit and
	 * ratingBar2 from bindSkinDetails, and initListView needs skinSizeView, so the base setup must
	 * have run onPreInit and initViews before them.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MojiLog.verbose("SkinDownloadDetailActivity", "onCreate ");
		loadLocalSkinInfo();
		setupImageViews();
		initListView();
		// Sets the initial apply/in-use button state and delete menu visibility.
		onDataReady();
	}

	/**
	 * Back navigation from the title bar goes through confirmExit, the same path an unhandled back
	 * key takes in onKeyDown.
	 */
	@Override
    protected void goBack(){
    	confirmExit();
    }

	/**
	 * 1、获取组件
	 * 2、实例化菜单，初始化菜单 
	 * 3、菜单添加到标题栏中
	 */
	@Override
	protected void onPostInit() {
		// The menu is inflated without a parent and attached later by addToTitleBar.
		menuView = LayoutInflater.from(this).inflate(R.layout.skin_detail_menu, null);
		shareButton = (ImageButton) menuView.findViewById(R.id.btn_share);
		// 设置点击事件
		shareButton.setOnClickListener(this);
		deleteButtonLayout = (FrameLayout) menuView.findViewById(R.id.skin_detail_delete);
		deleteLayout = (FrameLayout) menuView.findViewById(R.id.ll_skin_detail_delete);
		// The delete menu starts visible; onDataReady hides it again when this skin is the one in
		// use.
		deleteLayout.setVisibility(View.VISIBLE);

		initTitleBar();
		addToTitleBar(menuView);
		titleNameView.setText(R.string.download_skin_detail);
	}



	/**
	 * downloadButton and deleteButtonLayout must already be assigned by initViews and onPostInit,
	 * or these calls throw.
	 */
	@Override
	protected void initListeners() {
		super.initListeners();
		downloadButton.setOnClickListener(this);
		deleteButtonLayout.setOnClickListener(this);
	}
	/**
	 * Runs only for skins with no server id: names starting with "ORG" get a fixed "1M" size and
	 * the date label, while any other id-less skin hides the second info row and its divider.
	 */
	private void initListView(){
		if (skinInfo.getId()==null) {
			if(dirPathName!=null){
				if(dirPathName.startsWith("ORG")){
					skinSizeView.setText("1M");
					publishTimeView.setText(dateLabel);
				}else{	
					LinearLayout skinBaseInfoPart2Parent = (LinearLayout) headerView.findViewById(R.id.skinBaseInfoPart2Parent);		
					ImageView skinDetailDivider2 = (ImageView) headerView.findViewById(R.id.skinDetailDivider2);
					skinBaseInfoPart2Parent.setVisibility(View.GONE);
					skinDetailDivider2.setVisibility(View.GONE);
				}
			}
		}
	}


	/**
	 * Binds the comment list to the adapter kept by the base class.
	 */
	private void captureLayout(LinearLayout loadingView2) {
		skinListView.setAdapter(commentsAdapter);
	}

	/**
	 * Names starting with "ORGF" live under the internal skin directory and are joined with a
	 * slash; every other name is appended straight to skinDir with no separator, so skinDir has to
	 * end with one.
	 */
	private void resolveSkinFile() {
		if (dirPathName.startsWith("ORGF")) {
			skinFile = new File(SkinUtil.getInternalSkinDir(this) + "/" + dirPathName);
		} else {
			skinFile = new File(skinDir + dirPathName);
		}
	}


	@Override
	protected void onPreInit() {
		// Marks this page as the local-detail variant for the shared base class.
		detailMode = "localDetail";
		dirPathName = getIntent().getStringExtra("dirPathName");
		skinInfo = (SkinSDInfo) getIntent().getParcelableExtra("skinInfo");
		if (dirPathName == null || skinInfo == null) {
			// A missing directory name or skin record shows an error toast and closes the page.
			Toast.makeText(this, "皮肤数据错误,请您尝试重新安装~ ", Toast.LENGTH_LONG).show();
			finish();
		}
		resolveSkinFile();
		MojiLog.verbose("SkinDownloadDetailActivity", "mDirPathName :             " + dirPathName);
	}


	/**
	 * Fills skinInfo from skininfo.txt inside the skin folder, then reads the rating line from a
	 * file named after the directory, e.g. "skin12.txt" for dirPathName "skin12".
	 */
	private void loadLocalSkinInfo() {
		hasSkinInfo = SkinPullParser.getInstance().parseSkinInfo(skinInfo, skinFile.toString(), "skininfo.txt");
		parseRatingFile(skinFile.toString(), dirPathName + ".txt");
		if (!Util.isEmpty(ratingText)) {
			try {
				// A ratingText of "4.5" sets the bar to 4.5 stars; text that isn't a number is
				// logged and the bar keeps its current value.
				ratingBar2.setRating((Float.valueOf(ratingText)));
			} catch (NumberFormatException e) {
				MojiLog.error("SkinDownloadDetailActivity", "", e);
			}
		}
		
	}

	/**
	 * 显示皮肤名称、大小及支持的小部件类型
	 */
	private void bindSkinDetails() {
		// Binds the header views and stores skinSizeView and ratingBar2 for later use by
		// initListView and loadLocalSkinInfo.
		TextView name = (TextView) headerView.findViewById(R.id.skinName);
		skinSizeView = (TextView) headerView.findViewById(R.id.skinSize);
		ratingBar2 = (RatingBar) headerView.findViewById(R.id.skinRating);
		commentsNumView.setVisibility(View.GONE);
		LinearLayout typeLayout = (LinearLayout) headerView.findViewById(R.id.widget_type_layout);
		ImageView type1 = (ImageView) headerView.findViewById(R.id.widget_type1);
		ImageView type2 = (ImageView) headerView.findViewById(R.id.widget_type2);
		ImageView type3 = (ImageView) headerView.findViewById(R.id.widget_type3);
		ImageView type4 = (ImageView) headerView.findViewById(R.id.widget_type4);
		if (!skinInfo.getName().equals("")) {
			// The title appends the engine version in brackets, e.g. name "Snow" and version 2.0
			// give "Snow(" + the old-skin label + "2.0)".
			name.setText(skinInfo.getName()+"(" + getString(R.string.skin_old) + skinInfo.getSkinEnginVersion() + ")");
		}
		if (!skinInfo.getSkinSize().equals("") ) {
			skinSizeView.setText(SkinUtil.kToM(skinInfo.getSkinSize()));
		}
		String widgetType = skinInfo.getShowType();
		if (widgetType != null && !widgetType.equals("")) {
			// The show type is a comma list matched exactly against four sizes; "4X1,5X2" sets the
			// first and fourth icons, while an entry with extra spaces such as " 4X2" matches
			// none.
			String[] types = widgetType.split(",");
			List<String> mType = Arrays.asList(types);
			if (mType.contains("4X1")) {
				type1.setImageResource(R.drawable.type_4x1);
			}
			if (mType.contains("4X2")) {
				type2.setImageResource(R.drawable.type_4x2);
			}
			if (mType.contains("5X1")) {
				type3.setImageResource(R.drawable.type_5x1);
			}
			if (mType.contains("5X2")) {
				type4.setImageResource(R.drawable.type_5x2);
			}
		} else {
			// A null or empty show type hides the whole widget-type row.
			typeLayout.setVisibility(View.GONE);
		}
		showSkinInfo(skinInfo);
	}


	/**
	 * Builds three screenshot views 221dp wide and 331dp tall with a 10dp left margin each, inside
	 * a row with 10dp of right padding.
	 */
	private void setupImageViews() {
		imageScrollView = (HorizontalScrollView) headerView.findViewById(R.id.image_hsv);
		imageViews = new ArrayList<RemoteImageView>();
		imageViews.add(new RemoteImageView(this));
		imageViews.add(new RemoteImageView(this));
		imageViews.add(new RemoteImageView(this));
		float density = ResUtil.getDensity();
		LinearLayout ll = new LinearLayout(this);
		ll.setPadding(0, 0, (int) (10 * density), 0);
		int height = (int) (331 * ResUtil.getDensity());
		for (int i = 0; i < imageViews.size(); i++) {
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams((int) (221 * density), height);
			lp.setMargins((int) (10 * density), 0, 0, 0);
			imageViews.get(i).setLayoutParams(lp);
			imageViews.get(i).setBackgroundResource(R.drawable.moji_cloud_edging);
			imageViews.get(i).setFadeIn(true);
			ll.addView(imageViews.get(i));
		}
		imageScrollView.addView(ll);
		if(skinInfo!=null){
			String skinId = skinInfo.getId();
			// The built-in "ORG" skin loads three fixed screenshot addresses and needs no server
			// lookup.
			if("ORG".equals(skinInfo.getDirPathName())){
				MojiLog.debug("SkinDownloadDetailActivity", "准备加载默认皮肤截图..");
				imageViews.get(0).setUrl("http://download.skin-images.example/skin/images/dt201501281.jpg");
				imageViews.get(1).setUrl("http://download.skin-images.example/skin/images/dt201501282.jpg");
				imageViews.get(2).setUrl("http://download.skin-images.example/skin/images/dt201501283.jpg");
				// Width keeps a 480:821 ratio against the 331dp height, with the cast applied
				// first; at density 2 this gives 662 * 480 / 821 = 387 pixels.
				int defaultSkinImageW = (int) (331 * ResUtil.getDensity())*480/(821);
				for (int i = 0; i < imageViews.size(); i++) {
					LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(defaultSkinImageW, height);
					lp.setMargins((int) (10 * density), 0, 0, 0);
					imageViews.get(i).setLayoutParams(lp);
					imageViews.get(i).loadImage();
				}
			}else{
				if (!Util.isEmpty(skinId)) {
					// Any skin with a non-empty id counts as owned, which allows the rating bar in
					// updateCommentsVisibility, and its server record is fetched for screenshots.
					localSkinOwned = true;
					new SkinInfoLoadTask().execute(new String[] { skinId });
				}
			}
		}
	}

	/**
	 * Parses the server skin XML; each Skin start tag creates a fresh record, so tags before the
	 * first Skin are ignored and a later Skin element replaces earlier data. Empty input or XML
	 * without a Skin tag returns null.
	 */
	public SkinSDInfo parseSkinInfoXml(String xmlStr) throws Exception {
		SkinSDInfo skinInfo = null;
		if (!TextUtils.isEmpty(xmlStr)) {
			XmlPullParser parser = Xml.newPullParser();
			parser.setInput(new StringReader(xmlStr));
			int eventType = parser.getEventType();
			while (eventType != XmlPullParser.END_DOCUMENT) {
				switch (eventType) {
				case XmlPullParser.START_TAG:
					if ("Skin".equals(parser.getName())) {
						skinInfo = new SkinSDInfo();
					}
					if (skinInfo != null) {
						if ("SkinId".equals(parser.getName())) {
							skinInfo.setId(parser.nextText());
						} else if ("Name".equals(parser.getName())) {
							skinInfo.setName(parser.nextText());
						} else if ("Author".equals(parser.getName())) {
							skinInfo.setAuthor(parser.nextText());
						} else if ("DownNumber".equals(parser.getName())) {
							skinInfo.setDownNumber(parser.nextText());
						} else if ("Rating".equals(parser.getName())) {
							skinInfo.setRating(parser.nextText());
						} else if ("PublishTime".equals(parser.getName())) {
							skinInfo.setPublishTime(parser.nextText());
						} else if ("SkinSize".equals(parser.getName())) {
							skinInfo.setSkinSize(parser.nextText());
						} else if ("SkinIconAddress".equals(parser.getName())) {
							// Icon and screenshot elements carry their data in url, width and
							// height attributes rather than in element text.
							skinInfo.setSkinIconAddress(parser.getAttributeValue("", "url"));
							skinInfo.setSkinIconWidth(parser.getAttributeValue("", "width"));
							skinInfo.setSkinIconHeight(parser.getAttributeValue("", "height"));
						} else if ("SkinZipAddress".equals(parser.getName())) {
							skinInfo.setSkinZipAddress(parser.nextText());
						} else if ("SkinImage1".equals(parser.getName())) {
							skinInfo.setSkinImage1(parser.getAttributeValue("", "url"));
							skinInfo.setSkinImage1_Width(parser.getAttributeValue("", "width"));
							skinInfo.setSkinImage1_Height(parser.getAttributeValue("", "height"));
						} else if ("SkinImage2".equals(parser.getName())) {
							skinInfo.setSkinImage2(parser.getAttributeValue("", "url"));
							skinInfo.setSkinImage2_Width(parser.getAttributeValue("", "width"));
							skinInfo.setSkinImage2_Height(parser.getAttributeValue("", "height"));
						} else if ("SkinImage3".equals(parser.getName())) {
							skinInfo.setSkinImage3(parser.getAttributeValue("", "url"));
							skinInfo.setSkinImage3_Width(parser.getAttributeValue("", "width"));
							skinInfo.setSkinImage3_Height(parser.getAttributeValue("", "height"));
						} else if ("SkinDetailInfo".equals(parser.getName())) {
							skinInfo.setSkinDetailInfo(parser.nextText());
						} else if ("PayType".equals(parser.getName())) {
							skinInfo.setPayType(parser.nextText());
						} else if ("Price".equals(parser.getName())) {
							// The price arrives in hundredths and is cut down by integer division,
							// so "1999" becomes 19 and "50" becomes 0; text that isn't a number
							// throws to the caller.
							skinInfo.setPrice(Integer.parseInt(parser.nextText()) / 100);
						} else if ("SkinEnginVersion".equals(parser.getName())) {
							String version = parser.nextText();
							// An empty version string makes parseFloat throw, which ends the parse
							// and reaches the caller.
							if(version!=null)skinInfo.setSkinEnginVersion(Float.parseFloat(version));
						} else if ("DownloadURL".equals(parser.getName())) {
							skinInfo.setSkinApkAddress(parser.nextText());
						}  else if ("SkinShowType".equals(parser.getName())) {
							String skinType = parser.nextText();
							if(skinType!=null)skinInfo.setShowType(skinType);
						} else if ("SkinResolution".equals(parser.getName())) {
							String res = parser.nextText();
							if(res!=null) skinInfo.setSkinResolution(res);
						}

					}
				}
				eventType = parser.next();
			}
		}
		return skinInfo;
	}

	/**
	 * Fetches the header views the other setup methods rely on; bindSkinDetails is called last
	 * because it reads skinInfo and assigns skinSizeView and ratingBar2.
	 */
	@Override
	protected void initViews() {
		super.initViews();
		skinListView = (ListView) findViewById(R.id.skin_listview);
		loadingView2 = (LinearLayout) layoutInflater.inflate(R.layout.loading_view, null);
		publishTimeView.setVisibility(View.VISIBLE);
		// Snapshot of the skin in use; onClick and the delete dialog read it again before acting.
		currentSkinId = Gl.getCurrentSkinId();
		downloadButton = (Button) headerView.findViewById(R.id.skin_detail_download);
		LinearLayout item_introduction = (LinearLayout) headerView.findViewById(R.id.skin_detail_item_introduction);
		TextView introductionTextView = (TextView) item_introduction.findViewById(R.id.tv_describe);
		String skinDetailInfo = skinInfo.getSkinDetailInfo();
		// The description is only shown when it is non-empty, otherwise the layout's default text
		// stays.
		if(!TextUtils.isEmpty(skinDetailInfo)){
			introductionTextView.setText(skinDetailInfo);
		}
		captureLayout(loadingView2);
		bindSkinDetails();
	}


	/**
	 * The installed-skin setting is a comma list matched exactly; an empty setting splits into one
	 * empty entry and so matches no real package name.
	 */
	private boolean isSkinInstalled(String packageName) {
		boolean install = false;
		String[] skinsInstalled = Gl.getInstalledSkinPackages().split(",");
		for (String string : skinsInstalled) {
			if (packageName.equals(string)) {
				install = true;
				break;
			}
		}
		return install;
	}


	/**
	 * Keeps only the last line of the file and splits it at the first "|": "3.5|Nice skin" gives
	 * rating "3.5" and comments "Nice skin". A line with no "|" makes substring throw, which is
	 * logged and returns false.
	 */
	private boolean parseRatingFile(String skinDirectory, String skinName) {
		boolean isSuccess = false;
		try {
			File file = new File(skinDirectory + "/" + skinName);
			if (file.exists()) {
				FileInputStream fis = new FileInputStream(file);
				BufferedReader br = new BufferedReader(new InputStreamReader(fis));
				String line = null;
				String temp = null;
				while ((line = br.readLine()) != null) {
					temp = line;
				}
				if (fis != null) {
					fis.close();
				}
				if (br != null) {
					br.close();
				}
				if (temp != null) {
					ratingText = temp.substring(0, temp.indexOf("|"));
					commentsText = temp.substring(temp.indexOf("|") + 1);
					isSuccess = true;
				}
			}

		} catch (Exception e) {
			MojiLog.error("SkinDownloadDetailActivity", "parseCommentsText Exception ", e);
		}
		return isSuccess;
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		if(Util.canClick()==false){
			return ;
		}
		// Re-read on every click because the skin in use can change while this page is open.
		currentSkinId = Gl.getCurrentSkinId();
		switch (v.getId()) {
		case R.id.skin_detail_download:
			// The skin already in use only shows a toast; any other skin is applied in the
			// background.
			if (currentSkinId.equals(dirPathName)) {
				Toast.makeText(this, R.string.skin_prompt_using, Toast.LENGTH_SHORT).show();
			} else {
				StatUtil.reportTag(STAT_TAG.skin_apply);
				new SkinApplyTask().execute(dirPathName);
			}
			break;
		case R.id.skin_detail_delete:
            // The package suffix is dirPathName minus its first four characters, e.g. "skin123"
            // gives "123". "ORG" is tested first, so the substring never runs on that three-letter
            // name. The default skin or a skin whose package isn't installed goes to the
            // file-deletion dialog.
            if(dirPathName.equals("ORG")||!isSkinInstalled("com.mojichina.weather.skin" + dirPathName.substring("skin".length()))){
                showDeleteConfirm();
            }else{
				// An installed skin package is removed through the system uninstall screen, unless
				// it is the skin in use.
				if (currentSkinId.equals(dirPathName)) {
					showMessageDialog(getResources().getString(R.string.skin_prompt_delete_using));
				} else {
					Gl.setSkinChanged(true);
					Uri packageUri = Uri.parse("package:com.mojichina.weather.skin" + dirPathName.substring("skin".length()));
					Intent uninstallIntent = new Intent(Intent.ACTION_DELETE, packageUri);
					startActivity(uninstallIntent);
				}
			}
			break;
		case R.id.btn_share:
			// Any earlier share image is removed before saveShareImage writes a new one.
			final String path = getFilesDir() + "/picture_to_share_skin.jpg";
			FileUtil.deleteFile(path);
			saveShareImage();
			// The id here is compared with the literal text "null", not with a null reference.
			if("null".equals(skinInfo.getId())){
				Toast.makeText(this, "此皮肤是本地皮肤，不能分享！", Toast.LENGTH_LONG).show();
				return;
			}
			break;

		}
	}


	/**
	 * Applies a skin off the main thread behind a dialog the user can't cancel, then turns the
	 * SkinUtil result code into user feedback.
	 */
	private class SkinApplyTask extends AsyncTask<String, Void, Integer> {
		private Dialog loadingDialog;
		private String skinId;


		@Override
		protected Integer doInBackground(String... params) {
			return applySkin(params);
		}

		@Override
		protected void onPostExecute(Integer result) {
			showApplyResult(result);
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			loadingDialog = new Dialog(SkinDownloadDetailActivity.this, R.style.myDialogTheme);
			View loadingView = View.inflate(SkinDownloadDetailActivity.this, R.layout.skin_appaly_loading_view,
					null);
			loadingDialog.setContentView(loadingView);
			loadingDialog.setCancelable(false);
			loadingDialog.show();
		}

		/**
		 * Both branches reload the skin the same way; the "ORG" branch first sets the reset flag
		 * when Gl asks for a default-skin reset.
		 */
		protected Integer applySkin(String... params) {
			skinId = params[0];
			Integer result;
			if("ORG".equals(skinId)){
				if(Gl.needResetDefaultSkin()){
					Gl.resetDefaultSkin = true;
				}
				result = SkinUtil.reloadSkin(SkinDownloadDetailActivity.this, skinId);
			}else{
				result = SkinUtil.reloadSkin(SkinDownloadDetailActivity.this, skinId);
			}
			return result;
		}

		/**
		 * Codes handled: -1 validation failed, 900 applied, 901 error, 902 low memory, 3 not
		 * bought, 4 too many devices, -99 network error; any other code only closes the dialog.
		 */
		protected void showApplyResult(Integer result) {
			super.onPostExecute(result);
			if (loadingDialog != null) {
				loadingDialog.dismiss();
			}
			switch (result) {
			case -1:
				Toast.makeText(SkinDownloadDetailActivity.this, R.string.skin_validate_fail, Toast.LENGTH_SHORT)
						.show();
				break;
			// On success the skin is flagged as changed; without any home-screen widgets the user
			// is prompted to add one, otherwise a success toast appears.
			case 900:
				Gl.setSkinChanged(true);
				if (!WidgetManager.hasWidgets(Gl.getAppContext())) {
					try {
						String meesage = UiUtil.toHalfWidth(getResources().getString(R.string.dialog_add_widget));
						CDialogManager diaglogManager = new CDialogManager(SkinDownloadDetailActivity.this, null);
						diaglogManager.showDialog(meesage);
					} catch (Resources.NotFoundException e) {
						MojiLog.error("SkinDownloadDetailActivity", "转换半角 全角出错", e);
					}
				} else {
					Toast.makeText(SkinDownloadDetailActivity.this, ResUtil.getStringById(R.string.install_skin_ok),
							Toast.LENGTH_SHORT).show();
				}
				// Refreshes the button so this skin now shows as in use and its delete menu is
				// hidden.
				SkinDownloadDetailActivity.this.onDataReady();
				break;
			case 901:
				Toast.makeText(SkinDownloadDetailActivity.this, R.string.skin_exception, Toast.LENGTH_SHORT)
						.show();
				break;
			case 902:
				// Low memory still flags the skin as changed, unlike the other failure codes.
				Gl.setSkinChanged(true);
				Toast.makeText(SkinDownloadDetailActivity.this, R.string.load_skin_info_low_memory,
						Toast.LENGTH_SHORT).show();
				break;
			case 3:
				Toast.makeText(SkinDownloadDetailActivity.this, R.string.skin_validate_un_buy, Toast.LENGTH_SHORT)
						.show();
				break;
			case 4:
				Toast.makeText(SkinDownloadDetailActivity.this, R.string.skin_validate_max_device,
						Toast.LENGTH_SHORT).show();
				
				// The device-limit case re-fetches the paid skin's server record using the id from
				// its setting file; the "pay" mode only replaces skinInfo and doesn't touch the
				// screenshots.
				SkinSettingInfo skinSettingInfo = SkinUtil.readSettingInfo(skinId);
				
				if (skinSettingInfo != null && Util.isNotEmpty(skinSettingInfo.Skinid)) {
					new SkinInfoLoadTask("pay").execute(new String[] { skinSettingInfo.Skinid });
				}
				break;
			case -99:
				Toast.makeText(SkinDownloadDetailActivity.this, R.string.network_exception, Toast.LENGTH_SHORT)
						.show();
				break;
			}
		}
	}

	@Override
	
	protected void onDataReady() {
		// Maps the skin's state to a case: 2 when dirPathName is the current skin directory,
		// otherwise 1.
		switch (SkinUtil.isCurrentSkinDir(dirPathName)? 2 : 1) {
		// Not in use: a clickable blue apply button and a visible delete menu.
		case 1:
			downloadButton.setText(R.string.apply_btn);
			downloadButton.setClickable(true);
			deleteLayout.setVisibility(View.VISIBLE);
			downloadButton.setBackgroundResource(R.drawable.common_btn_blue_selector);
			break;
		// In use: a gray, non-clickable button and no delete menu, so the active skin can't be
		// deleted from here.
		case 2:
			deleteLayout.setVisibility(View.GONE);
			downloadButton.setText(R.string.skin_is_using);
			downloadButton.setClickable(false);
			downloadButton.setBackgroundResource(R.drawable.common_btn_gray_selector);
			break;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Refreshes comment and rating visibility on every return to the page, for example after
		// logging in elsewhere.
		updateCommentVisibility();
		updateCommentsVisibility();
		adjustFooterHeight();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onStop() {
		MojiLog.verbose("SkinDownloadDetailActivity", "onStop ");
		// Requests a garbage collection before the page stops.
		System.gc();
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		MojiLog.verbose("SkinDownloadDetailActivity", "onDestroy ");
		if (previewBitmap != null && previewBitmap.isRecycled()) {
			previewBitmap.recycle();
			previewBitmap = null;
		}
		// markCancelled stops the delete task from reporting success, and cancel(true) interrupts
		// it; together they keep the task from finishing a destroyed page.
		if (deleteTask != null) {
			deleteTask.markCancelled();
			deleteTask.cancel(true);
		}
		// Closing the delete dialog here keeps it from outliving the activity window.
		if (loadingDialog2 != null) {
			loadingDialog2.dismiss();
		}
		super.onDestroy();
	}



	/**
	 * delete confirm
	 */
	private void showDeleteConfirm() {	    
		// Closes any delete progress dialog left from an earlier attempt before asking again.
		if (loadingDialog2 != null) {
			loadingDialog2.dismiss();
		}

		new CustomDialog.Builder(this).setCancelable2(false).setMessage(R.string.skin_prompt_delete).setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Re-checks the current skin at confirm time, since it may have changed while the
				// dialog was open.
				currentSkinId = Gl.getCurrentSkinId();
				if (currentSkinId.equals(dirPathName)) {
					showMessageDialog(getResources().getString(R.string.skin_prompt_delete_using));
				} else {
					// "ORG" and names starting with "ORGF" are built-in skins and only show a
					// message.
					if(dirPathName.equals("ORG")||dirPathName.startsWith("ORGF")){
						showMessageDialog(getResources().getString(R.string.skin_prompt_delete_default));
					}else{
						// Kept in a field so onDestroy can cancel it.
						deleteTask=new SkinDeleteTask(dirPathName);
						deleteTask.execute(new Void[]{});
					}	
				}
			}

		}).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
			}

		}).show();
	}


	/**
	 * Deletes a skin's files in the background and reports 102 on success, 107 on an exception,
	 * and -99 when nothing was done.
	 */
	private class SkinDeleteTask extends MojiAsyncTask<Void, Void, Integer> {
		private boolean cancelled;
		private String skinId;
		public SkinDeleteTask(String skinId) {
			this.skinId = skinId;
			cancelled = false;
		}
		@Override
		protected void onPreExecute() {
			loadingDialog2 = new Dialog(SkinDownloadDetailActivity.this, R.style.myDialogTheme);
			View loadingView = View.inflate(SkinDownloadDetailActivity.this, R.layout.skin_appaly_loading_view,
					null);
			loadingDialog2.setContentView(loadingView);
			loadingDialog2.setCancelable(false);
			loadingDialog2.show();
			super.onPreExecute();
		}
		@Override
		protected Integer doInBackground(Void... params) {
			// Stays -99 for "ORG" or when the task was cancelled during deletion; onPostExecute
			// ignores -99.
			int result = -99;
			try {
				if (!skinId.equals("ORG")) {
					// Removes both the copy under the skin root and the copy under the app's
					// private files directory.
					FileUtil.deleteDir(skinDir + skinId);
					FileUtil.deleteDir(getFilesDir().toString() + "/" + skinId);
					if (!cancelled) {
						result = 102;
					}
				}
			} catch (Exception e) {
				MojiLog.error("SkinDownloadDetailActivity", "SkinDeleteTask Exception ", e);
				result = 107;
			}
			return result;
		}
		@Override
		protected void onPostExecute(Integer result) {
			if (loadingDialog2 != null) {
				loadingDialog2.dismiss();
			}
			switch (result) {
			case 102:
				Toast.makeText(SkinDownloadDetailActivity.this, R.string.delete_skin_ok, Toast.LENGTH_SHORT).show();
				// Posts a DELETE event on the default EventBus so subscribers can refresh, then
				// closes this page because its skin is gone.
				EventBus.getDefault().post(new SkinshopEvent(SkinshopEvent.stateEnum.DELETE));
				SkinDownloadDetailActivity.this.finish();
				break;
			case 107:
				Toast.makeText(SkinDownloadDetailActivity.this, R.string.skin_delete_error, Toast.LENGTH_SHORT).show();
				break;
			}
			super.onPostExecute(result);
		}
		/**
		 * Called from onDestroy so a finished deletion isn't reported as success.
		 */
		public void markCancelled() {
			this.cancelled = true;
		}
	}
    /**
     * show prompt message
     */
    private void showMessageDialog(String msg) {
        new CustomDialog.Builder(this).setCancelable2(false).setMessage(msg).setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            	// Confirming any message flags the skin as changed.
            	Gl.setSkinChanged(true);
            }
        }).show();
    }
    /**
     * Fetches a skin's server XML by id; without a pay type it updates the screenshots and
     * comments, and with "pay" it only replaces the activity's skinInfo.
     */
    private class SkinInfoLoadTask extends MojiAsyncTask<String, Void, SkinSDInfo>{

    	private String payType;
    	public SkinInfoLoadTask(String payType){
    		this.payType = payType;
    	}
    	public SkinInfoLoadTask(){}
    	@Override
    	protected void onPreExecute() {
    		super.onPreExecute();
    	}

    	@Override
    	protected SkinSDInfo doInBackground(String... params) {
    		SkinSDInfo skinInfo = null;
    		try{
    			String skinId = params[0];
    			// Any network or parse exception is logged and leaves the result null, which makes
    			// onPostExecute do nothing.
    			String result = MjServerApiImpl.getInstance().getSkinXml(skinId);
    			skinInfo = parseSkinInfoXml(result);
    		}catch(Exception e){
    			MojiLog.error("SkinDownloadDetailActivity", "", e);
    		}
    		return skinInfo;
    	}
    	@Override
    	protected void onPostExecute(SkinSDInfo skinInfo) {
    		super.onPostExecute(skinInfo);
    		if(skinInfo!=null){
    			if(!"pay".equals(payType)){
    				float density = ResUtil.getDensity();

    				imageViews.get(0).setUrl(skinInfo.getSkinImage1());
    				imageViews.get(1).setUrl(skinInfo.getSkinImage2());
    				imageViews.get(2).setUrl(skinInfo.getSkinImage3());


    				int sIW1=0;
    				try{
    					// Scales the width to keep the image's aspect ratio at a 331dp height,
    					// multiplying before dividing: a 480x800 image at density 2 gives 480 *
    					// 662 / 800 = 397. A missing, non-numeric or zero size leaves the width at
    					// 0.
    					sIW1 = Integer.parseInt(skinInfo.getSkinImage1_Width())*(int)(331*ResUtil.getDensity())/Integer.parseInt(skinInfo.getSkinImage1_Height());
    				}catch(Exception e){
    					MojiLog.warn("SkinDownloadDetailActivity", "");
    				}

    				int sIW2=0;
    				try{
    					sIW2 = Integer.parseInt(skinInfo.getSkinImage2_Width())*(int)(331*ResUtil.getDensity())/Integer.parseInt(skinInfo.getSkinImage2_Height());
    				}catch(Exception e){
    					MojiLog.warn("SkinDownloadDetailActivity", "");
    				}

    				int sIW3=0;
    				try{
    					sIW3 = Integer.parseInt(skinInfo.getSkinImage3_Width())*(int)(331*ResUtil.getDensity())/Integer.parseInt(skinInfo.getSkinImage3_Height());
    				}catch(Exception e){
    					MojiLog.warn("SkinDownloadDetailActivity", "");
    				}
    				int height = (int) (331 * ResUtil.getDensity());
    				for (int i = 0; i < imageViews.size(); i++) {
    					LinearLayout.LayoutParams lp = null;
    					if(i==0){
    						lp = new LinearLayout.LayoutParams(sIW1, height);
    					}else if(i==1){
    						lp = new LinearLayout.LayoutParams(sIW2, height);
    					}else{
    						lp = new LinearLayout.LayoutParams(sIW3, height);
    					}
    					// Every screenshot gets the same 10dp left margin as in setupImageViews.
    					lp.setMargins((int) (10 * density), 0, 0, 0);
    					imageViews.get(i).setLayoutParams(lp);
    					imageViews.get(i).loadImage();
    				}

    				// A missing or non-numeric count is ignored and leaves totalCommentCount
    				// unchanged.
    				try{
    					totalCommentCount = Integer.parseInt(skinInfo.getCommentsNum());
    				}catch(Exception e){};
    				if(!"0".equals(totalCommentCount)){
    					// Adds the loading and comment footers and shows the bottom bar before the
    					// first page of comments is requested.
    					skinListView.addFooterView(loadingView);
    					skinListView.addFooterView(footerView);
    					bottomLayout.setVisibility(View.VISIBLE);
    				}
    				new CommentsTask().execute();
    			}else{
    				SkinDownloadDetailActivity.this.skinInfo = skinInfo;
    			}
    		}
    	}
    }
    



	/**
	 * 是否显示点评条目
	 */
	private void updateCommentsVisibility(){
		// The rating bar shows only for a logged-in user, on a skin with a server id, in comment
		// mode; every other case hides it.
		if(Gl.isLogin()&&localSkinOwned){
			if(commentType == CmtType.Comment.ordinal()){
				ratingBar.setVisibility(View.VISIBLE);
			}else{
				ratingBar.setVisibility(View.GONE);
			}
		}else{
			ratingBar.setVisibility(View.GONE);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The key is reported as consumed when handled or when it is back. An unhandled back press
		// leaves through exitPage instead of the default finish.
		boolean handled = super.onKeyDown(keyCode, event);
		if (!handled) {
			MojiLog.verbose("SkinDownloadDetailActivity", " onKeyDown ");
			if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
				System.gc();
				confirmExit();
			}
		}
		return handled || event.getKeyCode() == KeyEvent.KEYCODE_BACK;
	}
}
