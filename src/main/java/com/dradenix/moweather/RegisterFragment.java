/*
 * Shows a sign-up form with social-login buttons: valid form input goes to RegisterTask, and each
 * social button starts an authorization that ends in an SnsBindTask. On every resume the bindings
 * saved in AccountDbHelper are copied into the shared snsUserInfos array. The auth listeners write
 * to that same array, then post a numbered message to BindHandler, which runs SnsBindTask for that
 * platform's slot (1 Sina, 2 Tencent, 3 Facebook, 4 Twitter, 5 Kakao). loginMode decides whether
 * fragment swaps target container (FullScreen) or second_container.
 */
package com.dradenix.moweather;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.UnderlineSpan;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.facebook.Facebook;
import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.weibo.TencentWeibo;
import cn.sharesdk.twitter.Twitter;

import com.kakao.Session;
import com.kakao.SessionCallback;
import com.kakao.UserManagement;
import com.dradenix.moweather.common.Gl;
import com.dradenix.moweather.common.Logger;
import com.dradenix.moweather.common.MenuType;
import com.dradenix.moweather.common.SnsType;
import com.dradenix.moweather.common.StatusBarUtil;
import com.dradenix.moweather.common.WeatherUtil;
import com.dradenix.moweather.util.DeviceUtil;
import com.dradenix.moweather.util.DisplayUtil;
import com.dradenix.moweather.util.ValidateUtils;
import com.dradenix.moweather.util.db.AccountDbHelper;
import com.dradenix.moweather.sns.LoginActivity;
import com.dradenix.moweather.sns.RetrievePsdActivity;
import com.dradenix.moweather.sns.ShareChannel;
import com.dradenix.moweather.sns.model.SnsBlogInfo;
import com.dradenix.moweather.data.liveview.SnsUserInfo;
import com.dradenix.moweather.sns.view.AlertDialogBuilder;
import com.dradenix.moweather.activity.main.MainActivity;
import com.dradenix.moweather.sns.task.SnsBindTask;
import cn.sharesdk.framework.PlatformActionListener;
import com.dradenix.moweather.sns.auth.ShareAuthStore;
import java.util.HashMap;
import com.kakao.APIErrorResult;
import com.kakao.MeResponseCallback;
import com.kakao.UserProfile;

/**
 * The non-default constructor stores the menu mode in a field instead of arguments, which is why
 * the ValidFragment lint check is suppressed.
 */
@SuppressLint("ValidFragment")
public class RegisterFragment extends Fragment implements View.OnClickListener {
	/**
	 * Log tag, also used by the nested Kakao callback.
	 */
	static final String TAG = RegisterFragment.class.getSimpleName();
	private Button facebookButton;
	private Button twitterButton;
	private Button tencentButton;
	private Button sinaButton;
	public EditText mEmailAddress;
	public EditText mNickName;
	public EditText mPassword;
	private TextView loginSwitch;
	public TextView mAccountText;
	
	public Button mSignUp;
	private Animation tipAnimation;

	/**
	 * Single tip line under the form; showError fills it for input-validation codes and signUp
	 * hides it before each attempt.
	 */
	TextView tipText;

	public TextView mForgetPassword;

	private ScrollView scrollView;
	private InputMethodManager inputMethodManager;

	/** 微博绑定信息表 **/
	private AccountDbHelper blogDao;
	/**
	 * Created once in initViews; the auth listeners and the bound Kakao button post to it, so
	 * SnsBindTask is started on the thread that made the handler, the UI thread during
	 * onCreateView.
	 */
	Handler handler;

	/**
	 * One slot per SnsType before the end sentinel, indexed by ordinal; initViews fills slots from
	 * Sina's ordinal up to end, and refreshSnsBindings and the listeners update them in place.
	 */
	SnsUserInfo[] snsUserInfos = new SnsUserInfo[SnsType.end.ordinal()];
	/** 绑定信息 **/
	private SnsBlogInfo facebookBlog, twitterBlog, sinaBlog, tencentBlog,kakaoBlog;
	/**
	 * FullScreen routes swaps to R.id.container and casts the host to LoginActivity; any other
	 * value routes them to R.id.second_container.
	 */
	MenuType loginMode;
	/**
	 * The no-argument constructor leaves loginMode null; onCreateView takes FullScreen for a
	 * LoginActivity host, otherwise the login switch replaces second_container.
	 */
	public RegisterFragment() {}
	public RegisterFragment(MenuType type){
		loginMode = type;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflated without a parent, so the container's layout params are not applied to the root.
		View rootView = inflater.inflate(R.layout.register_fragment, null);
		// An explicit mode passed to the constructor always wins; only a missing mode is inferred
		// from the host type.
		if (loginMode == null && getActivity() instanceof LoginActivity)
			loginMode = MenuType.FullScreen;
		initViews(rootView);
		bindListeners();
		return rootView;
	}

