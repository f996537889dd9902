/*
 * Shows the skin store as two swipeable pages, local skins at index 0 and online skins at index 1,
 * with a ViewPager and TabHost joined by FragmentTabsAdapter. A radio pair and a ScrollerControl
 * indicator are kept in step with the current page. Page swipes go through onPageSelected and
 * onPageScrolled, and tab switches go through onTabChanged, which also checks the network. The
 * init hooks share state: initViews reads isRead, which onPreInit sets, and selectLocalTab writes
 * to skinFromNetOrSd, which onPostInit assigns. Back navigation asks for confirmation when the
 * online page still has pending downloads.
 */
package com.dradenix.moweather.activity.skinshop;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.Toast;

import com.dradenix.moweather.Gl;
import com.dradenix.moweather.R;
import com.dradenix.moweather.activity.BaseFragmentActivity;
import com.dradenix.moweather.activity.main.WebViewActivity;
import com.dradenix.moweather.data.enumdata.STAT_TAG;
import com.dradenix.moweather.data.skin.SkinUtil;
import com.dradenix.moweather.util.CDialogManager;
import com.dradenix.moweather.util.ResUtil;
import com.dradenix.moweather.util.StatUtil;
import com.dradenix.moweather.util.UiUtil;
import com.dradenix.moweather.util.Util;
import com.dradenix.moweather.util.log.MojiLog;
import com.dradenix.moweather.view.CustomDialog;
import com.dradenix.moweather.view.FragmentTabsAdapter;
import com.dradenix.moweather.view.ScrollerControl;
import com.dradenix.moweather.widget.WidgetManager;

