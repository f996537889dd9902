/*
 * Presents the app's settings screen. Unit, auto-update, notification and clock-animation toggles
 * write straight to StatusBarUtil preferences, while clickable rows open dialogs for the update
 * interval, the start and end update times, the clock animation and widget background options, and
 * a skin reset. Social rows bind or unbind Facebook, Twitter, Sina, Tencent and Kakao accounts:
 * each channel's bound flag sits in snsChannelStates, indexed by ShareChannel ordinal, and is
 * seeded from stored account rows in onCreate. Authorization listeners post a numeric code to the
 * handler, which updates the row on the UI thread. onCreate applies the locale before inflating
 * the layout and fills snsChannelStates before bindSnsAccounts reads it; onDestroy refreshes
 * MainActivity's weather pages so changed settings show there.
 */
package com.dradenix.moweather;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;
import android.widget.ToggleButton;

import cn.sharesdk.facebook.Facebook;
import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.weibo.TencentWeibo;
import cn.sharesdk.twitter.Twitter;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.MenuItem;
import com.flurry.android.FlurryAgent;
import com.kakao.APIErrorResult;
import com.kakao.MeResponseCallback;
import com.kakao.Session;
import com.kakao.SessionCallback;
import com.kakao.UserManagement;
import com.kakao.UserProfile;
import com.kakao.widget.LoginButton;
import com.dradenix.moweather.common.Gl;
import com.dradenix.moweather.common.Logger;
import com.dradenix.moweather.service.NotifyService;
import com.dradenix.moweather.common.SnsType;
import com.dradenix.moweather.common.StatusBarUtil;
import com.dradenix.moweather.service.WeatherUpdateService;
import com.dradenix.moweather.common.WeatherUtil;
import com.dradenix.moweather.sns.PhotoShareManager;
import com.dradenix.moweather.sns.ShareChannel;
import com.dradenix.moweather.sns.auth.ShareAuthStore;
import com.dradenix.moweather.sns.model.MessageCounter;
import com.dradenix.moweather.sns.model.SnsBlogInfo;
import com.dradenix.moweather.data.liveview.SnsUserInfo;
import com.dradenix.moweather.sns.view.AlertDialogBuilder;
import com.dradenix.moweather.view.CustomDialog;
import com.dradenix.moweather.util.DeviceUtil;
import com.dradenix.moweather.util.DisplayUtil;
import com.dradenix.moweather.util.WindowUtil;
import com.dradenix.moweather.util.db.AccountDbHelper;
import com.dradenix.moweather.util.db.SnsUserInfoManager;
import com.dradenix.moweather.widget.WidgetHotAreaSetting;
import com.dradenix.moweather.widget.WidgetManager;
import com.dradenix.moweather.widget.WidgetUpdateType;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import com.dradenix.moweather.activity.main.MainActivity;
import com.dradenix.moweather.activity.main.MainPagerAdapter;
import com.dradenix.moweather.activity.main.WeatherFragment;
import com.dradenix.moweather.activity.settings.MojiAboutActivity;
import com.dradenix.moweather.activity.settings.SuggestActivity;

/**
 * 设置界面Activity
 */