	/**
	 * Must run before bindListeners, which dereferences every button it assigns; it also hides SNS
	 * buttons by device language.
	 */
	private void initViews(View rootView) {
		facebookButton = (Button) rootView.findViewById(R.id.facebook_button);
		twitterButton = (Button) rootView.findViewById(R.id.twitter_button);
		sinaButton = (Button) rootView.findViewById(R.id.sina_button);
		tencentButton = (Button) rootView.findViewById(R.id.tencent_button);
		kakaoLoginButton = (com.kakao.widget.LoginButton) rootView.findViewById(R.id.kakao_login_button);
		kakaoButton = (Button) rootView.findViewById(R.id.kakao_button);
		// Korean devices keep only Facebook and Kakao visible, English devices drop only Sina and
		// Tencent, and any other language keeps every button.
		if(DeviceUtil.isKorean(getActivity())){
			twitterButton.setVisibility(View.GONE);
			sinaButton.setVisibility(View.GONE);
			tencentButton.setVisibility(View.GONE);
			rootView.findViewById(R.id.view_divider).setVisibility(View.GONE);
		}else if(DeviceUtil.isEnglish(getActivity())){
			sinaButton.setVisibility(View.GONE);
			tencentButton.setVisibility(View.GONE);
			rootView.findViewById(R.id.view_divider).setVisibility(View.GONE);
		}
		mSignUp= (Button) rootView.findViewById(R.id.register_button);
		mEmailAddress = (EditText) rootView.findViewById(R.id.et_accounts);
		mNickName = (EditText) rootView.findViewById(R.id.nick_name_edit);
		mPassword = (EditText) rootView.findViewById(R.id.password_edit);
		loginSwitch = (TextView) rootView.findViewById(R.id.tv_login_switch);
		mAccountText = (TextView) rootView.findViewById(R.id.account_text);
		tipText = (TextView) rootView.findViewById(R.id.registerTip);
		scrollView = (ScrollView) rootView.findViewById(R.id.scrollview);
		mForgetPassword = (TextView) rootView.findViewById(R.id.tv_forget_password);
		String contentStr = this.getResources().getString(R.string.string_forget_the_password);    
        SpannableString sp = new SpannableString(contentStr); 
        // Underlines the whole string, from index 0 to its length, so the link looks clickable.
        sp.setSpan(new UnderlineSpan(), 0, contentStr.length(),Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);  
        mForgetPassword.setText(sp);
		scrollView.setVerticalScrollBarEnabled(false);
		scrollView.setHorizontalScrollBarEnabled(false);
		inputMethodManager = (InputMethodManager) getActivity().getSystemService(
				Activity.INPUT_METHOD_SERVICE);
		blogDao = new AccountDbHelper(getActivity());
		// The null checks keep the existing handler and animation when the view is recreated for
		// the same fragment instance.
		if (handler == null) {
			handler = new BindHandler(this);
		}
		// Fresh SnsUserInfo objects replace any earlier ones, so bind flags start false until
		// onResume reloads them from the database.
		for (int i = SnsType.Sina.ordinal(); i < SnsType.end.ordinal(); i++) {
			SnsUserInfo userInfo = new SnsUserInfo();
			snsUserInfos[i] = userInfo;
		}
		if (tipAnimation == null) {
			tipAnimation = AnimationUtils.loadAnimation(getActivity(),
					R.anim.share_anim);
		}
	}

