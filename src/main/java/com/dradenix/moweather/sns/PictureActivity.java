/*
 * Shows a swipeable full-screen pager of pictures, with per-picture favorite, share, save, report
 * and delete actions and a comment bar with an emoticon panel. On create it binds the SNS service;
 * only when the connection arrives does loadPictureList fetch the id list and build the pager, so
 * the adapter stays null until then. Each page is a PictureFragment kept in the fragments registry
 * by position, and menu and send actions are routed to the fragment at mCurrentPos. On finish, the
 * praised ids and comment counts gathered in this activity go back to the caller as the result
 * intent.
 */
package com.dradenix.moweather.sns;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.util.SparseArray;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.flurry.android.FlurryAgent;
import com.dradenix.moweather.R;
import com.dradenix.moweather.common.Gl;
import com.dradenix.moweather.common.Logger;
import com.dradenix.moweather.common.StatusBarUtil;
import com.dradenix.moweather.util.DeviceUtil;
import com.dradenix.moweather.data.liveview.Picture;
import com.dradenix.moweather.sns.friend.ShareType;
import com.dradenix.moweather.view.liveview.EmotionFragment;

import java.util.ArrayList;
import java.util.HashMap;

@TargetApi(Build.VERSION_CODES.FROYO)
public class PictureActivity extends SherlockFragmentActivity implements
		ViewPager.OnPageChangeListener, TextWatcher, View.OnClickListener,
		View.OnFocusChangeListener {
	public static final String TAG = PictureActivity.class.getSimpleName();

	/**
	 * Upper bound on comment length, applied to mEditComment as an InputFilter.LengthFilter in
	 * bindListeners.
	 */
	public static final int INPUT_TEXT_MAX = 100;

	private ViewPager viewPager;
	public RelativeLayout mCommentLayout;
	public RelativeLayout mLoginLayout;
	public TextView mLoginBtn;

	public LinearLayout mDeleteBtn;
	public LinearLayout mReportBtn;
	public LinearLayout mBtnPicDownload;

	/**
	 * Ordered picture ids that back the pager: the adapter count is its size and a page index is
	 * an index into it. It is filled in loadPictureList.
	 */
	ArrayList<String> picIds = new ArrayList<String>();
	/**
	 * Index of the shown page in picIds, set from indexOf(picId) in loadPictureList (so -1 when
	 * the list lacks picId) and then updated by onPageSelected.
	 */
	public int mCurrentPos;

	/**
	 * Joined with ';' by joinPraiseIds and returned to the caller under the "ids" extra in finish.
	 */
	public ArrayList<String> mPraiseIds = new ArrayList<String>();
	/**
	 * Returned to the caller as its HashMap.toString text under "comments", but only when it is
	 * not empty.
	 */
	public HashMap<Integer, Integer> mCommentNums = new HashMap<Integer, Integer>();
	/**
	 * Returned alongside the counts as its toString text under "comment2picIDs".
	 */
	public HashMap<String, Integer> mCommentPicIDMap = new HashMap<String, Integer>();// 评论数对应pic的ID
	/**
	 * Intent extra keys read in loadPictureList; redirect sets only PIC_ID, so on that path
	 * picFrom is null and picPraised is false.
	 */
	public static final String PIC_ID = "picID";
	public static final String PIC_FROM = "picFrom";
	public static final String PIC_PRAISED = "picPraised";
	public static final String PIC_URL = "picUrl";
	String picId;
	/**
	 * Set by getItem to the position of the most recently created page, not to a picture id.
	 */
	public int pictureId;
	String picFrom;
	/**
	 * Praised flag from the intent; getItem applies it only to the page whose id equals picId.
	 */
	boolean picPraised;

	public ImageView mEmoticonBtn;
	public ImageView bSendBtn;

	private MyAdapter adapter;

	public EmotionFragment emoticonFragment;
	public InputMethodManager imm;
	/**
	 * True while the emoticon button offers the panel (the next tap opens it);
	 * setEmotionVisibility flips it.
	 */
	public boolean isEmotion = true;
	public EditText mEditComment;

	/**
	 * Live pages by position: getItem puts, destroyItem removes, and getActiveFragment reads,
	 * giving null for pages not created.
	 */
	SparseArray<PictureFragment> fragments = new SparseArray<PictureFragment>();
	public Menu mMenu;
	private ActionBar actionBar;

	boolean serviceBound;
	/**
	 * Null until onServiceConnected and again after disconnect; the API wrappers below catch the
	 * resulting exceptions and return empty strings.
	 */
	SnsApi snsApi = null;
	/**
	 * Connection callback that starts the page load, so the pager is built only after the service
	 * is reachable.
	 */
	private ServiceConnection serviceConnection = new ServiceConnection() {

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			Logger.d(TAG, "class=" + name.getClassName() + ",service="
					+ service.toString());
			snsApi = SnsApiStub.asInterface(service);
			serviceBound = true;
			// Builds the pager now that snsApi can be queried for the id list and login state.
			loadPictureList();
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			snsApi = null;
			serviceBound = false;
		}
	};
	/**
	 * Receives share results on the picture-share action: it hides the keyboard, then shows a
	 * toast chosen by the ShareResult extra; a missing extra defaults to 0, matches no case and
	 * shows nothing.
	 */
	private BroadcastReceiver shareReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			Logger.d(TAG, "mReceiver  onReceive  intent.getAction(): "
					+ intent.getAction());
			if (intent.getAction().equals("com.dradenix.moweather.share.picture.wechat")) {
				imm.hideSoftInputFromWindow(mEditComment.getWindowToken(), 0);
				int result = intent.getIntExtra("ShareResult", 0);
				switch (result) {
				case 237:
					Toast.makeText(PictureActivity.this,
							R.string.weixin_share_success, Toast.LENGTH_SHORT)
							.show();
					break;
				case 238:
					Toast.makeText(PictureActivity.this,
							R.string.weixin_share_fail, Toast.LENGTH_SHORT)
							.show();
					break;
				case 239:
					Toast.makeText(PictureActivity.this,
							R.string.weixin_share_cancel, Toast.LENGTH_SHORT)
							.show();
					break;

				default:
					break;
				}
			}
		}
	};
	public PopupWindow mPopupWindow;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Logger.d(TAG, "onCreate");
		setContentView(R.layout.activity_picture);
		findViews();
		bindListeners();
		bindSnsService();
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.dradenix.moweather.share.picture.wechat");
		// Apps targeting Android 14 must say a run-time receiver of their own broadcasts is not
		// exported (the flag exists from Android 13).
		if (Build.VERSION.SDK_INT >= 33) {
			registerReceiver(shareReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(shareReceiver, filter);
		}
		FlurryAgent.logEvent("ppv_pic_detail");
	}

	/**
	 * Drives the favorite icon chosen in onPrepareOptionsMenu.
	 */
	public boolean curIsPraise;

	/**
	 * Accepts praise state only from the shown page; for example, pos 3 while mCurrentPos is 2 is
	 * ignored, so a page loading off screen cannot change the icon. Invalidating the menu makes
	 * onPrepareOptionsMenu run again.
	 */
	public void setCurIsPraise(boolean isPraise, int pos) {
		if (pos == mCurrentPos) {
			this.curIsPraise = isPraise;
			Logger.d(TAG, "setCurIsPraise");
			supportInvalidateOptionsMenu();
		} else {
			Logger.d(TAG, "setCurIsPraise , not CurrentPosition");
		}
	}

	@Override
	protected void onDestroy() {
		Logger.d(TAG, "onDestroy");
		// Undoes the registration and binding made in onCreate, then cleans every page still in
		// the registry.
		unregisterReceiver(shareReceiver);
		unbindService(serviceConnection);
		for (int i = 0; i < fragments.size(); i++) {
			PictureFragment fragment = fragments.valueAt(i);
			if (fragment != null) {
				fragment.clean();
			}
		}
		super.onDestroy();
	}

	/**
	 * BIND_AUTO_CREATE starts the service if needed; the binder arrives asynchronously through
	 * serviceConnection.
	 */
	private void bindSnsService() {
		Intent intent = new Intent();
		intent.setAction("com.dradenix.moweather.sns");
		// a service intent must name its package (Android 5 on)
		intent.setPackage(getPackageName());
		bindService(intent, serviceConnection, BIND_AUTO_CREATE);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Adjusts by locale: Korean relabels the main share item and hides three others, English
		// hides all four share items, and other locales keep them all.
		getSupportMenuInflater().inflate(R.menu.action_pic_menu, menu);
		mMenu = menu;
		if (DeviceUtil.isKorean(this)) {
			mMenu.findItem(R.id.share_menu_item)
					.setTitle(R.string.share_kakaotalk)
					.setIcon(R.drawable.share_kakaotalk);
			mMenu.findItem(R.id.share_request_menu_item).setVisible(false);
			;
			mMenu.findItem(R.id.share_tengxun_menu_item).setVisible(false);
			;
			mMenu.findItem(R.id.share_wechat_menu_item).setVisible(false);
		} else if (DeviceUtil.isEnglish(this)) {
			mMenu.findItem(R.id.share_menu_item).setVisible(false);
			mMenu.findItem(R.id.share_request_menu_item).setVisible(false);
			;
			mMenu.findItem(R.id.share_tengxun_menu_item).setVisible(false);
			;
			mMenu.findItem(R.id.share_wechat_menu_item).setVisible(false);
		}
		return true;
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		Logger.d(TAG, "onPrepareOptionsMenu");
		// Picks the filled or outlined heart from curIsPraise, which onPageSelected and
		// setCurIsPraise keep in step with the shown page.
		MenuItem item = menu.findItem(R.id.favorite_menu_item);
		if (curIsPraise) {
			Logger.d(TAG, "红心");
			item.setIcon(R.drawable.ic_action_favorite);
		} else {
			Logger.d(TAG, "白心");
			item.setIcon(R.drawable.ic_action_b_savefavorite);
		}
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		Logger.d(TAG, "onOptionsItemSelected");
		// Before the service connects there is no adapter, so only the home action is handled.
		if (adapter == null && item.getItemId() != android.R.id.home) {
			return super.onOptionsItemSelected(item);
		}
		switch (item.getItemId()) {
		case android.R.id.home:
			finish();
			break;
		case R.id.favorite_menu_item:
			// Each action goes to the fragment at mCurrentPos; when that page has no fragment yet,
			// the action does nothing.
			PictureFragment fragment = adapter.getActiveFragment(mCurrentPos);
			if (fragment != null) {
				fragment.praise();
			}
			break;
		case R.id.share_menu_item:
			fragment = adapter.getActiveFragment(mCurrentPos);
			if (fragment != null) {
				// Uses the same locale test as onCreateOptionsMenu, so the share type matches the
				// relabelled item.
				if (DeviceUtil.isKorean(this)) {
					fragment.sharePic(ShareType.KakaoTalk);
				} else {
					fragment.sharePic(ShareType.Sina);
				}
			}
			break;
		case R.id.share_sms_menu_item:
			fragment = adapter.getActiveFragment(mCurrentPos);
			if (fragment != null) {
				fragment.sharePic(ShareType.Twitter);
			}
			break;
		case R.id.share_qqq_menu_item:
			fragment = adapter.getActiveFragment(mCurrentPos);
			if (fragment != null) {
				fragment.sharePic(ShareType.Facebook);
			}
			break;
		case R.id.share_wechat_menu_item:
			fragment = adapter.getActiveFragment(mCurrentPos);
			if (fragment != null) {
				fragment.sharePic(ShareType.Wechat);
			}
			break;
		case R.id.share_request_menu_item:
			fragment = adapter.getActiveFragment(mCurrentPos);
			if (fragment != null) {
				fragment.sharePic(ShareType.WechatMoments);
			}
			break;
		case R.id.share_tengxun_menu_item:
			fragment = adapter.getActiveFragment(mCurrentPos);
			if (fragment != null) {
				fragment.sharePic(ShareType.Tencent);
			}
			break;
		case R.id.action_more:
			// Decides between report and delete for the current picture each time this item is
			// chosen.
			updateMenuVisibility();
			break;
		case R.id.action_reported:
			// Reporting requires login; without it the login screen opens and no dialog is shown.
			if (!StatusBarUtil.isSnsLogin_otherProcess()) {
				startActivity(new Intent(this, LoginActivity.class));
				return super.onOptionsItemSelected(item);
			}
			fragment = adapter.getActiveFragment(mCurrentPos);
			if (fragment != null) {
				fragment.showReportDialog();
			}
			break;
		case R.id.action_save:
			fragment = adapter.getActiveFragment(mCurrentPos);
			if (fragment != null) {
				fragment.savePicture();
			}
			break;
		case R.id.action_delete:
			fragment = adapter.getActiveFragment(mCurrentPos);
			if (fragment != null) {
				fragment.deletePictrue();
			}
			break;
		default:
			break;
		}

		return super.onOptionsItemSelected(item);
	}

	/**
	 * Shows delete and hides report when the picture's snsID matches the signed-in user's but its
	 * userID differs from the registration code, or when its userID equals that code; otherwise it
	 * shows report. Example: a just-uploaded picture whose userID equals Gl.getRegCode() takes the
	 * second branch even with no snsID. It needs mMenu from onCreateOptionsMenu and leaves both
	 * items untouched while the page or its info is not loaded.
	 */
	private void updateMenuVisibility() {
		MenuItem repMenu = mMenu.findItem(R.id.action_reported);
		MenuItem delMenu = mMenu.findItem(R.id.action_delete);
		PictureFragment fragment = adapter.getActiveFragment(mCurrentPos);
		if (fragment != null) {
			if (fragment.mPictureInfo != null) {
				Logger.d(TAG, "0");
				Picture info = fragment.mPictureInfo;
				Logger.d(TAG, "图片的snsId=" + info.snsID + ",自己的snsId="
						+ (Gl.getUserInfo() != null ? Gl.getUserInfo().getSnsUserSnsId() : null)
						+ ",自己的userId=" + Gl.getRegCode() + ",图片的userId="
						+ info.userID);
				if (Gl.getUserInfo() != null && info.snsID != null
						&& !"".equals(info.snsID)
						&& info.snsID.equals(Gl.getUserInfo().getSnsUserSnsId())
						&& !Gl.getRegCode().equals(info.userID)) {
					// 用户别人deviceid上的sns已登录,而且图片sns是用户自己的snsID，但是userID并不是自己的
					Logger.d(TAG, "1");
					delMenu.setVisible(true);
					repMenu.setVisible(false);
				} else if (info.userID != null && Gl.getRegCode().equals(info.userID)) {
					// 图片是自己最新上传的（刚上传成功的sns可能没有登录，但是userID是自己的）
					Logger.d(TAG, "2");
					delMenu.setVisible(true);
					repMenu.setVisible(false);
				} else {
					Logger.d(TAG, "3");
					delMenu.setVisible(false);
					repMenu.setVisible(true);
				}
			}
		}
	}

	/****************** API **********************/
	public String getCurrentTzName() {
		String result = "";
		try {
			result = snsApi.getCurrentTzName();
		} catch (Exception e) {
			Logger.e(TAG, "", e);
		}
		return result;
	}

	public String getCurrentTzId() {
		String result = "";
		try {
			result = snsApi.getCurrentTzId();
		} catch (Exception e) {
			Logger.e(TAG, "", e);
		}
		return result;
	}

	public String getCountryName() {
		String result = "";
		try {
			result = snsApi.getCountryName();
		} catch (Exception e) {
			Logger.e(TAG, "", e);
		}
		return result;
	}

	public String getPicUrlByID(String Id) {
		String url = "";
		try {
			url = snsApi.getPicUrlByID(Id);
		} catch (Exception e) {
			Logger.e(TAG, "", e);
		}
		return url;
	}

	/**
	 * Forwards to the service; failures are logged and swallowed, so the caller gets no signal.
	 */
	public void shareKakaoTalk(String[] values) {
		try {
			snsApi.shareKakaoTalk(values);
		} catch (Exception e) {
			Logger.e(TAG, "", e);
		}

	}

	/**
	 * Reads the launch extras and asks the service for a comma-separated id list for picFrom. For
	 * example "a,b,c" gives three pages, and with picId "b" the pager opens at position 1.
	 */
	final void loadPictureList() {
		picId = getIntent().getStringExtra(PIC_ID);
		picFrom = getIntent().getStringExtra(PIC_FROM);
		picPraised = getIntent().getBooleanExtra(PIC_PRAISED, false);
		String PicIDs = "";
		try {
			PicIDs = snsApi.getPictureIDs(picFrom);
			if (!DeviceUtil.isNull(PicIDs)) {
				String[] ids = PicIDs.split(",");
				for (String s : ids) {
					picIds.add(s);
				}
			}
		} catch (Exception e) {
			Logger.e(TAG, "", e);
		}
		Logger.d("qqq", "mIds.size()=" + picIds.size());
		if (picIds.isEmpty()) {// fall back to the requested picture alone
			Logger.d("qqq", picId + "," + picIds.toString());
			picIds.add(picId);
		}
		// indexOf is -1 when the fetched list does not contain picId.
		mCurrentPos = picIds.indexOf(picId);
		setupPager();
		// serviceBound is now true, so this call actually updates the bottom bar.
		refreshLoginState();
	}

	private void setupPager() {
		// Creates a new adapter over picIds; the registry is filled as the pager asks getItem for
		// pages.
		adapter = new MyAdapter(this, getSupportFragmentManager());

		viewPager.setAdapter(adapter);

		// Page transformers depend on property animations, which exist only from API 11.
		if (Build.VERSION.SDK_INT >= 11) {
			viewPager.setPageTransformer(true, new ZoomOutPageTransformer());
		}
		viewPager.setCurrentItem(mCurrentPos);
	}

	/**
	 * Must run before bindListeners, which attaches listeners to these views; it also hands the
	 * edit box to the emoticon fragment.
	 */
	private void findViews() {
		viewPager = (ViewPager) findViewById(R.id.picview);
		mEmoticonBtn = (ImageView) findViewById(R.id.emoticon_btn);
		bSendBtn = (ImageView) findViewById(R.id.send_btn);

		mEditComment = (EditText) findViewById(R.id.et_sendmessage);
		mLoginBtn = (TextView) findViewById(R.id.tv_login_prompt);
		mCommentLayout = (RelativeLayout) findViewById(R.id.rl_emoticon_bottom);
		mLoginLayout = (RelativeLayout) findViewById(R.id.login_emoticon_bottom);
		emoticonFragment = (EmotionFragment) getSupportFragmentManager()
				.findFragmentById(R.id.emoticonfragment);
		emoticonFragment.setmEditComment(mEditComment);
		imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		mEditComment.clearFocus();

		actionBar = getSupportActionBar();
		actionBar.setTitle(null);
		actionBar.setDisplayHomeAsUpEnabled(true);
		DeviceUtil.setActionBarShowHome(actionBar);

	}

	@Override
	protected void onResume() {
		super.onResume();
		Logger.d(TAG, "onResume");
		// Picks up a login completed in LoginActivity; before binding it does nothing.
		refreshLoginState();
	}

	@Override
	protected void onPause() {
		super.onPause();
		Logger.d(TAG, "onPause");
	}

	/**
	 * Shows the login prompt or the comment bar from the service's login state; a failing remote
	 * call is printed and leaves the bars as they were.
	 */
	private void refreshLoginState() {
		if (serviceBound) {
			try {
				if (!snsApi.isSnsLogin()) {
					mLoginLayout.setVisibility(View.VISIBLE);
					mCommentLayout.setVisibility(View.GONE);
				} else {
					mCommentLayout.setVisibility(View.VISIBLE);
					mLoginLayout.setVisibility(View.GONE);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	private void bindListeners() {
		bSendBtn.setOnClickListener(this);
		mEmoticonBtn.setOnClickListener(this);
		mEditComment.setOnClickListener(this);
		mEditComment.addTextChangedListener(this);
		mEditComment.setOnFocusChangeListener(this);
		mLoginBtn.setOnClickListener(this);
		viewPager.setOnPageChangeListener(this);
		mEditComment.setFilters(new InputFilter[] { new InputFilter.LengthFilter(
				PictureActivity.INPUT_TEXT_MAX) });
	}

	/**
	 * true shows the panel, hides the keyboard and switches the button to the keyboard icon; false
	 * hides the panel, focuses the edit box and shows the keyboard.
	 */
	public void setEmotionVisibility(boolean visibility) {
		if (visibility) {
			emoticonFragment.setVisibility(View.VISIBLE);
			imm.hideSoftInputFromWindow(mEditComment.getApplicationWindowToken(), 0);
			mEmoticonBtn.setImageResource(R.drawable.keyboard_icon);
			isEmotion = false;
		} else {
			emoticonFragment.setVisibility(View.GONE);
			mEditComment.requestFocus();
			imm.showSoftInput(mEditComment, 0);
			mEmoticonBtn.setImageResource(R.drawable.smiley_icon);
			isEmotion = true;
		}
	}

	/**
	 * Started for a result, so the caller receives the praise and comment data that finish puts in
	 * the intent.
	 */
	public static void redirect(Activity activity, String picId,
			int RESPONSE_CODE) {
		Intent intent = new Intent();
		intent.putExtra(PIC_ID, picId);
		intent.setClass(activity, PictureActivity.class);
		activity.startActivityForResult(intent, RESPONSE_CODE);
	}

	/**
	 * Each id gets a trailing separator: ["7","9"] gives "7;9;", and an empty list gives "".
	 */
	private String joinPraiseIds() {
		StringBuilder sb = new StringBuilder();
		for (String id : mPraiseIds) {
			sb.append(id).append(";");
		}
		return sb.toString();
	}

	/**
	 * Static copy of mCurrentPos, updated in onPageSelected and shared by all instances.
	 */
	static public int mCurrentPosForComment = 0;

	@Override
	public void finish() {
		Logger.i(TAG, "my finish");
		String ids = joinPraiseIds();
		Intent intent = new Intent();
		if (!DeviceUtil.isNull(ids)) {
			Logger.i(TAG, "praiseid is not null");
			intent.putExtra("ids", ids);
		}
		//将评论内容传回去
		if (mCommentNums.size() != 0) {
			Logger.i(TAG, "mCommentNums is not null");
			// HashMap.toString gives text like "{0=3, 2=1}", with entry order not guaranteed.
			intent.putExtra("comments", mCommentNums.toString());
			intent.putExtra("comment2picIDs", mCommentPicIDMap.toString());
		}
		imm.hideSoftInputFromWindow(mEditComment.getWindowToken(), 0);
		setResult(RESULT_OK, intent);
		super.finish();
	}

	/**
	 * Tapping the edit box or emoticon button does nothing unless logged in; send needs a current
	 * page and a network connection, and it clears the box after handing over the text.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.et_sendmessage:
			if (!StatusBarUtil.isSnsLogin_otherProcess())
				return;
			setEmotionVisibility(false);
			break;
		case R.id.send_btn:
			PictureFragment fragment = adapter.getActiveFragment(mCurrentPos);
			if (fragment != null) {
				if (!DeviceUtil.isConnectInternet(this)) {
					Toast.makeText(this, R.string.str_no_network,
							Toast.LENGTH_LONG).show();
					return;
				}
				// mPicComment holds the latest text via afterTextChanged and is null if nothing
				// has been typed yet.
				fragment.sendComment(mPicComment);
				mEditComment.setText("");
			}
			break;
		case R.id.emoticon_btn:
			if (!StatusBarUtil.isSnsLogin_otherProcess())
				return;
			if (isEmotion) {
				setEmotionVisibility(true);
			} else {
				setEmotionVisibility(false);
			}
			break;
		case R.id.tv_login_prompt:
			startActivity(new Intent(this, LoginActivity.class));
		}
	}

	/**
	 * Sets the title to nick only when requestCode equals the shown position, so results for other
	 * pages do not change it.
	 */
	public void setFaceAndNick(String name, String nick, int requestCode,
			boolean isQR) {
		if (mCurrentPos == requestCode) {
			actionBar.setTitle(nick);
		}

	}

	@Override
	public void onPageScrollStateChanged(int arg0) {

	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {

	}
	@Override
	public void onPageSelected(int pos) {
		PictureFragment fragment;
		Logger.d(TAG, "onPageSelected = " + pos);
		adapter.getActiveFragment(pos);
		this.mCurrentPos = pos;
		mCurrentPosForComment = pos;
		fragment = adapter.getActiveFragment(mCurrentPos);
		if (fragment != null && fragment.mPictureInfo != null) {
			actionBar.setTitle(fragment.mPictureInfo.nick);
			curIsPraise = fragment.mPictureInfo.isPraised;
			if (curIsPraise) {
				Logger.d(TAG, "has praise");
			} else {
				Logger.d(TAG, "has not praise");
			}
		} else {
			actionBar.setTitle(null);
			curIsPraise = false;
		}
		supportInvalidateOptionsMenu();
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	public String mPicComment;

	@Override
	public void afterTextChanged(Editable s) {
		// Caches the text that the send button passes to the fragment.
		mPicComment = mEditComment.getText().toString();
	}

	@Override
	public void onFocusChange(View view, boolean arg1) {
	}

	/**
	 * FragmentStatePagerAdapter saves and destroys off-screen pages; getItem records each new page
	 * in the activity's registry.
	 */
	public class MyAdapter extends FragmentStatePagerAdapter {
		final PictureActivity activity;

		public MyAdapter(PictureActivity activity, FragmentManager fm) {
			super(fm);
			this.activity = activity;
		}

		@Override
		public int getCount() {
			return activity.picIds.size();
		}

		@Override
		public Fragment getItem(int pos) {
			String url = activity.picIds.get(pos);
			activity.pictureId = pos;
			// Only the picture the activity was opened for inherits the praised flag from the
			// intent.
			PictureFragment fragment = PictureFragment.newInstance(url,
					activity.picPraised && url.equals(activity.picId));
			fragment.mPosition = pos;
			fragment.mWhere = activity.picFrom;
			activity.fragments.put(pos, fragment);
			return fragment;

		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// Drops the page from the registry so getActiveFragment returns null for it from now
			// on.
			activity.fragments.remove(position);
			PictureFragment fragment = getActiveFragment(position);
			if (fragment != null) {
				fragment.clean();
			}
			super.destroyItem(container, position, object);
		}

		public PictureFragment getActiveFragment(int position) {
			return activity.fragments.get(position);
		}
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// The first back press closes an open emoticon panel and is consumed; otherwise back
		// proceeds normally.
		if (event.getAction() == KeyEvent.ACTION_DOWN
				&& event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			if (emoticonFragment.getVisibility() == View.VISIBLE) {
				emoticonFragment.setVisibility(View.GONE);
				mEmoticonBtn.setBackgroundResource(R.drawable.bar_compose);
				isEmotion = true;
				return true;
			}
		}
		return super.dispatchKeyEvent(event);
	}

	/**
	 * Showing the keyboard and then hiding it leaves the panel gone, the keyboard hidden and
	 * isEmotion set to true.
	 */
	public void resetReplyStatus() {
		setEmotionVisibility(false);
		imm.hideSoftInputFromWindow(mEditComment.getApplicationWindowToken(), 0);
		emoticonFragment.setVisibility(View.GONE);
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Analytics session is opened here and closed in onStop, bracketing the visible period.
		FlurryAgent.onStartSession(this, "YOUR_FLURRY_API_KEY");
	}

	@Override
	protected void onStop() {
		super.onStop();
		FlurryAgent.onEndSession(this);

	}
}