public class SettingActivity extends SherlockFragmentActivity implements
		View.OnClickListener, CompoundButton.OnCheckedChangeListener {

	static final String TAG = SettingActivity.class.getSimpleName();

	/**
	 * Static handle to the live screen: set in onCreate and cleared in onDestroy, so other classes
	 * see null whenever no settings screen exists.
	 */
	public static SettingActivity instance = null;
	// 温度、距离、气压等切换开关
	private ToggleButton degreeSwitch, distanceSwitch;
	private ToggleButton pressureSwitch;
	private ToggleButton autoUpdateSwitch;
	private ToggleButton notifySwitch;
	private RelativeLayout intervalLayout;
	private RelativeLayout startTimeLayout;
	private RelativeLayout endTimeLayout;
	private RelativeLayout facebookLayout,twitterLayout;
	private RelativeLayout sinaLayout;
	private RelativeLayout tencentLayout;
	private RelativeLayout kakaoLayout;
	public ScrollView mScrollView;
	private RelativeLayout feedbackLayout;// 意见反馈
	private RelativeLayout rateLayout;// 评分
	private RelativeLayout aboutLayout;// 关于
	/**
	 * Shared by the interval dialog and the time picker dialog; each call overwrites it with the
	 * newest dialog.
	 */
	private Dialog intervalDialog;
	private RelativeLayout clockAnimationLayout;
	private RelativeLayout weatherBackgroundLayout;
	private RelativeLayout widgetHotAreaLayout;
	private RelativeLayout resetSkinLayout;

	private ToggleButton clockAnimationSwitch;
	TextView intervalText, startTimeText, endTimeText;
	TextView facebookNameText,twitterNameText;
	TextView sinaNameText;
	TextView tencentNameText;
	TextView kakaoNameText;
	ImageView facebookIcon,twitterIcon;
	ImageView sinaIcon;
	ImageView tencentIcon;
	ImageView kakaoIcon;
	private TextView languageText;
	/**
	 * Created in bindSnsAccounts and reused by every unbind confirmation to delete that channel's
	 * stored account row.
	 */
	AccountDbHelper snsBlogManager;

	/**
	 * Assigned on each tap of a social row and read again inside the unbind confirmation
	 * callbacks, so the dialog acts on the platform fetched for that tap.
	 */
	Platform fbPlatform, twPlatform,sinaPlatform, tencentPlatform;
	/**
	 * Rows read once from AccountDbHelper in bindSnsAccounts; a null entry means no stored account
	 * for that channel.
	 */
	private SnsBlogInfo fbBlog, twBlog,sinaBlog, tencentBlog, kakaoBlog;

	private UserProfile kakaoProfile;

	/**
	 * One state slot per ShareChannel value before the end marker, indexed by ordinal; slots stay
	 * null until initChannelStates fills them, and every lookup here depends on that having run.
	 */
	SnsUserInfo[] snsChannelStates = new SnsUserInfo[ShareChannel.end.ordinal()];


    /**
     * Held in a field so the cancel row built inside showOptionDialog can dismiss the dialog that
     * is created only after that row exists.
     */
    Dialog widgetDialog;
    private TextView weatherBackgroundText;
    private TextView clockAnimationText;
    /**
     * Receives codes from the ShareSDK listeners and requestKakaoProfile: -1 for failure, 99 for
     * cancel, and 1 to 5 for success on Sina, Tencent, Facebook, Twitter and Kakao. It is built
     * when the activity is constructed on the main thread, so the success cases can touch views
     * whatever thread posted the message.
     */
    @SuppressLint("HandlerLeak")
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
    		
    		// Every case shows the matching toast first; only the success codes then mark the
    		// channel bound and switch its row to the nickname and authorized icon.
    		switch (msg.what) {
    		case -1:
				showSnsResultToast(-1);
    			break;
    		// The nickname was written into the Sina slot by the listener before it posted, so it
    		// is read back from snsChannelStates rather than from the message.
    		case 1:
				showSnsResultToast(1);
    			snsChannelStates[ShareChannel.CHANNEL_SINA.ordinal()].isBind=true;
				sinaNameText.setText(snsChannelStates[ShareChannel.CHANNEL_SINA.ordinal()].getSnsUserNickName());
				sinaIcon.setImageResource(R.drawable.autorized);    
    			break;
    		case 2:
				showSnsResultToast(2);
    			snsChannelStates[ShareChannel.CHANNEL_TENCENT.ordinal()].isBind=true;
				tencentNameText.setText(snsChannelStates[ShareChannel.CHANNEL_TENCENT.ordinal()].getSnsUserNickName());
				tencentIcon.setImageResource(R.drawable.autorized);
				
    			break;
    		case 3:
				showSnsResultToast(3);
    			snsChannelStates[ShareChannel.CHANNEL_FACEBOOK.ordinal()].isBind=true;
				facebookNameText.setText(snsChannelStates[ShareChannel.CHANNEL_FACEBOOK.ordinal()].getSnsUserNickName());
				facebookIcon.setImageResource(R.drawable.autorized);
				
    			break;
    		case 4:
    			showSnsResultToast(4);
    			snsChannelStates[ShareChannel.CHANNEL_TWITTER.ordinal()].isBind=true;
    			twitterNameText.setText(snsChannelStates[ShareChannel.CHANNEL_TWITTER.ordinal()].getSnsUserNickName());
    			twitterIcon.setImageResource(R.drawable.autorized);
    			break;
    		case 5:
				showSnsResultToast(5);
    			snsChannelStates[ShareChannel.CHANNEL_KAKAO.ordinal()].isBind=true;
				kakaoNameText.setText(snsChannelStates[ShareChannel.CHANNEL_KAKAO.ordinal()].getSnsUserNickName());
				kakaoIcon.setImageResource(R.drawable.autorized);
    			break;
    		// Cancel only shows a toast; the channel's bound flag and row stay as they were.
    		case 99:
				showSnsResultToast(99);
    			break;
    		}
		};
	};

	/**
	 * 用户信息管理类
	 */
	SnsUserInfoManager snsUserInfoManager;

	/**
	 * Fills every slot with a fresh SnsUserInfo, whose isBind starts false until bindSnsAccounts
	 * or a login callback sets it.
	 */
	private void initChannelStates() {
		for(int i=0;i<ShareChannel.end.ordinal();i++){
			SnsUserInfo state=new SnsUserInfo();
			snsChannelStates[i]=state;
		}
	}

	/**
	 * Order matters here: the locale is applied before setContentView so inflated strings use the
	 * chosen language, listeners are attached before refreshSettingsViews, and the channel states
	 * are created before bindSnsAccounts reads them.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Logger.d(TAG, "onCreate");

		applyLocale();

		// Published before any view lookup so the static reference is available as soon as the
		// layout exists.
		instance = this;
		setContentView(R.layout.activity_setting);
		WindowUtil.hide(getWindow().getDecorView());

		snsUserInfoManager = new SnsUserInfoManager(this);
		
		mScrollView = (ScrollView) findViewById(android.R.id.list);
		degreeSwitch = (ToggleButton) findViewById(R.id.degree_switch);
		distanceSwitch = (ToggleButton) findViewById(R.id.distance_switch);
		pressureSwitch = (ToggleButton) findViewById(R.id.pressure_switch);
		autoUpdateSwitch = (ToggleButton) findViewById(R.id.auto_update_switch);
		notifySwitch = (ToggleButton) findViewById(R.id.notify_switch);
		intervalLayout = (RelativeLayout) findViewById(R.id.interval_setting_layout);
		startTimeLayout = (RelativeLayout) findViewById(R.id.start_time_setting_layout);
		endTimeLayout = (RelativeLayout) findViewById(R.id.end_time_setting_layout);

		facebookLayout = (RelativeLayout) findViewById(R.id.facebook_setting_layout);
		twitterLayout = (RelativeLayout) findViewById(R.id.twitter_setting_layout);
		kakaoLayout = (RelativeLayout) findViewById(R.id.kakao_setting_layout);
		sinaLayout = (RelativeLayout) findViewById(R.id.sina_setting_layout);
		tencentLayout = (RelativeLayout) findViewById(R.id.tencent_setting_layout);
		
		// Korean devices see Kakao and lose Twitter, Sina and Tencent; English devices lose only
		// Sina and Tencent; any other locale keeps the layout's own visibility.
		if (DeviceUtil.isKorean(this)) {
			twitterLayout.setVisibility(View.GONE);
			sinaLayout.setVisibility(View.GONE);
			tencentLayout.setVisibility(View.GONE);
			kakaoLayout.setVisibility(View.VISIBLE);
			// Initializes a Kakao session, closes it through the same callback, then initializes
			// again, leaving a fresh session with sessionCallback registered; authorizeKakao
			// repeats this sequence before each login.
			Session.initializeSession(this, sessionCallback);
			Session.getCurrentSession().close(sessionCallback);
			Session.initializeSession(this, sessionCallback);
			// The embedded Kakao login button reports to sessionCallback, which authorizeKakao
			// later relies on when it clicks this button programmatically.
			LoginButton loginButton = (LoginButton) kakaoLayout.findViewById(R.id.com_kakao_login_btn);
			loginButton.setLoginSessionCallback(sessionCallback);
		} else if (DeviceUtil.isEnglish(this)) {
			sinaLayout.setVisibility(View.GONE);
			tencentLayout.setVisibility(View.GONE);
			findViewById(R.id.tencent_setting_layout_ln).setVisibility(View.GONE);
		}
		
		changeLanguageLayout = (RelativeLayout) findViewById(R.id.change_language_setting_layout);
		feedbackLayout = (RelativeLayout) findViewById(R.id.feedback_setting_layout);
		rateLayout = (RelativeLayout) findViewById(R.id.rate_setting_layout);
		aboutLayout = (RelativeLayout) findViewById(R.id.about_setting_layout);

		endTimeText = (TextView) findViewById(R.id.end_time_setting_value);
		startTimeText = (TextView) findViewById(R.id.start_time_setting_value);
		intervalText = (TextView) findViewById(R.id.interval_setting_value);
		facebookNameText = (TextView) findViewById(R.id.facebook_name_text);
		twitterNameText = (TextView) findViewById(R.id.twitter_name_text);
		sinaNameText = (TextView) findViewById(R.id.sina_name_text);
		tencentNameText = (TextView) findViewById(R.id.tencent_name_text);
		kakaoNameText = (TextView) findViewById(R.id.kakao_name_text);
		facebookIcon = (ImageView) findViewById(R.id.facebook_icon);
		twitterIcon = (ImageView) findViewById(R.id.twitter_icon);
		sinaIcon = (ImageView) findViewById(R.id.sina_icon);
		tencentIcon = (ImageView) findViewById(R.id.tencent_icon);
		kakaoIcon = (ImageView) findViewById(R.id.kakao_icon);
		languageText = (TextView) findViewById(R.id.change_language_value);
		
		clockAnimationLayout = (RelativeLayout) findViewById(R.id.clock_animation_setting_layout);
		weatherBackgroundLayout = (RelativeLayout) findViewById(R.id.weather_background_layout);
		widgetHotAreaLayout = (RelativeLayout) findViewById(R.id.widget_hot_area_layout);
		resetSkinLayout = (RelativeLayout) findViewById(R.id.reset_skin_layout);
		weatherBackgroundText = (TextView) findViewById(R.id.widget_background_setting_value);
        clockAnimationText = (TextView) findViewById(R.id.clock_animation_setting_value);
        clockAnimationSwitch = (ToggleButton)  findViewById(R.id.clock_animation_switch);
        clockAnimationSwitch = (ToggleButton)  findViewById(R.id.clock_animation_switch);
        
        clockAnimationSwitch = (ToggleButton)  findViewById(R.id.clock_animation_switch);
        
		
		clockAnimationLayout.setOnClickListener(this);
        weatherBackgroundLayout.setOnClickListener(this);
        widgetHotAreaLayout.setOnClickListener(this);
        resetSkinLayout.setOnClickListener(this);
        clockAnimationSwitch.setOnCheckedChangeListener(this);

		// 设置各个监听
		degreeSwitch.setOnCheckedChangeListener(this);
		distanceSwitch.setOnCheckedChangeListener(this);
		pressureSwitch.setOnCheckedChangeListener(this);
		autoUpdateSwitch.setOnCheckedChangeListener(this);
		notifySwitch.setOnCheckedChangeListener(this);
		intervalLayout.setOnClickListener(this);
		startTimeLayout.setOnClickListener(this);
		endTimeLayout.setOnClickListener(this);

		facebookLayout.setOnClickListener(this);
		twitterLayout.setOnClickListener(this);
		kakaoLayout.setOnClickListener(this);
		sinaLayout.setOnClickListener(this);
		tencentLayout.setOnClickListener(this);
		
		changeLanguageLayout.setOnClickListener(this);
		feedbackLayout.setOnClickListener(this);
		rateLayout.setOnClickListener(this);
		aboutLayout.setOnClickListener(this);
		// Listeners are already attached, so any toggle whose stored value differs from the layout
		// default fires onCheckedChanged here, since CompoundButton calls its listener only on a
		// real change; a stored auto-update of true, for example, reschedules the update service.
		refreshSettingsViews();
		
		// Must precede bindSnsAccounts, which writes isBind into these slots and would hit null
		// entries otherwise.
		initChannelStates();
		
		bindSnsAccounts();
		
		// Runs after the clock animation listener is attached, so restoring the switch writes the
		// same value back through onCheckedChanged.
		refreshClockAnimationViews();
		FlurryAgent.logEvent("ppv_setting");
	}

	/**
	 * Looked up in onCreate alongside the other rows, though declared after it.
	 */
	private RelativeLayout changeLanguageLayout;

	/**
	 * Sets the resource configuration to the language chosen in settings, then resets
	 * WeatherUtil's cached resources so later lookups use the new locale.
	 */
	private void applyLocale() {
		Configuration config = getResources().getConfiguration();
		DisplayMetrics dm = getResources().getDisplayMetrics();
		// The stored display-language index selects from Gl.sLocales; refreshSettingsViews reads
		// the same index against Gl.sLanguages, with 0 shown as following the system.
		config.locale = Gl.sLocales[StatusBarUtil.getDisplayLanguage()];
		getResources().updateConfiguration(config, dm);

		WeatherUtil.resetResoures();
	}

	/**
	 * Seeds each channel row from the account database: a stored row marks the slot bound and
	 * shows the saved user name and authorized icon; a missing row leaves the default empty row.
	 */
	private void bindSnsAccounts() {
		snsBlogManager = new AccountDbHelper(this);

		// Accounts are keyed by the ShareChannel name string, the same key the unbind handlers
		// pass to deleteAccountByShareType.
		fbBlog = snsBlogManager
				.getBlogByShareType(ShareChannel.CHANNEL_FACEBOOK.toString());
		twBlog = snsBlogManager
				.getBlogByShareType(ShareChannel.CHANNEL_TWITTER.toString());
		sinaBlog = snsBlogManager
				.getBlogByShareType(ShareChannel.CHANNEL_SINA.toString());
		tencentBlog = snsBlogManager
				.getBlogByShareType(ShareChannel.CHANNEL_TENCENT.toString());
		kakaoBlog = snsBlogManager
				.getBlogByShareType(ShareChannel.CHANNEL_KAKAO.toString());

		if (fbBlog != null) {
			snsChannelStates[ShareChannel.CHANNEL_FACEBOOK.ordinal()].isBind=true;
			facebookNameText.setText(fbBlog.userName);
			facebookIcon.setImageResource(R.drawable.autorized);
		}
		if (twBlog != null) {
			snsChannelStates[ShareChannel.CHANNEL_TWITTER.ordinal()].isBind=true;
			twitterNameText.setText(twBlog.userName);
			twitterIcon.setImageResource(R.drawable.autorized);
		}
		if (sinaBlog != null) {
			snsChannelStates[ShareChannel.CHANNEL_SINA.ordinal()].isBind=true;
			sinaNameText.setText(sinaBlog.userName);
			sinaIcon.setImageResource(R.drawable.autorized);
		}
		if (tencentBlog != null) {
			snsChannelStates[ShareChannel.CHANNEL_TENCENT.ordinal()].isBind=true;
			tencentNameText.setText(tencentBlog.userName);
			tencentIcon.setImageResource(R.drawable.autorized);
		}
		if (kakaoBlog != null) {
			snsChannelStates[ShareChannel.CHANNEL_KAKAO.ordinal()].isBind=true;
			kakaoNameText.setText(kakaoBlog.userName);
			kakaoIcon.setImageResource(R.drawable.autorized);
		}
	}

	/**
	 * The action bar home arrow, enabled in refreshSettingsViews, closes the screen; other items
	 * fall through to the superclass.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {

		case android.R.id.home:
			finish();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Sets up the action bar, then copies every stored preference into its toggle or text view.
	 */
	private void refreshSettingsViews() {
		ActionBar actionBar = getSupportActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);
		DeviceUtil.setActionBarShowHome(actionBar);
		actionBar.setTitle(R.string.setting);

		// The three unit switches share one getter keyed by preference name; onCheckedChanged
		// writes back under the same keys.
		degreeSwitch.setChecked(StatusBarUtil.getUnit("unit_degree"));
		distanceSwitch.setChecked(StatusBarUtil.getUnit("unit_distance"));
		pressureSwitch.setChecked(StatusBarUtil.getUnit("unit_pressure"));
		autoUpdateSwitch.setChecked(StatusBarUtil.isAutoUpdate());
		notifySwitch.setChecked(StatusBarUtil.getNotifyWeatherSwitch());
		// The interval is stored as a float, so a value of 2.0 would display as "2.0" without
		// trimTrailingZero; it becomes "2" followed by the hour label.
		intervalText.setText(trimTrailingZero(String.valueOf(StatusBarUtil
				.getUpdateInterval())) + getString(R.string.hour));
		startTimeText.setText(StatusBarUtil.getUpdateStartTime());
		endTimeText.setText(StatusBarUtil.getUpdateEndTime());
		
		// Index 0 means following the system language and uses a fixed string; any other index is
		// looked up in Gl.sLanguages.
		int lang = StatusBarUtil.getDisplayLanguage();
		if (lang == 0) {
			languageText.setText(R.string.follow_the_system);
		} else {
			languageText.setText(Gl.sLanguages[lang]);
		}
	}

	/**
	 * Dispatches by comparing the clicked view to each stored row reference, so a row added to the
	 * layout needs both a listener in onCreate and a branch here.
	 */
	@Override
	public void onClick(View view) {
		if (view == intervalLayout) {
			showIntervalDialog();
		} else if (view == startTimeLayout) {
			showTimePicker(true);
		} else if (view == endTimeLayout) {
			showTimePicker(false);
		} else if (view == facebookLayout) {
			// Each social row passes the channel's current bound flag: false starts authorization,
			// true opens the unbind confirmation.
			authorizeFacebook(snsChannelStates[ShareChannel.CHANNEL_FACEBOOK.ordinal()].isBind);
		} else if (view == twitterLayout) {
			authorizeTwitter(snsChannelStates[ShareChannel.CHANNEL_TWITTER.ordinal()].isBind);
		} else if (view == sinaLayout) {
			authorizeSina(snsChannelStates[ShareChannel.CHANNEL_SINA.ordinal()].isBind);
		} else if (view == tencentLayout) {
			authorizeTencent(snsChannelStates[ShareChannel.CHANNEL_TENCENT.ordinal()].isBind);
		} else if (view == kakaoLayout) {
			authorizeKakao(snsChannelStates[ShareChannel.CHANNEL_KAKAO.ordinal()].isBind);
		} else if (view == feedbackLayout) {
			Intent intent = new Intent(this, SuggestActivity.class);
			startActivity(intent);
		} else if (view == rateLayout) {
			// Builds with partner ID "7003" open a store web page in the browser instead of
			// checking for Google Play.
			if(Gl.getPartnerID().equals("7003")){
				Intent intent = new Intent(Intent.ACTION_VIEW,Uri.parse("http://www.amazon.com/MoWeather-Forecast-Weather-Photos/dp/B00I2A4N26/ref=sr_1_1?ie=UTF8&qid=1402018968&sr=8-1&keywords=moweather"));  
				startActivity(intent);
			}else{
				// On other builds the Play Store link is used only when the Play Store package is
				// installed; otherwise a toast reports that it is missing.
				if (isAndroidMarketAvailable(this)) {
					Intent intent = new Intent(Intent.ACTION_VIEW, Uri
							.parse("market://details?id=com.dradenix.moweather"));
					// Restricting the intent to the Play Store package keeps other apps that
					// handle market links from receiving it.
					intent.setPackage("com.android.vending");

					startActivity(intent);
				} else {
					Toast.makeText(this, getString(R.string.no_google_play), Toast.LENGTH_LONG).show();
				}
			}
		} else if (view == aboutLayout) {
			Intent intent = new Intent(this, MojiAboutActivity.class);
			startActivity(intent);
		}else if (view == changeLanguageLayout){
			Intent intent = new Intent(this, ChangeLanguageActivity.class);
			startActivity(intent);
		}else if(view == clockAnimationLayout){
		    showOptionDialog(0);
        }else if(view == weatherBackgroundLayout){
            showOptionDialog(1);
        }else if(view == widgetHotAreaLayout){
        	Intent intent = new Intent(this,WidgetHotAreaSetting.class);
			startActivity(intent);
        }else if(view == resetSkinLayout){
            showResetSkinDialog();
        }
	}
	
	/**
	 * FaceBook 授权登录
	 */
	private void authorizeFacebook(boolean isBind) {
		// Binding and unbinding Facebook both go through the ShareSDK platform fetched here,
		// stored in fbPlatform for the dialog callback.
		fbPlatform = ShareSDK.getPlatform(this, Facebook.NAME);
		if (!isBind) {
			// A still-valid earlier account is removed first, so authorize starts a fresh login
			// instead of reusing old credentials.
			if (fbPlatform.isValid()) {
				fbPlatform.removeAccount();
			}
			fbPlatform
					.setPlatformActionListener(new PlatformActionListener() {
						@Override
						public void onError(Platform platform, int action,
								Throwable t) {
							Message msg = new Message();
							msg.what = -1;
							handler.sendMessage(msg);

							t.printStackTrace();
						}

						@Override
						public void onComplete(Platform platform, int action,
								HashMap<String, Object> res) {
							// The nickname is stored in the channel slot before posting code 3,
							// because the handler reads it from there to fill the row.
							snsChannelStates[ShareChannel.CHANNEL_FACEBOOK.ordinal()].setSnsUserNickName(
									platform.getDb().getUserName());
							// Persists user id, name, token and icon URL under the Facebook
							// channel; the false argument is passed unchanged to ShareAuthStore.
							ShareAuthStore.saveAuthInfo(
									platform.getDb().getUserId(),
									platform.getDb().getUserName(),
									platform.getDb().getToken(),
									SettingActivity.this, false,
									ShareChannel.CHANNEL_FACEBOOK,
									platform.getDb().getUserIcon());
							// Posting to the handler instead of touching views keeps all row
							// updates on the UI thread.
							Message msg = new Message();
				    		msg.what = 3;
				    		handler.sendMessage(msg);
						}

						@Override
						public void onCancel(Platform platform, int action) {
				    		Message msg = new Message();
				    		msg.what = 99;
				    		handler.sendMessage(msg);
						}
					});
			fbPlatform.authorize();
		} else {
			// Unbinding needs confirmation; cancelling the dialog leaves the account and row
			// unchanged.
			new AlertDialogBuilder(this)
					.setTitle(R.string.tip)
					.setMessage(R.string.cancel_auth_notice)
					.setCanceledOnTouchOutside(true)
					.setPositiveButton(R.string.ok,
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									// Confirmed unbind clears the ShareSDK account, the bound
									// flag, the stored row and the displayed name and icon, in
									// that order.
									if (fbPlatform.isValid()) {
										fbPlatform.removeAccount();
									}

									snsChannelStates[ShareChannel.CHANNEL_FACEBOOK.ordinal()].isBind=false;
									snsBlogManager
											.deleteAccountByShareType(ShareChannel.CHANNEL_FACEBOOK
													.toString());

									facebookNameText.setText("");
									facebookIcon.setImageResource(R.drawable.left_pic);
									
									// When the app's SNS login was made through Facebook, removing
									// the binding also logs the user out via clearSnsLogin; a
									// login through another channel is kept.
									if (StatusBarUtil.isSnsLogin()) {
										if (snsUserInfoManager.getSnsUserInfo() != null) {
											int loginType = Integer
													.parseInt(snsUserInfoManager
															.getSnsUserInfo()
															.getLoginType());
											if (loginType == SnsType.Facebook.ordinal()) {
												clearSnsLogin();
											}
										}
									}
								}
							})
					.setNegativeButton(R.string.cancel,
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
								}
							}).show();
		}
	}
	
	/**
	 * 腾讯 授权登录
	 */
	private void authorizeTencent(boolean isBind) {
		// Same flow as authorizeFacebook with Tencent's platform, result code 2 and its own
		// confirmation text.
		tencentPlatform = ShareSDK.getPlatform(this, TencentWeibo.NAME);
		if (!isBind) {
			if (tencentPlatform.isValid()) {
				tencentPlatform.removeAccount();
			}
			tencentPlatform
					.setPlatformActionListener(new PlatformActionListener() {
						@Override
						public void onError(Platform platform, int action, Throwable t) {
							Message msg = new Message();
							msg.what = -1;
							handler.sendMessage(msg);

							t.printStackTrace();
						}

						@Override
						public void onComplete(Platform platform, int action, HashMap<String, Object> res) {
							snsChannelStates[ShareChannel.CHANNEL_TENCENT.ordinal()].setSnsUserNickName(
									platform.getDb().getUserName());
							// Unlike the other channels, Tencent's icon URL is stored with "/120"
							// appended.
							ShareAuthStore.saveAuthInfo(
									platform.getDb().getUserId(),
									platform.getDb().getUserName(),
									platform.getDb().getToken(),
									SettingActivity.this, false,
									ShareChannel.CHANNEL_TENCENT,
									platform.getDb().getUserIcon()+"/120");
							Message msg = new Message();
				    		msg.what = 2;
				    		handler.sendMessage(msg);
						}

						@Override
						public void onCancel(Platform platform, int action) {
				    		Message msg = new Message();
				    		msg.what = 99;
				    		handler.sendMessage(msg);
						}
					});
			tencentPlatform.authorize();
		} else {
			new AlertDialogBuilder(this)
					.setTitle(R.string.tip)
					.setMessage(R.string.cancel_auth_notice_1)
					.setCanceledOnTouchOutside(true)
					.setPositiveButton(R.string.ok,
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									if (tencentPlatform.isValid()) {
										tencentPlatform.removeAccount();
									}

									snsChannelStates[ShareChannel.CHANNEL_TENCENT.ordinal()].isBind=false;
									snsBlogManager
											.deleteAccountByShareType(ShareChannel.CHANNEL_TENCENT
													.toString());

									tencentNameText.setText("");
									tencentIcon.setImageResource(R.drawable.left_pic);
									
									if (StatusBarUtil.isSnsLogin()) {
										if (snsUserInfoManager.getSnsUserInfo() != null) {
											int loginType = Integer
													.parseInt(snsUserInfoManager
															.getSnsUserInfo()
															.getLoginType());
											if (loginType == SnsType.Tencent.ordinal()) {
												clearSnsLogin();
											}
										}
									}
								}
							})
					.setNegativeButton(R.string.cancel,
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
								}
							}).show();
		}
	}
	
	/**
	 * One callback instance shared by onCreate and authorizeKakao for every Kakao session call,
	 * built with this activity.
	 */
	final SessionCallback sessionCallback = new KakaoSessionCallback(this);

	/**
	 * Kakao 授权登录
	 */
	private void authorizeKakao(boolean isBind) {
		// Refreshes kakaoProfile from the Kakao SDK cache on each tap, before either branch runs.
		kakaoProfile = UserProfile.loadFromCache();
		if (!isBind) {
			// Resets the session as onCreate does, then clicks the Kakao login button so the SDK's
			// login flow reports to sessionCallback.
			Session.initializeSession(this, sessionCallback);
			Session.getCurrentSession().close(sessionCallback);
			Session.initializeSession(this, sessionCallback);
			LoginButton loginButton = (LoginButton) kakaoLayout.findViewById(R.id.com_kakao_login_btn);
			loginButton.setLoginSessionCallback(sessionCallback);
			((LoginButton) kakaoLayout.findViewById(R.id.com_kakao_login_btn)).performClick();
		} else {
			new AlertDialogBuilder(this)
					.setTitle(R.string.tip)
					.setMessage(R.string.cancel_auth_notice_5)
					.setCanceledOnTouchOutside(true)
					.setPositiveButton(R.string.ok,
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									// Kakao has no ShareSDK platform, so unbinding closes the
									// current Kakao session instead of removing an account.
									Session.getCurrentSession().close(sessionCallback);

									snsChannelStates[ShareChannel.CHANNEL_KAKAO.ordinal()].isBind = false;
									snsBlogManager.deleteAccountByShareType(ShareChannel.CHANNEL_KAKAO.toString());

									kakaoNameText.setText("");
									kakaoIcon.setImageResource(R.drawable.left_pic);

									if (StatusBarUtil.isSnsLogin()) {
										if (snsUserInfoManager.getSnsUserInfo() != null) {
											int loginType = Integer.parseInt(snsUserInfoManager.getSnsUserInfo().getLoginType());
											if (loginType == SnsType.Kakao.ordinal()) {
												clearSnsLogin();
											}
										}
									}
								}
							})
					.setNegativeButton(R.string.cancel,
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
								}
							}).show();
		}
	}
	
	/**
	 * 新浪微博 授权登录
	 */
	private void authorizeSina(boolean isBind) {
		// Same flow as authorizeFacebook with Sina's platform and result code 1.
		sinaPlatform = ShareSDK.getPlatform(this, SinaWeibo.NAME);
		if (!isBind) {
			if (sinaPlatform.isValid()) {
				sinaPlatform.removeAccount();
			}
			sinaPlatform
					.setPlatformActionListener(new PlatformActionListener() {
						@Override
						public void onError(Platform platform, int action,
								Throwable t) {
							Message msg = new Message();
							msg.what = -1;
							handler.sendMessage(msg);

							t.printStackTrace();
						}

						@Override
						public void onComplete(Platform platform, int action,
								HashMap<String, Object> res) {
							snsChannelStates[ShareChannel.CHANNEL_SINA.ordinal()].setSnsUserNickName(
									platform.getDb().getUserName());
							ShareAuthStore.saveAuthInfo(
									platform.getDb().getUserId(),
									platform.getDb().getUserName(),
									platform.getDb().getToken(),
									SettingActivity.this, false,
									ShareChannel.CHANNEL_SINA,
									platform.getDb().getUserIcon());
							Message msg = new Message();
				    		msg.what = 1;
				    		handler.sendMessage(msg);
						}

						@Override
						public void onCancel(Platform platform, int action) {
				    		Message msg = new Message();
				    		msg.what = 99;
				    		handler.sendMessage(msg);
						}
					});
			// 关闭sso授权
			sinaPlatform.SSOSetting(false);

			// SSOSetting is applied before authorize so it takes effect for this attempt.
			sinaPlatform.authorize();
		} else {
			new AlertDialogBuilder(this)
					.setTitle(R.string.tip)
					.setMessage(R.string.cancel_auth_notice_0)
					.setCanceledOnTouchOutside(true)
					.setPositiveButton(R.string.ok,
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									if (sinaPlatform.isValid()) {
										sinaPlatform.removeAccount();
									}

									snsChannelStates[ShareChannel.CHANNEL_SINA.ordinal()].isBind=false;
									snsBlogManager
											.deleteAccountByShareType(ShareChannel.CHANNEL_SINA
													.toString());

									sinaNameText.setText("");
									sinaIcon.setImageResource(R.drawable.left_pic);
									
									if (StatusBarUtil.isSnsLogin()) {
										if (snsUserInfoManager.getSnsUserInfo() != null) {
											int loginType = Integer
													.parseInt(snsUserInfoManager
															.getSnsUserInfo()
															.getLoginType());
											if (loginType == SnsType.Sina.ordinal()) {
												clearSnsLogin();
											}
										}
									}
								}
							})
					.setNegativeButton(R.string.cancel,
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
								}
							}).show();
		}
	}
	
	/**
	 * Twitter 授权登录
	 */
	private void authorizeTwitter(boolean isBind) {
		// Same flow as authorizeFacebook with Twitter's platform and result code 4.
		twPlatform = ShareSDK.getPlatform(this, Twitter.NAME);
		if (!isBind) {
			if (twPlatform.isValid()) {
				twPlatform.removeAccount();
			}
			twPlatform
					.setPlatformActionListener(new PlatformActionListener() {
						@Override
						public void onError(Platform platform, int action,
								Throwable t) {
							Message msg = new Message();
							msg.what = -1;
							handler.sendMessage(msg);

							t.printStackTrace();
						}

						@Override
						public void onComplete(Platform platform, int action,
								HashMap<String, Object> res) {
							snsChannelStates[ShareChannel.CHANNEL_TWITTER.ordinal()].setSnsUserNickName(
									platform.getDb().getUserName());
							ShareAuthStore.saveAuthInfo(
									platform.getDb().getUserId(),
									platform.getDb().getUserName(),
									platform.getDb().getToken(),
									SettingActivity.this, false,
									ShareChannel.CHANNEL_TWITTER,
									platform.getDb().getUserIcon());
							Message msg = new Message();
				    		msg.what = 4;
				    		handler.sendMessage(msg);
						}

						@Override
						public void onCancel(Platform platform, int action) {
				    		Message msg = new Message();
				    		msg.what = 99;
				    		handler.sendMessage(msg);
						}
					});

			twPlatform.authorize();
		} else {
			new AlertDialogBuilder(this)
					.setTitle(R.string.tip)
					.setMessage(R.string.cancel_auth_notice_2)
					.setCanceledOnTouchOutside(true)
					.setPositiveButton(R.string.ok,
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									if (twPlatform.isValid()) {
										twPlatform.removeAccount();
									}

									snsChannelStates[ShareChannel.CHANNEL_TWITTER.ordinal()].isBind=false;
									snsBlogManager
											.deleteAccountByShareType(ShareChannel.CHANNEL_TWITTER
													.toString());

									twitterNameText.setText("");
									twitterIcon.setImageResource(R.drawable.left_pic);
									
									if (StatusBarUtil.isSnsLogin()) {
										if (snsUserInfoManager.getSnsUserInfo() != null) {
											int loginType = Integer
													.parseInt(snsUserInfoManager
															.getSnsUserInfo()
															.getLoginType());
											if (loginType == SnsType.Twitter.ordinal()) {
												clearSnsLogin();
											}
										}
									}
								}
							})
					.setNegativeButton(R.string.cancel,
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
								}
							}).show();
		}
	}

	/**
	 * Clears the stored SNS user, the login flags and the cached social counters, and the main
	 * screen's face when it shows one.
	 */
	final void clearSnsLogin() {
		// 删除数据库中用户信息
		if (snsUserInfoManager.getSnsUserInfo() != null) {
			// The stored user row is deleted only when both the user and its SNS id exist; the
			// flags below are reset either way.
			if (snsUserInfoManager.getSnsUserInfo().getSnsUserSnsId() != null) {
				snsUserInfoManager.deleteUserInfoBySnsId(snsUserInfoManager
						.getSnsUserInfo().getSnsUserSnsId());
			}
		}
		// Clears the login flag and the in-memory user in Gl, so other screens treat the user as
		// logged out.
		StatusBarUtil.setIsSnsLogin(false);
		Gl.resetSnsUserInfo();

		StatusBarUtil.setSuerUser(false);
		// Message and fan counts are stored as strings, hence the "" + 0 conversion.
		StatusBarUtil.saveNewMsgCount("" + 0);
		StatusBarUtil.saveNewFansCount("" + 0);
		// Zeroes the photo-sharing counters and marks the friend waterfall for reload so no stale
		// data of the old user shows.
		PhotoShareManager.getInstance().friendWaterfallNeedRefresh = true;
		PhotoShareManager.getInstance().selfAttentionCount = 0;
		PhotoShareManager.getInstance().selfFansCount = 0;
		PhotoShareManager.getInstance().selfPhotoCount = 0;
		MessageCounter.getInstance().setMsgCount(0);
		// MainActivity may be gone or its face view unset; only when both exist is the avatar
		// swapped back to the default image.
		if (MainActivity.instance != null && MainActivity.instance.mFace != null)
		MainActivity.instance.mFace
				.setImageDrawable(DisplayUtil
						.getDrawableByID(R.drawable.img_bars_setting_username));
	}

	/**
	 * Maps a handler code to a long toast: 99 to cancelled, -1 to failed, 1 through 5 to the same
	 * success text; any other code shows an empty toast.
	 */
	protected void showSnsResultToast(int resultCode) {
		String text = "";
		switch (resultCode) {
		case 99:
			text = DisplayUtil.getStringById(R.string.bars_setting_authorize_cancel); // "授权取消"
			break;
		case -1:
			text = DisplayUtil.getStringById(R.string.bars_setting_authorize_failed); // "授权失败"
			break;
		case 1:
			text = DisplayUtil.getStringById(R.string.bars_setting_authorize_success);//"授权成功"
			break;
		case 2:
			text = DisplayUtil.getStringById(R.string.bars_setting_authorize_success);
			break;
		case 3:
			text = DisplayUtil.getStringById(R.string.bars_setting_authorize_success);
			break;
		case 4:
			text = DisplayUtil.getStringById(R.string.bars_setting_authorize_success);
			break;
		case 5:
			text = DisplayUtil.getStringById(R.string.bars_setting_authorize_success);
			break;
		}
		Toast.makeText(SettingActivity.this, text, Toast.LENGTH_LONG).show();
	}


	/**
	 * Each toggle persists its new state at once; some also start or stop work that depends on it.
	 */
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		if (buttonView == degreeSwitch) {
			// The degree unit also asks the widget service for an immediate update so widgets
			// redraw in the new unit; distance and pressure only store the choice.
			StatusBarUtil.setUnit("unit_degree", isChecked);
	        WidgetManager.startWidgetService(this, null, WidgetUpdateType.UPDATE_NOW);
			FlurryAgent.logEvent("switcher_degrees");
		} else if (buttonView == distanceSwitch) {
			StatusBarUtil.setUnit("unit_distance", isChecked);
		} else if (buttonView == pressureSwitch) {
			StatusBarUtil.setUnit("unit_pressure", isChecked);
		} else if (buttonView == autoUpdateSwitch) {
			// Turning auto-update on schedules the next update run; turning it off stops
			// WeatherUpdateService.
			StatusBarUtil.setAutoUpdate(isChecked);
			if (isChecked) {
				WeatherUpdateService.scheduleUpdate();
			} else {
				stopService(new Intent(SettingActivity.this, WeatherUpdateService.class));
			}
		}else if(buttonView == clockAnimationSwitch){
		    // Setting the switch to its current value fires no second callback, so this branch
		    // only persists the clock animation flag.
		    if(isChecked){
		        clockAnimationSwitch.setChecked(true);
		        StatusBarUtil.setClockAnimationEnable(true);
		    }else{
		        clockAnimationSwitch.setChecked(false);
                StatusBarUtil.setClockAnimationEnable(false);
		    }
		} else if (buttonView == notifySwitch) {
			// The old notification posted under id 100 is cancelled on both paths; NotifyService
			// is then started when enabled and stopped when disabled.
			StatusBarUtil.setNotifyWeatherSwitch(isChecked);
			NotificationManager nm = (NotificationManager) Gl.Ct()
					.getSystemService(Context.NOTIFICATION_SERVICE);
			nm.cancel(100);
			if (isChecked) {
				Logger.d(TAG, "notification bar true");
				Gl.Ct().startService(
						new Intent(Gl.Ct(), NotifyService.class));
			} else {
				Logger.d(TAG, "notification bar false");
				Gl.Ct().stopService(
						new Intent(Gl.Ct(), NotifyService.class));
			}
		}
	}

	/**
	 * 判断是否已经安装Google Play。
	 * 
	 * @return true 已经安装
	 */
	public static boolean isAndroidMarketAvailable(final Context pContext) {
		// Scans every installed package for the Play Store package name and stops at the first
		// match; the loop returns false on an empty list.
		boolean result = false;

		final List<PackageInfo> packageInfos = pContext.getPackageManager()
				.getInstalledPackages(0);
		for (int index = 0; index < packageInfos.size(); index++) {
			if (packageInfos.get(index).packageName
					.equals("com.android.vending")) {
				result = true;
				break;
			}
		}

		return result;
	}

	/**
	 * Shows an input dialog prefilled with the current interval in hours and reopens itself after
	 * an invalid entry, so the user stays in the dialog until a valid value or cancel.
	 */
	final void showIntervalDialog() {
		View layout = LayoutInflater.from(this).inflate(
				R.layout.interval_dialog, null);
		final EditText iv = (EditText) layout.findViewById(R.id.interval_input);
		// Prefill uses the same trimming as the settings row, so 3.0 appears as "3".
		iv.setText(trimTrailingZero(String.valueOf(StatusBarUtil.getUpdateInterval())));
		iv.requestFocus();
		intervalDialog = new AlertDialogBuilder(this)
				.setTitle(R.string.set_update_interval).setView(layout)
				.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						String value = iv.getText().toString();
						// An empty field and a lone "." skip parsing and show the second error
						// message.
						if (value.length() > 0 && !value.equals(".")) {
							float tempTime = Float.parseFloat(value);
							// Rounds to one decimal: 1.26 becomes 12.6, rounds to 13 and yields
							// 1.3; 0.44 becomes 0.4, which the range check then rejects.
							float intevialTime = Math.round(tempTime * 10) / 10f;
							// Accepted range is 0.5 to 24 hours inclusive; only an accepted value
							// is saved, shown and, when auto-update is on, used to reschedule.
							if (intevialTime >= 0.5f && intevialTime <= 24f) {
								Logger.d(TAG, "intevialTime = " + intevialTime);
								StatusBarUtil.saveUpdateInterval(intevialTime);
								intervalText.setText(trimTrailingZero(String
										.valueOf(intevialTime))
										+ getString(R.string.hour));
								if (StatusBarUtil.isAutoUpdate()) {
									WeatherUpdateService.scheduleUpdate();
								}
							} else {
								Toast.makeText(SettingActivity.this,
										getString(R.string.update_interval_error_1),
										Toast.LENGTH_SHORT).show();
								showIntervalDialog();// 输入不正确，重新弹对话框
							}
						} else {
							Toast.makeText(SettingActivity.this,
									getString(R.string.update_interval_error_2),
									Toast.LENGTH_SHORT).show();
							showIntervalDialog();// 输入不正确，重新弹对话框
						}
					}
				}).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
					}
				}).create();
		// The soft keyboard is requested open as the dialog appears, since the input already has
		// focus.
		intervalDialog.getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
		intervalDialog.show();
	}

	/**
	 * Edits the start time when isStartTime is true and the end time otherwise, using one 24-hour
	 * picker.
	 */
	private void showTimePicker(final boolean isStartTime) {
		String time = isStartTime ? StatusBarUtil.getUpdateStartTime()
				: StatusBarUtil.getUpdateEndTime();
		// Stored times are "HH:mm" strings; the hour and minute parts are parsed into the picker.
		final String[] times = time.split(":");
		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View layout = inflater.inflate(R.layout.time_picker, null);
		final TimePicker timePicker = (TimePicker) layout
				.findViewById(R.id.time_picker);
		timePicker.setIs24HourView(true);
		timePicker.setCurrentHour(Integer.parseInt(times[0]));
		timePicker.setCurrentMinute(Integer.parseInt(times[1]));

		// Recolors the picker's number columns white after the current time is set.
		tintPickers(timePicker);

		int title = isStartTime ? R.string.set_start_time : R.string.set_end_time;
		intervalDialog = new AlertDialogBuilder(this)
				.setView(layout)
				.setTitle(title)
				.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// Clearing focus before reading makes the picker commit a value still
						// being typed into one of its fields.
						timePicker.clearFocus();
						int hour = timePicker.getCurrentHour();
						int minute = timePicker.getCurrentMinute();
						// Pads single digits with a zero, so hour 7 and minute 5 give "07:05",
						// matching the stored string format.
						String time = (hour < 10 ? "0" + hour : hour)
								+ ":"
								+ (minute < 10 ? "0" + minute : minute);

						if (isStartTime) {
							// A start time equal to the stored end time, or an end time equal to
							// the start time, is refused with a toast and nothing is saved.
							if (time.equals(StatusBarUtil.getUpdateEndTime())) {
								Toast.makeText(
										SettingActivity.this,
										getString(R.string.set_different_time_notice),
										Toast.LENGTH_LONG).show();
								return;
							}
							StatusBarUtil.saveUpdateStartTime(time);
							startTimeText.setText(time);
						} else {
							if (time.equals(StatusBarUtil.getUpdateStartTime())) {
								Toast.makeText(
										SettingActivity.this,
										getString(R.string.set_different_time_notice),
										Toast.LENGTH_LONG).show();
								return;
							}
							StatusBarUtil.saveUpdateEndTime(time);
							endTimeText.setText(time);
						}

						// A saved time reschedules updates only while auto-update is on.
						if (StatusBarUtil.isAutoUpdate()) {
							WeatherUpdateService.scheduleUpdate();
						}
					}
				}).create();

		intervalDialog.show();
	}

	/**
	 * 去掉末尾的“.0”，如将2.0转为2、将12.0转为12
	 */
	private String trimTrailingZero(String text) {
		// Handles only the two shapes a one-decimal float prints as: "2.0" (length 3) becomes "2"
		// and "12.0" (length 4) becomes "12"; "2.5", "0.5" and "12.5" come back unchanged.
		String result = text;
		// For three characters the last one is checked for "0"; the string is cut to its first
		// digit.
		if (text.length() == 3) {
			if (text.substring(2, 3).equals("0")) {
				result = text.substring(0, 1);
			}
		} else if (text.length() == 4) {
			// For four characters both the dot at index 2 and the trailing "0" are checked, so
			// "12.5" is kept.
			if (text.substring(2, 3).equals(".")
					&& text.substring(3, 4).equals("0")) {
				result = text.substring(0, 2);
			}
		}
		return result;
	}

	/**
	 * Before teardown, every page of MainActivity's pager redraws so unit and display changes made
	 * here are visible on return.
	 */
	@Override
	protected void onDestroy() {
		if (MainActivity.instance != null&&MainActivity.instance.mTabsAdapter!=null) {
			// 刷新各个天气界面
			MainPagerAdapter adapter = MainActivity.instance.mTabsAdapter;
			for (int i = 0; i < adapter.getCount(); i++) {
				((WeatherFragment) MainActivity.instance.mTabsAdapter.getItem(i))
						.refreshViews();
			}
		}
		// Cleared before super.onDestroy so the static reference never outlives the screen.
		instance = null;
		super.onDestroy();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		Logger.d(TAG, "onConfigurationChanged");

		super.onConfigurationChanged(newConfig);
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Starts an analytics session each time the screen becomes visible; onStop ends it.
		FlurryAgent.onStartSession(this, "YOUR_FLURRY_API_KEY");
	}

	@Override
	protected void onStop() {
		super.onStop();
		FlurryAgent.onEndSession(this);
	}

    /**
     * Walks a view tree depth-first, collecting NumberPicker children and descending only into
     * LinearLayout children.
     */
    private List<NumberPicker> findNumberPickers(final ViewGroup viewGroup) {

        final List<NumberPicker> npList = new ArrayList<NumberPicker>();
        if (viewGroup != null) {
            for (int i = 0; i < viewGroup.getChildCount(); i++) {
                final View child = viewGroup.getChildAt(i);
                if (child instanceof NumberPicker) {
                    npList.add((NumberPicker) child);
                } else if (child instanceof LinearLayout) {
                    List<NumberPicker> result = findNumberPickers((ViewGroup) child);
                    // A non-empty result from a nested layout is returned at once, so pickers
                    // found there replace, not join, any found earlier at this level.
                    if (result.size() > 0) return result;
                }
            }
        }
        return npList;
    }

    /**
     * Returns the first EditText child of the picker, its text entry field, or null when there is
     * none or the picker is null.
     */
    @SuppressLint("NewApi")
	private EditText findPickerEditText(NumberPicker numberPicker) {
        if (numberPicker != null) {
            for (int i = 0; i < numberPicker.getChildCount(); i++) {
                final View child = numberPicker.getChildAt(i);
                if (child instanceof EditText) {
                    return (EditText) child;
                }
            }
        }
        return null;
    }

    private void tintPickers(ViewGroup group) {
        // NumberPicker exists only from API level 11, so older systems skip the tinting.
        if (Build.VERSION.SDK_INT >= 11) {
            final List<NumberPicker> npList = findNumberPickers(group);

            if (npList != null) {
                for (NumberPicker numberPicker: npList) {
                    EditText edittext = findPickerEditText(numberPicker);

                    // The entry field is made unfocusable, centered and white, so values are
                    // changed by the wheel and read against the dark dialog.
                    edittext.setFocusable(false);
                    edittext.setGravity(Gravity.CENTER);
                    edittext.setTextColor(Color.WHITE);
                    tintPickerWheel(numberPicker);
                }
            }
        }
    }

    /**
     * Reads NumberPicker's private selector paint by reflection and sets it white so the wheel
     * numbers match the entry field.
     */
    @SuppressLint("NewApi")
	private void tintPickerWheel(NumberPicker picker) {
		try {
            Field selectorWheelPaintField = NumberPicker.class.getDeclaredField("mSelectorWheelPaint");
            selectorWheelPaintField.setAccessible(true);
            ((Paint) selectorWheelPaintField.get(picker)).setColor(Color.WHITE);
        } catch (Exception e) {
            // Any reflection failure is printed and ignored, leaving the wheel in its default
            // color.
            e.printStackTrace();
        }
    }
    
    @Override
	public void onWindowFocusChanged(boolean hasFocus) {
		if (hasFocus) {
			// Regaining focus resets CityManageFragment's static open flag for the settings
			// screen.
			CityManageFragment.mIsSettingOpen = false;
		}
		super.onWindowFocusChanged(hasFocus);
	}
    
    /**
     * 显示选项菜单，0为时钟动画，1为天气背景
     */
    private void showOptionDialog(final int optionType) {
        // Builds a custom radio list dialog: optionType 0 lists clock animation choices, 1 lists
        // widget background choices, each row bound to an OptionItemClickListener.
        int defaultSelect = 0;
        View view = View.inflate(this, R.layout.activity_skin_setting ,null);
        RadioGroup mOptionGroup =(RadioGroup)view.findViewById(R.id.radio_group_option);
        RelativeLayout btnCancel =(RelativeLayout) view.findViewById(R.id.skin_cancel);
        TextView titleText = (TextView) view.findViewById(R.id.title_text);
        btnCancel.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                widgetDialog.dismiss();
            }
        });
        // Every row's listener gets this same list, so a click can reach all radio buttons of the
        // dialog, including those added later.
        ArrayList<RadioButton> mButtonList = new ArrayList<RadioButton>();
        int mOptionLength = 0;
        String[] mOptionArray = new String[100];
        TextView textView = new TextView(this);
        if(optionType == 0){
            mOptionArray = Gl.Ct().getResources().getStringArray(R.array.clock_animation_option);
            textView = clockAnimationText;
            titleText.setText(R.string.clock_animation_title);
        }else if(optionType == 1){
            mOptionArray = Gl.Ct().getResources().getStringArray(R.array.weather_background_option);
            textView = weatherBackgroundText;
            titleText.setText(R.string.weather_background_title);
        }
        
        mOptionLength = mOptionArray.length;
        // Background choice is derived from two preferences: a black background selects index 2,
        // otherwise a widget background value of 0 selects index 0 and any other value index 1.
        Boolean[] mButtonStatus = new Boolean[3];

        if(StatusBarUtil.getORG2UseBlackBkg()){
            mButtonStatus[0] = false;
            mButtonStatus[1] = false;
            mButtonStatus[2] = true;
        }else{
            if(StatusBarUtil.getWidgetUseBackground() ==0){
                mButtonStatus[0] = true;
                mButtonStatus[1] = false;
                mButtonStatus[2] = false;
            }else{
                mButtonStatus[0] = false;
                mButtonStatus[1] = true;
                mButtonStatus[2] = false;
            }
        }
        for (int i = 0; i < mOptionLength; i++) {

            View tempView = View.inflate(this, R.layout.skin_option_item, null);
            TextView mOptionTitle = (TextView) tempView.findViewById(R.id.skin_text);
            RadioButton mRadioButton = (RadioButton) tempView.findViewById(R.id.skin_radio_button);
            mButtonList.add(mRadioButton);
            mOptionTitle.setText(mOptionArray[i]);
            // Both the whole row and its radio button get a listener with the same type, index,
            // buttons, target text view and option strings.
            tempView.setOnClickListener(new OptionItemClickListener(this, optionType, i,mButtonList,textView,mOptionArray));
            // For clock animation, only the row whose index equals the stored item is checked; a
            // stored item beyond the array checks none.
            if (optionType == 0){
                if (StatusBarUtil.getClockAnimationItem() == i) {
                    defaultSelect = i;
                    if (defaultSelect >= 0) {
                        mButtonList.get(defaultSelect).setChecked(true);
                    }
                }
            }else if(optionType ==1){
                // Background rows take their state from the three computed flags, so the
                // background option array can have at most three entries.
                mRadioButton.setChecked(mButtonStatus[i]);
            }
            // The divider of the last row is hidden so the list ends without a trailing line.
            if (i == mOptionLength - 1) {
                View tempDivider = tempView.findViewById(R.id.divider);
                tempDivider.setVisibility(View.GONE);
            }
            mRadioButton.setOnClickListener(new OptionItemClickListener(this, optionType, i,mButtonList,textView,mOptionArray));
               // Each row is 45 density-independent pixels tall; at density 2.0 that is 90 pixels.
               mOptionGroup.addView(tempView,i,
                       new RadioGroup.LayoutParams(
                               RadioGroup.LayoutParams.FILL_PARENT,
                               (int) (45 * DisplayUtil.getDensity())
                               )
                       );
        }
        widgetDialog = new CustomDialog(this);
        widgetDialog.setContentView(view);
        widgetDialog.setCanceledOnTouchOutside(true);
        android.view.WindowManager.LayoutParams params = widgetDialog.getWindow().getAttributes();
        // The dialog is sized to 91 percent of the screen width; a 1080-pixel screen gives 982
        // pixels after truncation.
        params.width = (int)(DeviceUtil.getScreenWidth()*0.91);
        widgetDialog.show();
    }
    
    /**
     * 初始化显示时钟动画、背景选项
     */
    final void refreshClockAnimationViews() {
        // Both branches log the stored flag and set the switch to match it.
        if (StatusBarUtil.getClockAimationEnable()) {
            Logger.d(TAG,
                    "getClockAimationEnable=" + StatusBarUtil.getClockAimationEnable());
            clockAnimationSwitch.setChecked(true);
        } else {
            Logger.d(TAG,
                    "getClockAimationEnable=" + StatusBarUtil.getClockAimationEnable());
            clockAnimationSwitch.setChecked(false);
        }

        String[] clockAnimationArray = Gl.Ct().getResources().getStringArray(R.array.clock_animation_option);
        // A stored clock animation item above 3 is clamped to 3 and saved before indexing, so the
        // option array needs at least four entries.
        if (StatusBarUtil.getClockAnimationItem() > 3) {
            StatusBarUtil.setClockAnimationItem(3);
        }
        clockAnimationText.setText(clockAnimationArray[StatusBarUtil.getClockAnimationItem()]);
        
        String[] weatherBackgroundArray = Gl.Ct().getResources().getStringArray(R.array.weather_background_option);
        // Shows the background label using the same three-way rule as showOptionDialog: black
        // background first, then the widget background value.
        if(StatusBarUtil.getORG2UseBlackBkg()){
            weatherBackgroundText.setText(weatherBackgroundArray[2]);
        }else{
            if(StatusBarUtil.getWidgetUseBackground() == 0){
                weatherBackgroundText.setText(weatherBackgroundArray[0]);
            }else{
                weatherBackgroundText.setText(weatherBackgroundArray[1]);
                
            }
        }
        

    }
    
    /**
     * 显示重置皮肤的确认对话框
     */
    private void showResetSkinDialog() {
        Logger.d(TAG, "dialog");
        // The reset dialog cannot be dismissed by back or an outside tap; only OK or cancel closes
        // it.
        new AlertDialogBuilder(SettingActivity.this)
            .setCancelable(false)
            .setMessage(getResources().getString(R.string.reset_skin_dialog_message))  
            .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {  
                public void onClick(DialogInterface dialog, int which) { 
                    // Restores defaults: widget background 0, no black background, skin directory
                    // "ORG", clock animation on with item 3, then redraws the rows from those
                    // values.
                    StatusBarUtil.saveWidgetUseBackground(0);
                    StatusBarUtil.setORG2UseBlackBkg(false);
                    StatusBarUtil.saveCurrentSkinDir("ORG");
                    StatusBarUtil.setClockAnimationEnable(true);
                    StatusBarUtil.setClockAnimationItem(3);
                    refreshClockAnimationViews();
                    // The widget skin reload request runs on a separate thread, and the completion
                    // toast is shown at once without waiting for it.
                    new Thread() {
                        public void run() {
                            reloadSkin();
                            super.run();
                        };
                    }.start();
                    Toast.makeText(SettingActivity.this, R.string.reset_complete, Toast.LENGTH_SHORT).show();
                } 
            })  
            .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {  
                public void onClick(DialogInterface dialog, int which) { 
                }  
            })  
            .create()  
            .show();
    }
    
    /**
     * 通知桌面插件重新加载皮肤
     */
    final void reloadSkin() {
        // Sends a RELOAD_SKIN request to the widget service so widgets pick up the reset skin
        // settings.
        WidgetManager.startWidgetService(this, null, WidgetUpdateType.RELOAD_SKIN);
    }

	/**
	 * Fetches the signed-in Kakao user; on success it caches the profile, fills the Kakao slot,
	 * stores the auth info with the session's access token and posts code 5 so the handler updates
	 * the row.
	 */
	final void requestKakaoProfile() {
		UserManagement.requestMe(new MeResponseCallback() {

			@Override
			protected void onSuccess(final UserProfile userProfile) {
				Logger.d(TAG, "UserProfile : " + userProfile);
				// The profile is cached before the slot is filled, so a later
				// UserProfile.loadFromCache in authorizeKakao finds this user.
				userProfile.saveUserToCache();
				snsChannelStates[ShareChannel.CHANNEL_KAKAO.ordinal()].isBind = true;
				snsChannelStates[ShareChannel.CHANNEL_KAKAO.ordinal()].setSnsUserAccount(userProfile.getId() + "");
				snsChannelStates[ShareChannel.CHANNEL_KAKAO.ordinal()].setSnsUserNickName(userProfile.getNickname());
				snsChannelStates[ShareChannel.CHANNEL_KAKAO.ordinal()].setSnsUserFaceImgUrl(userProfile.getThumbnailImagePath());
				ShareAuthStore.saveAuthInfo(userProfile.getId() + "",
						userProfile.getNickname(),
						Session.getCurrentSession().getAccessToken(),
						SettingActivity.this, false,
						ShareChannel.CHANNEL_KAKAO,
						userProfile.getThumbnailImagePath());
				Message msg = new Message();
				msg.what = 5;
				handler.sendMessage(msg);
			}

			// Not signed up and session-closed outcomes are only logged; the Kakao slot and row
			// stay unbound.
			@Override
			protected void onNotSignedUp() {
				Logger.d(TAG, "kakao onNotSignedUp");
			}

			@Override
			protected void onSessionClosedFailure(final APIErrorResult errorResult) {
				Logger.d(TAG, "kakao onSessionClosedFailure=" + errorResult.getErrorMessage());
			}

			@Override
			protected void onFailure(final APIErrorResult errorResult) {
				String message = "kakao failed to get user info. msg=" + errorResult;
				Logger.d(TAG, message);
				
				// Falls back to a fixed message when the Kakao error result has no message of its
				// own.
				Toast.makeText(SettingActivity.this, errorResult.getErrorMessage() == null ? "kakao auth failed." : errorResult.getErrorMessage(), Toast.LENGTH_SHORT).show();
			}
		});
	}
	
}