	/**
	 * Kakao buttons are not wired here; refreshSnsBindings attaches their listener or session
	 * callback on each resume.
	 */
	private void bindListeners() {
		facebookButton.setOnClickListener(this);
		twitterButton.setOnClickListener(this);
		sinaButton.setOnClickListener(this);
		tencentButton.setOnClickListener(this);
		mSignUp.setOnClickListener(this);
		loginSwitch.setOnClickListener(this);
		mForgetPassword.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.facebook_button:
			loginWithFacebook();
			break;
		case R.id.twitter_button:
			loginWithTwitter();
			break;
		case R.id.sina_button:
			loginWithSina();
			break;
		case R.id.tencent_button:
			loginWithTencent();
			break;		
		case R.id.register_button:
			signUp();
			break;
		case R.id.tv_forget_password:
			Intent intent = new Intent(getActivity(),RetrievePsdActivity.class);
			startActivity(intent);
			break;
		case R.id.tv_login_switch:
			// In FullScreen mode the host must be a LoginActivity, since its action bar title is
			// changed before swapping in the login form.
			if(loginMode == MenuType.FullScreen){
				((LoginActivity)getActivity()).getmAb().setTitle(DisplayUtil.getStringById(R.string.login_account_number));
				getFragmentManager().beginTransaction().replace(R.id.container,  new LoginFragment(MenuType.FullScreen)).setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE).commit();
			}else{
				getFragmentManager().beginTransaction().replace(R.id.second_container, new LoginFragment(MenuType.Secondmenu)).setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE).commit();
			}
			break;
		}
	}

	/** 绑定twitter **/
	private void loginWithTwitter() {
		// Offline taps show the no-network toast (code 108). When Twitter is already bound, server
		// binding starts at once via message 4 without opening the authorization screen.
		if (DeviceUtil.isConnectInternet(Gl.Ct())) {
			if (snsUserInfos[SnsType.Twitter.ordinal()].isBind) {
				Message msg = new Message();
				msg.what = 4;
				handler.sendMessage(msg);
			} else {
				Platform plat = ShareSDK.getPlatform(getActivity(),
						Twitter.NAME);
				// A still-valid stored ShareSDK session is removed first, so authorize always asks
				// the user again and TwitterAuthListener receives fresh credentials.
				if (plat.isValid()) {
					plat.removeAccount();
				}
				plat.setPlatformActionListener(new TwitterAuthListener(this));
				plat.authorize();
			}
		} else {
			showError(108);
		}
	}

	/** 绑定facebook **/
	private void loginWithFacebook() {
		// Same flow as Twitter: bound goes straight to message 3, otherwise any stored session is
		// cleared and FacebookAuthListener handles the result.
		if (DeviceUtil.isConnectInternet(Gl.Ct())) {
			if (snsUserInfos[SnsType.Facebook.ordinal()].isBind) {
				Message msg = new Message();
				msg.what = 3;
				handler.sendMessage(msg);
			} else {
				Platform plat = ShareSDK.getPlatform(getActivity(),
						Facebook.NAME);
				if (plat.isValid()) {
					plat.removeAccount();
				}
				plat.setPlatformActionListener(new FacebookAuthListener(this));
				plat.authorize();
			}
		} else {
			showError(108);
		}
	}

	/** 绑定腾讯微博 **/
	private void loginWithTencent() {
		// Same flow for Tencent, with message 2 and TencentAuthListener.
		if (DeviceUtil.isConnectInternet(Gl.Ct())) {
			if (snsUserInfos[SnsType.Tencent.ordinal()].isBind) {
				Message msg = new Message();
				msg.what = 2;
				handler.sendMessage(msg);
			} else {
				Platform plat = ShareSDK.getPlatform(getActivity(),
						TencentWeibo.NAME);
				if (plat.isValid()) {
					plat.removeAccount();
				}
				plat.setPlatformActionListener(new TencentAuthListener(this));
				plat.authorize();
			}
		} else {
			showError(108);
		}
	}

	/** 绑定新浪微博 **/
	private void loginWithSina() {
		// Same flow for Sina, with message 1 and SinaAuthListener.
		if (DeviceUtil.isConnectInternet(Gl.Ct())) {
			if (snsUserInfos[SnsType.Sina.ordinal()].isBind) {
				Message msg = new Message();
				msg.what = 1;
				handler.sendMessage(msg);
			} else {
				Platform plat = ShareSDK.getPlatform(getActivity(),
						SinaWeibo.NAME);
				if (plat.isValid()) {
					plat.removeAccount();
				}
				plat.setPlatformActionListener(new SinaAuthListener(this));
				plat.authorize();
			}
		} else {
			showError(108);
		}
	}

	/**
	 * Hides the old tip, then shows the result of validation; only code 1099 continues to the
	 * network check and the registration task.
	 */
	private void signUp() {
		tipText.setVisibility(View.GONE);
		Integer code = validateInput();
		showError(code);
		// 1099: 输入校验通过
		if (code == 1099) {
			if (DeviceUtil.isConnectInternet(Gl.Ct())) {
				RegisterTask task = new RegisterTask(this);
				task.execute();
				// Closes the soft keyboard once the request is under way, using the tip view's
				// window token.
				inputMethodManager.hideSoftInputFromWindow(
						tipText.getWindowToken(), 0);
			} else {
				showError(108);
			}
		}
	}

	/**
	 * Codes 2, 3 and 30 open dialogs; 101–107 put a message in the tip line; 108 shows a toast; -1
	 * does nothing and 1099 hides the tip. Any other code shows a toast made of the error text and
	 * the number, for example error_msg followed by 500.
	 */
	public void showError(int code) {
		switch (code) {
		case 2:
			new AlertDialogBuilder(getActivity()).setTitle(DisplayUtil.getStringById(R.string.sign_in_error))
					.setMessage(DisplayUtil.getStringById(R.string.error_query_msg)).create().show();
			break;
		case 3:
			new AlertDialogBuilder(getActivity()).setTitle(DisplayUtil.getStringById(R.string.sign_in_error))
					.setMessage(DisplayUtil.getStringById(R.string.error_query_date_msg)).create().show();
			break;
		case 30:
			new AlertDialogBuilder(getActivity()).setTitle(DisplayUtil.getStringById(R.string.sign_in_error))
					.setMessage(DisplayUtil.getStringById(R.string.error_service_msg)).create().show();
			break;
		case 101:
			tipText.setVisibility(View.VISIBLE);
			tipText.setText(R.string.error_email_empty);
			tipText.startAnimation(tipAnimation);
			break;
		case 102:
			tipText.setVisibility(View.VISIBLE);
			tipText.setText(R.string.error_user_name_empty);
			tipText.startAnimation(tipAnimation);
			break;
		case 103:
			tipText.setVisibility(View.VISIBLE);
			tipText.setText(R.string.error_password_empty);
			tipText.startAnimation(tipAnimation);
			break;
		case 106:
			tipText.setVisibility(View.VISIBLE);
			tipText.setText(R.string.error_email_invalid);
			tipText.startAnimation(tipAnimation);
			break;
		case 104:
			tipText.setVisibility(View.VISIBLE);
			tipText.setText(R.string.error_username_invalid);
			tipText.startAnimation(tipAnimation);
			break;
		case 107:
			tipText.setVisibility(View.VISIBLE);
			tipText.setText(R.string.error_password_invalid);
			tipText.startAnimation(tipAnimation);
			break;
		case 108:
			Toast.makeText(getActivity(), R.string.no_network_connection, Toast.LENGTH_LONG).show();
			break;
		case -1:
			break;
		case 1099:
			tipText.setVisibility(View.GONE);
			break;
		default:
			Toast.makeText(getActivity(), DisplayUtil.getStringById(R.string.error_msg) + code, Toast.LENGTH_LONG).show();
			break;
		}
	}

	/**
	 * Checks run in a fixed order and the first failure wins: all empty checks, then email format,
	 * nickname width and password length. An empty email with a short password gives 101, not 107.
	 */
	final Integer validateInput() {
		String emailAddress = mEmailAddress.getText().toString();
		String nickName = mNickName.getText().toString();
		String password = mPassword.getText().toString();

		if (DeviceUtil.isNull(emailAddress)) {
			return 101;
		} else if (DeviceUtil.isNull(nickName)) {
			return 102;
		} else if (DeviceUtil.isNull(password)) {
			return 103;
		} else if (!ValidateUtils.isEmail(emailAddress)) {
			return 106;
		} else if (getStringLength(nickName) > 30) {
			return 104;
		} else if (!(password.length() >= 6) || !(password.length() <= 16)) {
			return 107;
		}
		return 1099;
	}

	/**
	 * Counts every character outside the range 0x00–0xff as two, so "ab" plus two CJK characters
	 * measures 2 + 4 = 6. Sixteen CJK characters measure 32, which exceeds the nickname limit of
	 * 30.
	 */
	public int getStringLength(String str) {
		String s = str.replaceAll("[^\\x00-\\xff]", "**");
		return s.length();
	}

	/** 读取本地保存的各平台绑定信息 **/
	private void refreshSnsBindings() {
		facebookBlog = blogDao.getBlogByShareType(ShareChannel.CHANNEL_FACEBOOK
				.toString());
		twitterBlog = blogDao.getBlogByShareType(ShareChannel.CHANNEL_TWITTER
				.toString());
		sinaBlog = blogDao.getBlogByShareType(ShareChannel.CHANNEL_SINA
				.toString());
		tencentBlog = blogDao.getBlogByShareType(ShareChannel.CHANNEL_TENCENT
				.toString());
		kakaoBlog = blogDao.getBlogByShareType(ShareChannel.CHANNEL_KAKAO
				.toString());
		// Facebook
		if (facebookBlog != null) {
			snsUserInfos[SnsType.Facebook.ordinal()].isBind = true;
			snsUserInfos[SnsType.Facebook.ordinal()]
					.setSnsUserAccount(facebookBlog.blogId);
			snsUserInfos[SnsType.Facebook.ordinal()]
					.setSnsUserNickName(facebookBlog.userName);
			snsUserInfos[SnsType.Facebook.ordinal()]
					.setSnsUserFaceImgUrl(facebookBlog.faceImageUrl);
		} else {
			snsUserInfos[SnsType.Facebook.ordinal()].isBind = false;
		}
		// Twitter
		if (twitterBlog != null) {
			snsUserInfos[SnsType.Twitter.ordinal()].isBind = true;
			snsUserInfos[SnsType.Twitter.ordinal()]
					.setSnsUserAccount(twitterBlog.blogId);
			snsUserInfos[SnsType.Twitter.ordinal()]
					.setSnsUserNickName(twitterBlog.userName);
			snsUserInfos[SnsType.Twitter.ordinal()]
					.setSnsUserFaceImgUrl(twitterBlog.faceImageUrl);
		} else {
			snsUserInfos[SnsType.Twitter.ordinal()].isBind = false;
		}
		// sina
		if (sinaBlog != null) {
			snsUserInfos[SnsType.Sina.ordinal()].isBind = true;
			snsUserInfos[SnsType.Sina.ordinal()]
					.setSnsUserAccount(sinaBlog.blogId);
			snsUserInfos[SnsType.Sina.ordinal()]
					.setSnsUserNickName(sinaBlog.userName);
			snsUserInfos[SnsType.Sina.ordinal()]
					.setSnsUserFaceImgUrl(sinaBlog.faceImageUrl);
		} else {
			snsUserInfos[SnsType.Sina.ordinal()].isBind = false;
		}
		// Tencent
		if (tencentBlog != null) {
			snsUserInfos[SnsType.Tencent.ordinal()].isBind = true;
			snsUserInfos[SnsType.Tencent.ordinal()]
					.setSnsUserAccount(tencentBlog.blogId);
			snsUserInfos[SnsType.Tencent.ordinal()]
					.setSnsUserNickName(tencentBlog.userName);
			snsUserInfos[SnsType.Tencent.ordinal()]
					.setSnsUserFaceImgUrl(tencentBlog.faceImageUrl);
		} else {
			snsUserInfos[SnsType.Tencent.ordinal()].isBind = false;
		}
		// Kakao
		if (kakaoBlog != null) {
			snsUserInfos[SnsType.Kakao.ordinal()].isBind = true;
			snsUserInfos[SnsType.Kakao.ordinal()]
					.setSnsUserAccount(kakaoBlog.blogId);
			snsUserInfos[SnsType.Kakao.ordinal()]
					.setSnsUserNickName(kakaoBlog.userName);
			snsUserInfos[SnsType.Kakao.ordinal()]
					.setSnsUserFaceImgUrl(kakaoBlog.faceImageUrl);
		} else {
			snsUserInfos[SnsType.Kakao.ordinal()].isBind = false;
		}
		// On Korean devices, a bound Kakao account shows the plain button, which starts server
		// binding directly with message 5. Otherwise the Kakao login widget is shown.
		if(DeviceUtil.isKorean(getActivity())){
			if (kakaoBlog != null) {
				kakaoButton.setVisibility(View.VISIBLE);
				kakaoLoginButton.setVisibility(View.GONE);
				kakaoButton.setOnClickListener(new KakaoBoundClickListener(this));
			} else {
				kakaoButton.setVisibility(View.GONE);
				kakaoLoginButton.setVisibility(View.VISIBLE);

				// not bound yet: reset the session and attach it to the login button
				Session.initializeSession(getActivity(), sessionCallback);
				Session.getCurrentSession().close(sessionCallback);

				Session.initializeSession(getActivity(), sessionCallback);
				kakaoLoginButton.setLoginSessionCallback(sessionCallback);
			}
		}
	}

	private com.kakao.widget.LoginButton kakaoLoginButton;
	private Button kakaoButton;
	/**
	 * Session callback shared by both initializeSession calls and the login widget.
	 */
	private final SessionCallback sessionCallback = new RegisterSessionCallback(this);

	/**
	 * The profile result goes to KakaoMeCallback, which fills the Kakao slot and posts message 5.
	 */
	final void requestKakaoUserInfo() {
		UserManagement.requestMe(new KakaoMeCallback(this));
	}

	@Override
	public void onStart() {
		super.onStart();
		Logger.d(TAG, "onStart");
	}

	/**
	 * Sets the resource locale to the Gl.sLocales entry picked by
	 * StatusBarUtil.getDisplayLanguage(), so later string lookups use the chosen display language.
	 */
	private void updateLocale() {
		// Set locale for contents
		Configuration configuration = getResources().getConfiguration();
		DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
		configuration.locale = Gl.sLocales[StatusBarUtil
				.getDisplayLanguage()];
		getResources().updateConfiguration(configuration, displayMetrics);
		WeatherUtil.resetResoures();
	}

	@Override
	public void onResume() {
		super.onResume();
		Logger.d(TAG, "onResume");
		updateLocale();
		// Locale first, then bindings, so any fragment swapped in below already uses the updated
		// resources.
		refreshSnsBindings();
		// Once logged in through SNS this form is replaced by the personal page in
		// second_container, or full screen in LoginActivity's container.
		if(StatusBarUtil.isSnsLogin()){
			PersonalPageFragment personalPageFragment = new PersonalPageFragment();
			if (loginMode == MenuType.FullScreen) {
				getFragmentManager().beginTransaction().replace(R.id.container, personalPageFragment).commit();
				return;
			}
			((MainActivity)getActivity()).setmPersonalPageFragment(personalPageFragment);
			getFragmentManager().beginTransaction().replace(R.id.second_container, personalPageFragment).commit();
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		Logger.d(TAG, "onPause");
	}

	@Override
	public void onStop() {
		super.onStop();
		Logger.d(TAG, "onStop");
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		Logger.d(TAG, "onDestroy");
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		Logger.d(TAG, "onDestroyView");
	}

	@Override
	public void onDetach() {
		super.onDetach();
		Logger.d(TAG, "onDetach");
	}

	/**
	 * Static, holding only the fragment, so messages from the auth listeners reach it without an
	 * implicit outer reference. Unknown what values are ignored.
	 */
	static class BindHandler
		extends Handler
	{
		final RegisterFragment fragment;

		BindHandler(RegisterFragment fragment)
		{
			this.fragment = fragment;
		}

		@Override
		public void handleMessage(Message message)
		{
			super.handleMessage(message);
			switch (message.what)
			{
			default: 
				return;
			case 1: // 新浪微博绑定成功后，开始做服务器绑定
				// Each case passes a single SnsType ordinal, so SnsBindTask works on exactly one
				// slot of the shared array together with the current loginMode.
				new SnsBindTask(fragment, fragment.snsUserInfos, fragment.loginMode).execute(new Integer[] { Integer.valueOf(SnsType.Sina.ordinal()) });
				return;
			case 2: // 腾讯微博绑定成功后，开始做服务器绑定
				new SnsBindTask(fragment, fragment.snsUserInfos, fragment.loginMode).execute(new Integer[] { Integer.valueOf(SnsType.Tencent.ordinal()) });
				return;
			case 3: // facebook绑定成功后，开始做服务器绑定
				new SnsBindTask(fragment, fragment.snsUserInfos, fragment.loginMode).execute(new Integer[] { Integer.valueOf(SnsType.Facebook.ordinal()) });
				return;
			case 4: // twitter绑定成功后，开始做服务器绑定
				new SnsBindTask(fragment, fragment.snsUserInfos, fragment.loginMode).execute(new Integer[] { Integer.valueOf(SnsType.Twitter.ordinal()) });
				return;
			case 5: // kakao绑定成功后，开始做服务器绑定
				new SnsBindTask(fragment, fragment.snsUserInfos, fragment.loginMode).execute(new Integer[] { Integer.valueOf(SnsType.Kakao.ordinal()) });
				return;
			}
		}
	}

	/**
	 * On success, copies the ShareSDK user id, name and icon into the Twitter slot and saves them
	 * with the token through ShareAuthStore before posting message 4. Cancel does nothing and
	 * errors only print a stack trace.
	 */
	static class TwitterAuthListener
		implements PlatformActionListener
	{
		final RegisterFragment fragment;

		TwitterAuthListener(RegisterFragment fragment)
		{
			this.fragment = fragment;
		}

		@Override
		public void onComplete(Platform platform, int action, HashMap<String, Object> res)
		{
			fragment.snsUserInfos[SnsType.Twitter.ordinal()].isBind = true;
			fragment.snsUserInfos[SnsType.Twitter.ordinal()].setSnsUserAccount(platform.getDb().getUserId());
			fragment.snsUserInfos[SnsType.Twitter.ordinal()].setSnsUserNickName(platform.getDb().getUserName());
			fragment.snsUserInfos[SnsType.Twitter.ordinal()].setSnsUserFaceImgUrl(platform.getDb().getUserIcon());
			// Saved before the message is posted, so the stored auth data already exists when
			// BindHandler starts SnsBindTask.
			ShareAuthStore.saveAuthInfo(platform.getDb().getUserId(), platform.getDb().getUserName(), platform.getDb().getToken(), fragment.getActivity(), false, ShareChannel.CHANNEL_TWITTER, platform.getDb().getUserIcon());
			Message message = new Message();
			message.what = 4;
			fragment.handler.sendMessage(message);
		}

		@Override
		public void onCancel(Platform platform, int action) {}

		@Override
		public void onError(Platform platform, int action, Throwable t)
		{
			t.printStackTrace();
		}
	}

	/**
	 * Same success path as the Twitter listener, filling the Facebook slot and posting message 3.
	 */
	static class FacebookAuthListener
		implements PlatformActionListener
	{
		final RegisterFragment fragment;

		FacebookAuthListener(RegisterFragment fragment)
		{
			this.fragment = fragment;
		}

		@Override
		public void onComplete(Platform platform, int action, HashMap<String, Object> res)
		{
			fragment.snsUserInfos[SnsType.Facebook.ordinal()].isBind = true;
			fragment.snsUserInfos[SnsType.Facebook.ordinal()].setSnsUserAccount(platform.getDb().getUserId());
			fragment.snsUserInfos[SnsType.Facebook.ordinal()].setSnsUserNickName(platform.getDb().getUserName());
			fragment.snsUserInfos[SnsType.Facebook.ordinal()].setSnsUserFaceImgUrl(platform.getDb().getUserIcon());
			ShareAuthStore.saveAuthInfo(platform.getDb().getUserId(), platform.getDb().getUserName(), platform.getDb().getToken(), fragment.getActivity(), false, ShareChannel.CHANNEL_FACEBOOK, platform.getDb().getUserIcon());
			Message message = new Message();
			message.what = 3;
			fragment.handler.sendMessage(message);
		}

		@Override
		public void onCancel(Platform platform, int action) {}

		@Override
		public void onError(Platform platform, int action, Throwable t)
		{
			t.printStackTrace();
		}
	}

	/**
	 * Same success path, filling the Tencent slot and posting message 2.
	 */
	static class TencentAuthListener
		implements PlatformActionListener
	{
		final RegisterFragment fragment;

		TencentAuthListener(RegisterFragment fragment)
		{
			this.fragment = fragment;
		}

		@Override
		public void onCancel(Platform platform, int action) {}

		@Override
		public void onComplete(Platform platform, int action, HashMap<String, Object> res)
		{
			fragment.snsUserInfos[SnsType.Tencent.ordinal()].isBind = true;
			fragment.snsUserInfos[SnsType.Tencent.ordinal()].setSnsUserAccount(platform.getDb().getUserId());
			fragment.snsUserInfos[SnsType.Tencent.ordinal()].setSnsUserNickName(platform.getDb().getUserName());
			// For Tencent, "/120" is appended to the returned icon path, both in the slot and in
			// the saved auth info.
			fragment.snsUserInfos[SnsType.Tencent.ordinal()].setSnsUserFaceImgUrl(platform.getDb().getUserIcon() + "/120");
			ShareAuthStore.saveAuthInfo(platform.getDb().getUserId(), platform.getDb().getUserName(), platform.getDb().getToken(), fragment.getActivity(), false, ShareChannel.CHANNEL_TENCENT, platform.getDb().getUserIcon() + "/120");
			Message message = new Message();
			message.what = 2;
			fragment.handler.sendMessage(message);
		}

		@Override
		public void onError(Platform platform, int action, Throwable t) {}
	}

	/**
	 * Same success path, filling the Sina slot and posting message 1.
	 */
	static class SinaAuthListener
		implements PlatformActionListener
	{
		final RegisterFragment fragment;

		SinaAuthListener(RegisterFragment fragment)
		{
			this.fragment = fragment;
		}

		@Override
		public void onCancel(Platform platform, int action) {}

		@Override
		public void onComplete(Platform platform, int action, HashMap<String, Object> res)
		{
			fragment.snsUserInfos[SnsType.Sina.ordinal()].isBind = true;
			fragment.snsUserInfos[SnsType.Sina.ordinal()].setSnsUserAccount(platform.getDb().getUserId());
			fragment.snsUserInfos[SnsType.Sina.ordinal()].setSnsUserNickName(platform.getDb().getUserName());
			fragment.snsUserInfos[SnsType.Sina.ordinal()].setSnsUserFaceImgUrl(platform.getDb().getUserIcon());
			ShareAuthStore.saveAuthInfo(platform.getDb().getUserId(), platform.getDb().getUserName(), platform.getDb().getToken(), fragment.getActivity(), false, ShareChannel.CHANNEL_SINA, platform.getDb().getUserIcon());
			Message message = new Message();
			message.what = 1;
			fragment.handler.sendMessage(message);
		}

		@Override
		public void onError(Platform platform, int action, Throwable t)
		{
			t.printStackTrace();
		}
	}

	/**
	 * Attached only when a Kakao binding already exists, so a tap goes straight to server binding.
	 */
	static class KakaoBoundClickListener
		implements View.OnClickListener
	{
		final RegisterFragment fragment;

		KakaoBoundClickListener(RegisterFragment fragment)
		{
			this.fragment = fragment;
		}

		@Override
		public void onClick(View view)
		{
			Message message = new Message();
			message.what = 5;
			fragment.handler.sendMessage(message);
		}
	}

	/**
	 * Failure shows the API error message, or a fixed text when that message is null; the
	 * not-signed-up and session-closed cases are only logged.
	 */
	static class KakaoMeCallback
		extends MeResponseCallback
	{
		final RegisterFragment fragment;

		KakaoMeCallback(RegisterFragment fragment)
		{
			this.fragment = fragment;
		}

		@Override
		protected void onFailure(APIErrorResult errorResult)
		{
			String message = "kakao failed to get user info. msg=" + errorResult;
			Logger.d(RegisterFragment.TAG, message);
			Toast.makeText(fragment.getActivity(), errorResult.getErrorMessage() == null ? "kakao auth failed." : errorResult.getErrorMessage(), 0).show();
		}

		@Override
		protected void onNotSignedUp()
		{
			Logger.d(RegisterFragment.TAG, "kakao onNotSignedUp");
		}

		@Override
		protected void onSessionClosedFailure(APIErrorResult errorResult)
		{
			Logger.d(RegisterFragment.TAG, "kakao onSessionClosedFailure=" + errorResult.getErrorMessage());
		}

		@Override
		protected void onSuccess(UserProfile userProfile)
		{
			Logger.d(RegisterFragment.TAG, "UserProfile : " + userProfile);
			userProfile.saveUserToCache();
			// The slot index here comes from the ShareChannel.CHANNEL_KAKAO ordinal, not from
			// SnsType.
			fragment.snsUserInfos[ShareChannel.CHANNEL_KAKAO.ordinal()].isBind = true;
			fragment.snsUserInfos[ShareChannel.CHANNEL_KAKAO.ordinal()].setSnsUserAccount(userProfile.getId() + "");
			fragment.snsUserInfos[ShareChannel.CHANNEL_KAKAO.ordinal()].setSnsUserNickName(userProfile.getNickname());
			fragment.snsUserInfos[ShareChannel.CHANNEL_KAKAO.ordinal()].setSnsUserFaceImgUrl(userProfile.getThumbnailImagePath());
			// The token saved with the profile comes from the current Kakao session, not from the
			// profile response.
			ShareAuthStore.saveAuthInfo(userProfile.getId() + "", userProfile.getNickname(), Session.getCurrentSession().getAccessToken(), fragment.getActivity(), false, ShareChannel.CHANNEL_KAKAO, userProfile.getThumbnailImagePath());
			Message message = new Message();
			message.what = 5;
			fragment.handler.sendMessage(message);
		}
	}
}