public class SkinSelectorActivity extends BaseFragmentActivity implements
		ViewPager.OnPageChangeListener, View.OnClickListener, TabHost.OnTabChangeListener {
	/**
	 * Used as both the pager's offscreen limit and the scroller's page count, so with two pages
	 * both fragments stay alive.
	 */
	private final int pageLimit = 2;
	private RadioGroup radioGroup;
	// 在线或本地选择Radio
	private RadioButton localRadio, onlineRadio;
	private TabHost tabHost;
	private ViewPager pager;

	// 右上角的按钮
	private ImageView searchButton;
	private ImageView helpButton;
	private ImageView skinShopButton;
	private LinearLayout skinFromNetOrSd;

	/**
	 * Set in initAttributes so other code can reach the live activity.
	 */
	public static SkinSelectorActivity instance = null;

	/**
	 * Public indicator on the online tab; initViews shows it when the isRead extra is true and
	 * hides it otherwise.
	 */
	public ImageView onlineRedDot;
	private ScrollerControl scrollerControl;
	private FragmentTabsAdapter tabsAdapter;
	public boolean isFromWeatherSettingDirect;
	public boolean isRead;
	/**
	 * Filled from the "readedID" extra in onPreInit, defaulting to -2 when the extra is absent.
	 */
	public int readedId;

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onBackPressed() {
		// Only page 1, the online fragment, can report pending downloads, and any pending count
		// blocks the default back handling.
		if (pager.getCurrentItem() == 1) {
			final SkinOnlineFragment skinOnlineFragment = (SkinOnlineFragment) tabsAdapter
					.getItem(1);
			if (skinOnlineFragment != null
					&& skinOnlineFragment.getPendingCount() > 0) {
				showCancelDownloadDialog();
				return;
			}
		}
		super.onBackPressed();
	}

	/**
	 * Yes finishes the activity, while No only closes the dialog and leaves the current page as it
	 * is.
	 */
	private void showCancelDownloadDialog() {
		final CustomDialog.Builder builder = new CustomDialog.Builder(this)
				.setMessage(R.string.skin_download_cancle).setTitle(
						R.string.skin_notice);
		builder.setPositiveButton(R.string.yes,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(
							DialogInterface dialog,
							int which) {
						finish();
					}
				})
				.setNegativeButton(R.string.no,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(
									DialogInterface dialog,
									int which) {
							}
						}).show();
	}

	@Override
	protected void onPreInit() {

		isFromWeatherSettingDirect = getIntent().getBooleanExtra(
				"isFromWeatherSettingDirect", false);
		isRead = getIntent().getBooleanExtra("isRead", false);
		readedId = getIntent().getIntExtra("readedID", -2);

	}

	@Override
	protected void initData() {
		final boolean mExternalStorageAvailable;
		final String state = Environment.getExternalStorageState();

		if (Environment.MEDIA_MOUNTED.equals(state)) {
			// We can read and write the media
			mExternalStorageAvailable = true;
		} else {
			// Something else is wrong. It may be one of many other states, but
			// all we need
			// to know is we can neither read nor write
			mExternalStorageAvailable = false;
		}

		// Skin directories are created before the tabs are added and their fragments can load from
		// them.
		SkinUtil.createDirs();
		tabsAdapter = new FragmentTabsAdapter(this, tabHost, pager);
		// Tab order fixes the page indices: "local" becomes page 0 and "online" page 1, which
		// onBackPressed, goBack and onPageSelected all assume.
		tabsAdapter.addTab(tabHost.newTabSpec("local").setIndicator(
				ResUtil.getString(R.string.skin_selector_local)),
				SkinLocalFragment.class, null);

		tabsAdapter.addTab(tabHost.newTabSpec("online").setIndicator(
				ResUtil.getString(R.string.skin_selector_online)),
				SkinOnlineFragment.class, null);

		pager.setOffscreenPageLimit(pageLimit);

		// Picks the starting page. Without mounted storage it shows an error dialog and changes no
		// tab. With Wi-Fi and no isFromWeatherSettingDirect flag it opens the online page, and in
		// every other case the local page.
		if (!mExternalStorageAvailable) {
			getDialogManager().showDialog(
					R.string.skin_list_load_faile);
		} else {
			if (Util
					.isWifiConnected(SkinSelectorActivity.this)) {
				if (isFromWeatherSettingDirect)
					selectLocalTab();
				else {
					tabHost.setCurrentTabByTag("online");
					// The indicator is moved here directly because otherwise only onPageScrolled
					// repositions it.
					scrollerControl.selectPage(1);
				}
			} else {

				selectLocalTab();
			}
		}

	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onPostInit() {
		// menuView also serves as the anchor for the popup in showOtherMenu, so that popup relies
		// on this method having run first.
		menuView = LayoutInflater.from(SkinSelectorActivity.this).inflate(
				R.layout.skin_selector_menu, null);
		skinFromNetOrSd = (LinearLayout) menuView
				.findViewById(R.id.skin_from_net_or_sd);
		helpButton = (ImageView) menuView
				.findViewById(R.id.iv_skin_help);
		skinShopButton = (ImageView) menuView
				.findViewById(R.id.iv_main_title_skin_shop);
		searchButton = (ImageView) menuView
				.findViewById(R.id.skin_title_search);
		skinFromNetOrSd.setOnClickListener(this);
		searchButton.setOnClickListener(this);
		helpButton.setOnClickListener(this);
		skinShopButton.setOnClickListener(this);
		initTitleBar();

		addToTitleBar(menuView);

		titleNameView.setText(R.string.widget_theme_store);

	}

	/**
	 * Checks the local radio so the toggle matches, then stores the current tab tag on the net/SD
	 * button.
	 */
	public void selectLocalTab() {
		tabHost.setCurrentTabByTag("local");
		localRadio.setChecked(true);

		skinFromNetOrSd.setTag(tabHost.getCurrentTabTag());
	}

	@Override
	protected void initAttributes() {
		setContentView(R.layout.skin_tab_selector);
		instance = this;
	}

	@Override
	protected void initListeners() {
		localRadio.setOnClickListener(this);
		onlineRadio.setOnClickListener(this);
		pager.setOnPageChangeListener(this);
		tabHost.setOnTabChangedListener(this);
	}

	@Override
	protected void initViews() {
		tabHost = (TabHost) findViewById(android.R.id.tabhost);
		// A TabHost found by id must be set up before any tab is added.
		tabHost.setup();
		pager = ((ViewPager) findViewById(R.id.pager));
		scrollerControl = (ScrollerControl) findViewById(R.id.skin_selector_scrollercontrol);
		scrollerControl.setPageCount(pageLimit);
		onlineRedDot = (ImageView) findViewById(R.id.skin_online_red);
		if (isRead) {
			onlineRedDot.setVisibility(View.VISIBLE);
		} else {
			onlineRedDot.setVisibility(View.INVISIBLE);
		}
		localRadio = (RadioButton) findViewById(R.id.local);
		onlineRadio = (RadioButton) findViewById(R.id.online);
		radioGroup = (RadioGroup) findViewById(R.id.skin_radio);
		radioGroup.check(R.id.local);
	}

	private PopupWindow menuPopup;
	private View menuView;

	private LinearLayout helpMenuButton;
	private CDialogManager dialogManager;

	/**
	 * Creates the dialog manager on first use and reuses it afterwards.
	 */
	private CDialogManager getDialogManager() {
		if (dialogManager == null) {
			dialogManager = new CDialogManager(SkinSelectorActivity.this, null);
		}

		return dialogManager;
	}
	
	private void showAddWidgetDialog() {
		// Prompts only when no widget exists; any failure while building or showing the dialog is
		// logged instead of thrown.
		if (!WidgetManager.hasWidgets(SkinSelectorActivity.this)) {
			try {
				String str1 = getResources().getString(R.string.dialog_add_widget);
				str1 = UiUtil.toHalfWidth(str1);
				
				CDialogManager customManager = new CDialogManager(SkinSelectorActivity.this, null);
				customManager.showDialog(str1);
			} catch (Exception e) {
				MojiLog.error("SkinSelectorActivity", "", e);
			}

		}
	}

	@Override
	protected void goBack() {
		// Same pending-download check as onBackPressed, used for the title-bar back action; in
		// every other case the activity finishes.
		if (pager.getCurrentItem() == 1) {
			final SkinOnlineFragment skinOnlineFragment = (SkinOnlineFragment) tabsAdapter
					.getItem(1);
			if (skinOnlineFragment != null
					&& skinOnlineFragment.getPendingCount() > 0) {
				showCancelDownloadDialog();
			} else
				finish();
		} else
			finish();
	}

	@Override
	public void onClick(View v) {
		// 防止快速点击
		if (!Util.canClick()) {
			return;
		}
		switch (v.getId()) {
		// A radio click moves both the tab and the pager, and the resulting onPageSelected
		// re-checks the same radio.
		case R.id.local:
			StatUtil.onEvent(STAT_TAG.skin_local_click);
			tabHost.setCurrentTabByTag("local");
			pager.setCurrentItem(0);

			break;
		case R.id.online:
			StatUtil.onEvent(STAT_TAG.skin_online_click);
			tabHost.setCurrentTabByTag("online");
			pager.setCurrentItem(1);
			break;
		
		case R.id.skin_title_search:
			Intent intent = new Intent(SkinSelectorActivity.this,
					SkinSearchActivity.class);
			startActivity(intent);
			break;
		// This button lives in the popup from showOtherMenu, so the popup exists when it is
		// clicked and is dismissed before the web page opens.
		case R.id.btn_skin_help:
			StatUtil.onEvent(STAT_TAG.skin_more_help);
			menuPopup.dismiss();
			Intent hotHelpIntent = new Intent(SkinSelectorActivity.this,
					WebViewActivity.class);
			hotHelpIntent.putExtra("AdUrl",
					"http://share.skinhelp.example/clockhelp/index.html");
			hotHelpIntent.putExtra("AdTitle",
					ResUtil.getString(R.string.skin_widget_help));
			startActivity(hotHelpIntent);
			break;
		case R.id.iv_skin_help:
			StatUtil.onEvent(STAT_TAG.skin_more);
			Intent helpIntent = new Intent(SkinSelectorActivity.this,
					SkinHelpActivity.class);
			startActivity(helpIntent);
			break;
		case R.id.iv_main_title_skin_shop:
			StatUtil
					.onEvent(STAT_TAG.skin_set);
			Intent skinSettingIntent = new Intent(SkinSelectorActivity.this,
					SkinSettingActivity.class);
			startActivity(skinSettingIntent);
			break;

		default:
			break;
		}
	}

	/**
	 * Builds a new popup 100 dp wide on each call and anchors it below menuView.
	 */
	private void showOtherMenu() {
		LayoutInflater layoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View otherMenu = layoutInflater.inflate(
				R.layout.skin_order_other_menu, null);
		helpMenuButton = (LinearLayout) otherMenu.findViewById(R.id.btn_skin_help);
		helpMenuButton.setOnClickListener(this);

		otherMenu.setFocusableInTouchMode(true);
		otherMenu.setOnKeyListener(new View.OnKeyListener() {

			@Override
			public boolean onKey(View view, int keyCode, KeyEvent event) {
				// Events with an action other than 0 (ACTION_DOWN) are consumed with no effect. On
				// key down, MENU closes the popup, and every key is reported as handled.
				if (event.getAction() != 0)
					return true;

				if (event.getKeyCode() == KeyEvent.KEYCODE_MENU) {
					if (menuPopup != null && menuPopup.isShowing())
						menuPopup.dismiss();
				}
				return true;
			}
		});
		// A focusable popup receives key events, which lets the key listener above close it with
		// MENU.
		menuPopup = new PopupWindow(otherMenu, (int) (100 * ResUtil.getDensity()),
				ViewGroup.LayoutParams.WRAP_CONTENT, true);

		// PopupWindow needs a background for outside touches to dismiss it.
		Bitmap clear = BitmapFactory.decodeResource(getResources(),
				R.drawable.clear);
		BitmapDrawable bd = new BitmapDrawable(getResources(), clear);
		menuPopup.setBackgroundDrawable(bd);
		menuPopup.setOutsideTouchable(true);
		
		// Offsets the popup by the screen width minus its own width so it lands at the right edge;
		// for example, a 720 px screen at density 2 gives a 200 px popup and x = 520.
		int x = (int) (UiUtil.getScreenWidth() - 100 * ResUtil.getDensity());
		menuPopup.showAsDropDown(menuView, x, 0);
	}

	@Override
	public void onPageSelected(int position) {
		TabWidget tabWidget = tabHost.getTabWidget();
		// Descendant focus is blocked while the tab switches so the tab widget cannot take focus
		// from the pager, then the earlier setting is restored.
		int i = tabWidget.getDescendantFocusability();
		tabWidget
				.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
		tabHost.setCurrentTab(position);
		tabWidget.setDescendantFocusability(i);
		MojiLog.debug("SkinSelectorActivity", "isFromWeatherSettingDirect  "+ isFromWeatherSettingDirect);
			switch (position) {
			case 0:
				SkinLocalFragment skinLocalFragment = (SkinLocalFragment) tabsAdapter
						.getItem(0);
				if (skinLocalFragment != null) {
					skinLocalFragment.refresh();
				}
				StatUtil.onEvent(STAT_TAG.skin_local_show);
				tabHost.setCurrentTabByTag("local");
				radioGroup.check(R.id.local);
				// The add-widget prompt appears only the first time page 0 is selected, because
				// firstTime is cleared right after.
				if (firstTime)
					showAddWidgetDialog();
				firstTime=false;
				break;
			case 1:
				StatUtil.onEvent(STAT_TAG.skin_online_show);
				tabHost.setCurrentTabByTag("online");
				radioGroup.check(R.id.online);
				break;

			default:
				break;
			}
	}

	@Override
	public void onPageScrolled(int position, float positionOffset,
			int positionOffsetPixels) {
		// The indicator moves at half the finger offset, capped at half its own width, and each
		// page adds one half-width step. For example, with a 400 px scroller, moveWidth is 200, so
		// position 0 with a 300 px offset gives 150, and position 1 with no offset gives 200.
		int mScrollX = positionOffsetPixels / 2;
		int moveWidth = scrollerControl.getWidth() / 2;

		if (mScrollX > moveWidth) {
			mScrollX = moveWidth;
		} else if (mScrollX <= 0) {
			mScrollX = 0;
		}
		int moveTo = moveWidth * position + mScrollX;
		scrollerControl.moveTo(moveTo);
	}

	@Override
	public void onPageScrollStateChanged(int state) {

	}

	@Override
	public void onTabChanged(String tabId) {
		// For a known tag, the current tag is stored first. With no network, the local tab is
		// forced and a toast is shown. On a network that is not Wi-Fi, with the warning enabled, a
		// dialog offers three choices: never warn again, exit the activity, or continue just this
		// once.
		if (tabId.equals("local") || tabId.equals("online") || tabId.equals("discorver")) {
			skinFromNetOrSd.setTag(tabHost.getCurrentTabTag());
			if (!Util.isNetworkAvailable(this)) {
				selectLocalTab();
				Toast toast = Toast.makeText(SkinSelectorActivity.this,
						R.string.network_exception, Toast.LENGTH_SHORT);
				toast.show();
			} else if (!Util.isWifiConnected(this) && Gl.isSkinListWarningEnabled()) {
				CustomDialog.Builder builder = new CustomDialog.Builder(
						this).setMessage(R.string.skin_list_warning).setPositiveButton(
						R.string.do_not_show_again,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								Gl.setSkinListWarningEnabled(false);
							}
						})
						.setNegativeButton(R.string.exit,
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										finish();
									}
								})
						.setNeutralButton(R.string.just_this_once,
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int which) {
									}
								});
				builder.show();
			}
		} else {
			if (tabId.equals("local"))
				skinFromNetOrSd.setTag(tabHost.getCurrentTabTag());
		}
	}
	private Boolean firstTime=true;
	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		MojiLog.info("SkinSelectorActivity", "event.getKeyCode():" + event.getKeyCode());
		// MENU toggles the popup, and the event is still passed on to the base class.
		if (event.getKeyCode() == KeyEvent.KEYCODE_MENU) {
			if (menuPopup != null && menuPopup.isShowing())
				menuPopup.dismiss();
			else
				showOtherMenu();
		}
		return super.onKeyDown(keyCode, event);
	}

}
