/*
 * Runs the sign-in screen for an email-and-password account and for social logins through ShareSDK
 * (Facebook, Twitter, Sina Weibo, Tencent Weibo) and the Kakao SDK. onCreateView builds the views
 * and fills snsUserInfos with one empty SnsUserInfo per SnsType before end. onResume then reloads
 * stored bindings from AccountDbHelper into that array, and if StatusBarUtil reports a logged-in
 * user it swaps in PersonalPageFragment. Each social path ends by posting a numbered message to
 * handler, which starts an SnsBindTask with the shared array, the current menuType and that
 * platform's SnsType ordinal. menuType chooses whether fragments replace R.id.container
 * (FullScreen) or R.id.left_menu.
 */
package com.dradenix.moweather;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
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
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.weibo.TencentWeibo;
import cn.sharesdk.twitter.Twitter;

import com.kakao.APIErrorResult;
import com.kakao.MeResponseCallback;
import com.kakao.Session;
import com.kakao.SessionCallback;
import com.kakao.UserManagement;
import com.kakao.UserProfile;
import com.kakao.widget.LoginButton;
import com.dradenix.moweather.common.Gl;
import com.dradenix.moweather.common.Logger;
import com.dradenix.moweather.common.MenuType;
import com.dradenix.moweather.common.SnsType;
import com.dradenix.moweather.common.StatusBarUtil;
import com.dradenix.moweather.common.WeatherUtil;
import com.dradenix.moweather.util.ValidateUtils;
import com.dradenix.moweather.util.DeviceUtil;
import com.dradenix.moweather.util.DisplayUtil;
import com.dradenix.moweather.util.db.AccountDbHelper;
import com.dradenix.moweather.sns.LoginActivity;
import com.dradenix.moweather.sns.RetrievePsdActivity;
import com.dradenix.moweather.sns.ShareChannel;
import com.dradenix.moweather.data.liveview.SnsUserInfo;
import com.dradenix.moweather.sns.model.SnsBlogInfo;
import com.dradenix.moweather.sns.task.SnsBindTask;
import com.dradenix.moweather.sns.auth.ShareAuthStore;

import java.util.HashMap;
import com.dradenix.moweather.activity.main.MainActivity;

/**
 * The lint suppression is needed because of the MenuType constructor. When the platform re-creates
 * the fragment, it calls the no-argument constructor, so menuType is null there until onCreateView
 * takes FullScreen for a LoginActivity host.
 */
@SuppressLint("ValidFragment")
public class LoginFragment extends Fragment implements OnClickListener
{
	static final String TAG = LoginFragment.class.getSimpleName();

	/* Moji */
	/** 注册账号 */
	private TextView loginSwitch;
	public TextView mAccountText;
	public EditText mEmailAddress;
	public EditText mPassword;
	public Button mSignIn;
	/** 找回密码 */
	public TextView mForgetPassword;
	/**
	 * Inline validation message; signIn hides it first and then shows it, with tipAnimation, only
	 * for the first check that fails.
	 */
	private TextView tipText;
	/**
	 * Loaded once in initViews and kept across view re-creation by its null check.
	 */
	private Animation tipAnimation;
	private InputMethodManager inputMethodManager;
	private ScrollView scrollView;

	/* sns */
	private Button facebookButton;
	private Button twitterButton;
	private Button sinaButton;
	private Button tencentButton;
	private Button kakaoButton;
	private LoginButton kakaoLoginButton;

	/**
	 * Created in initViews on the thread running onCreateView. An SDK callback can run on any
	 * thread, but the bind task is then started on this handler's thread. Codes 1 to 5 stand for
	 * Sina, Tencent, Facebook, Twitter and Kakao.
	 */
	Handler handler;

	/**
	 * The five stored bindings, reloaded on each resume; null means no saved account for that
	 * channel. kakaoBlog also decides which Kakao button is shown.
	 */
	private SnsBlogInfo facebookBlog;
	private SnsBlogInfo twitterBlog;
	private SnsBlogInfo sinaBlog;
	private SnsBlogInfo tencentBlog;
	private SnsBlogInfo kakaoBlog;

	/**
	 * Created in initViews and read in refreshSnsBindings, so onCreateView must have run before
	 * onResume uses it.
	 */
	private AccountDbHelper blogDao;

	/**
	 * Indexed by SnsType ordinal, so SnsType.end serves as the slot count. The same array object
	 * is handed to every SnsBindTask together with the ordinal to work on.
	 */
	SnsUserInfo[] snsUserInfos = new SnsUserInfo[SnsType.end.ordinal()];

	/**
	 * Shared by every Kakao Session initialization and by kakaoLoginButton in refreshSnsBindings.
	 */
	private final SessionCallback sessionCallback = new LoginSessionCallback(this);

	/**
	 * Null when the no-argument constructor was used and the host is not LoginActivity; the
	 * branches below then take the non-FullScreen path.
	 */
	MenuType menuType;

	public LoginFragment()
	{
	}

	public LoginFragment(MenuType menuType)
	{
		this.menuType = menuType;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		Logger.d(TAG, "onCreateView");
		// Inflated without a parent, so layout attributes on the root are not resolved against
		// container; the fragment manager attaches the returned view itself.
		View view = inflater.inflate(R.layout.fragment_login, null);
		if (menuType == null && getActivity() instanceof LoginActivity)
			menuType = MenuType.FullScreen;

		initViews(view);
		bindListeners();
		// The slots must exist before onResume, because refreshSnsBindings writes into each
		// platform slot. A new view also starts with fresh slots.
		initSnsUserInfos();
		return view;
	}

	@Override
	public void onStart()
	{
		super.onStart();
		Logger.d(TAG, "onStart");

	}

	/**
	 * Looks up the locale in Gl.sLocales by the index from StatusBarUtil.getDisplayLanguage and
	 * writes it into the shared Resources configuration, so strings loaded afterwards use that
	 * language. The index must fall inside the array or the lookup throws.
	 */
	private void updateLocale()
	{

		Configuration config = getResources().getConfiguration();
		DisplayMetrics dm = getResources().getDisplayMetrics();
		config.locale = Gl.sLocales[StatusBarUtil.getDisplayLanguage()];
		getResources().updateConfiguration(config, dm);
		WeatherUtil.resetResoures();
	}

	@Override
	public void onResume()
	{
		super.onResume();
		Logger.d(TAG, "onResume");
		// Runs first so that later string lookups on this screen use the chosen language.
		updateLocale();
		// Bindings are reloaded from the account database first, then the session check may
		// replace this fragment with the personal page in the left menu, or full screen in
		// LoginActivity's container.
		refreshSnsBindings();
		if (StatusBarUtil.isSnsLogin())
		{
			PersonalPageFragment personalPageFragment = new PersonalPageFragment();
			// In FullScreen the host is LoginActivity, so the method returns before the
			// MainActivity cast below.
			if (menuType == MenuType.FullScreen)
			{
				getFragmentManager().beginTransaction().replace(R.id.container, personalPageFragment).commit();
				return;
			}
			((MainActivity) getActivity()).setmPersonalPageFragment(personalPageFragment);
			getFragmentManager().beginTransaction().replace(R.id.left_menu, personalPageFragment).commit();
		}
	}

	@Override
	public void onPause()
	{
		super.onPause();
		Logger.d(TAG, "onPause");
	}

	@Override
	public void onStop()
	{
		super.onStop();
		Logger.d(TAG, "onStop");
	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();
		Logger.d(TAG, "onDestroy");
	}

	@Override
	public void onDestroyView()
	{
		super.onDestroyView();
		Logger.d(TAG, "onDestroyView");
	}

	@Override
	public void onDetach()
	{
		super.onDetach();
		Logger.d(TAG, "onDetach");
	}

	/**
	 * Binds the widgets, hides platform buttons by device language, prefills the email field,
	 * underlines the forgot-password link and creates the helpers used later. tipAnimation and
	 * handler survive a new view because of their null checks.
	 */
	private void initViews(View view)
	{
		facebookButton = (Button) view.findViewById(R.id.fb_login);
		twitterButton = (Button) view.findViewById(R.id.twitter_login);
		kakaoLoginButton = (LoginButton) view.findViewById(R.id.kakao_login_button);
		kakaoButton = (Button) view.findViewById(R.id.kakao_login);
		sinaButton = (Button) view.findViewById(R.id.sina_login);
		tencentButton = (Button) view.findViewById(R.id.tencent_login);
		mSignIn = (Button) view.findViewById(R.id.btn_signin);

		// Korean devices keep only Facebook and the Kakao controls among the social buttons;
		// English devices lose Sina and Tencent. Any other language keeps the visibility set in
		// the layout.
		if (DeviceUtil.isKorean(getActivity()))
		{
			twitterButton.setVisibility(View.GONE);
			sinaButton.setVisibility(View.GONE);
			tencentButton.setVisibility(View.GONE);
			view.findViewById(R.id.tencent_emtpty).setVisibility(View.GONE);
		} else if (DeviceUtil.isEnglish(getActivity()))
		{
			sinaButton.setVisibility(View.GONE);
			tencentButton.setVisibility(View.GONE);
			view.findViewById(R.id.tencent_emtpty).setVisibility(View.GONE);
		}

		mEmailAddress = (EditText) view.findViewById(R.id.et_email);
		mPassword = (EditText) view.findViewById(R.id.et_password);
		loginSwitch = (TextView) view.findViewById(R.id.btn_goto_reg);
		mAccountText = (TextView) view.findViewById(R.id.moji_account);
		tipText = (TextView) view.findViewById(R.id.login_tip);
		// Prefills the field with the account stored by StatusBarUtil.
		mEmailAddress.setText(StatusBarUtil.getSnsMojiAccount());

		mForgetPassword = (TextView) view.findViewById(R.id.btn_forgetPassword);
		String forgetPsdStr = getResources().getString(R.string.sns_forget_pw);
		SpannableString sps = new SpannableString(forgetPsdStr);
		// The span runs from 0 to the string's length, so the whole label is underlined; an empty
		// string gives a zero-length span.
		sps.setSpan(new UnderlineSpan(), 0, forgetPsdStr.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		mForgetPassword.setText(sps);
		scrollView = (ScrollView) view.findViewById(R.id.scroll_login);
		scrollView.setVerticalScrollBarEnabled(false);
		scrollView.setHorizontalScrollBarEnabled(false);

		if (tipAnimation == null)
			tipAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.login_tip_dialog_show);

		inputMethodManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
		blogDao = new AccountDbHelper(getActivity());
		if (handler == null)
		{
			handler = new Handler()
			{
				@Override
				public void handleMessage(Message msg)
				{
					super.handleMessage(msg);
					// Every case passes the same array and the menuType current at delivery time;
					// only the ordinal differs. Any other code is ignored.
					switch (msg.what)
					{
						case 1:
							SnsBindTask sinaTask = new SnsBindTask(LoginFragment.this, snsUserInfos, menuType);
							sinaTask.execute(SnsType.Sina.ordinal());
							break;
						case 2:
							SnsBindTask tencentTask = new SnsBindTask(LoginFragment.this, snsUserInfos, menuType);
							tencentTask.execute(SnsType.Tencent.ordinal());
							break;
						case 3:
							SnsBindTask facebookTask = new SnsBindTask(LoginFragment.this, snsUserInfos, menuType);
							facebookTask.execute(SnsType.Facebook.ordinal());
							break;
						case 4:
							SnsBindTask twitterTask = new SnsBindTask(LoginFragment.this, snsUserInfos, menuType);
							twitterTask.execute(SnsType.Twitter.ordinal());
							break;
						case 5:
							SnsBindTask kakaoTask = new SnsBindTask(LoginFragment.this, snsUserInfos, menuType);
							kakaoTask.execute(SnsType.Kakao.ordinal());
							break;
						default:
							break;
					}
				}
			};
		}

	}

	/**
	 * Neither Kakao button is wired here: kakaoButton gets its listener in refreshSnsBindings, and
	 * kakaoLoginButton works through sessionCallback.
	 */
	private void bindListeners()
	{
		facebookButton.setOnClickListener(this);
		twitterButton.setOnClickListener(this);
		sinaButton.setOnClickListener(this);
		tencentButton.setOnClickListener(this);
		loginSwitch.setOnClickListener(this);
		mSignIn.setOnClickListener(this);
		mForgetPassword.setOnClickListener(this);
	}

	@Override
	public void onClick(View view)
	{
		Intent intent;
		switch (view.getId())
		{
			case R.id.fb_login:
				loginWithFacebook();
				break;
			case R.id.twitter_login:
				loginWithTwitter();
				break;
			case R.id.sina_login:
				loginWithSina();
				break;
			case R.id.tencent_login:
				loginWithTencent();
				break;
			case R.id.btn_goto_reg:
				// FullScreen retitles LoginActivity's action bar and swaps RegisterFragment into
				// the container; otherwise RegisterFragment goes into the left menu as Secondmenu.
				if (menuType == MenuType.FullScreen)
				{
					((LoginActivity) getActivity()).getmAb().setTitle(DisplayUtil.getStringById(R.string.register));
					getFragmentManager().beginTransaction().replace(R.id.container, new RegisterFragment(MenuType.FullScreen)).setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE).commit();
					break;
				}
				getFragmentManager().beginTransaction().replace(R.id.left_menu, new RegisterFragment(MenuType.Secondmenu)).setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE).commit();
				break;
			case R.id.btn_signin:
				signIn();
				break;
			case R.id.btn_forgetPassword:
				intent = new Intent(getActivity(), RetrievePsdActivity.class);
				startActivity(intent);
				break;
			default:
				break;
		}
	}

	/**
	 * Offline, shows error 103 and stops. If the Twitter slot is already bound from the database,
	 * it posts code 4 at once, without authorizing. Otherwise any valid stored ShareSDK account is
	 * removed first, so authorize runs a new authorization. On completion the slot is filled from
	 * platform.getDb() and then code 4 is posted.
	 */
	private void loginWithTwitter()
	{
		if (DeviceUtil.isConnectInternet(Gl.Ct()))
		{
			if (snsUserInfos[SnsType.Twitter.ordinal()].isBind)
			{
				Message msg = new Message();
				msg.what = 4;
				handler.sendMessage(msg);
			} else
			{
				Platform tw = ShareSDK.getPlatform(getActivity(), Twitter.NAME);

				if (tw.isValid())
				{
					tw.removeAccount();
				}

				// onError only prints the stack trace and onCancel does nothing, so a failed or
				// cancelled authorization leaves the slot unbound and the screen unchanged.
				tw.setPlatformActionListener(new PlatformActionListener()
				{
					public void onError(Platform platform, int action, Throwable throwable)
					{
						throwable.printStackTrace();
					}

					public void onComplete(Platform platform, int action, HashMap<String, Object> result)
					{
						snsUserInfos[SnsType.Twitter.ordinal()].isBind = true;
						snsUserInfos[SnsType.Twitter.ordinal()].setSnsUserAccount(platform.getDb().getUserId());
						snsUserInfos[SnsType.Twitter.ordinal()].setSnsUserNickName(platform.getDb().getUserName());
						snsUserInfos[SnsType.Twitter.ordinal()].setSnsUserFaceImgUrl(platform.getDb().getUserIcon());
						// Persists id, name, token and icon under the Twitter channel before the
						// bind task starts, so a later refreshSnsBindings sees this account.
						ShareAuthStore.saveAuthInfo(platform.getDb().getUserId(), platform.getDb().getUserName(), platform.getDb().getToken(), getActivity(), false, ShareChannel.CHANNEL_TWITTER, platform.getDb().getUserIcon());
						Message msg = new Message();
						msg.what = 4;
						handler.sendMessage(msg);
					}

					public void onCancel(Platform platform, int action)
					{

					}
				});
				tw.authorize();
			}
		} else
		{
			showError(103);
		}
	}

	/**
	 * Follows the same path as loginWithTwitter for Facebook: a bound slot goes straight to code
	 * 3, otherwise any stored account is removed and authorize is called.
	 */
	private void loginWithFacebook()
	{
		if (DeviceUtil.isConnectInternet(Gl.Ct()))
		{
			if (snsUserInfos[SnsType.Facebook.ordinal()].isBind)
			{
				Message msg = new Message();
				msg.what = 3;
				handler.sendMessage(msg);
			} else
			{
				Platform fb = ShareSDK.getPlatform(getActivity(), Facebook.NAME);
				if (fb.isValid())
				{
					fb.removeAccount();
				}
				fb.setPlatformActionListener(new PlatformActionListener()
				{
					public void onError(Platform platform, int action, Throwable throwable)
					{
						throwable.printStackTrace();
					}

					public void onComplete(Platform platform, int action, HashMap<String, Object> result)
					{
						snsUserInfos[SnsType.Facebook.ordinal()].isBind = true;
						snsUserInfos[SnsType.Facebook.ordinal()].setSnsUserAccount(platform.getDb().getUserId());
						snsUserInfos[SnsType.Facebook.ordinal()].setSnsUserNickName(platform.getDb().getUserName());
						snsUserInfos[SnsType.Facebook.ordinal()].setSnsUserFaceImgUrl(platform.getDb().getUserIcon());
						ShareAuthStore.saveAuthInfo(platform.getDb().getUserId(), platform.getDb().getUserName(), platform.getDb().getToken(), getActivity(), false, ShareChannel.CHANNEL_FACEBOOK, platform.getDb().getUserIcon());
						Message msg = new Message();
						msg.what = 3;
						handler.sendMessage(msg);
					}

					public void onCancel(Platform platform, int action)
					{

					}
				});
				fb.authorize();
			}
		} else
		{
			showError(103);
		}

	}

	/**
	 * Follows the same path for Tencent Weibo with code 2. The only difference is the icon value.
	 */
	private void loginWithTencent()
	{
		if (DeviceUtil.isConnectInternet(Gl.Ct()))
		{
			if (snsUserInfos[SnsType.Tencent.ordinal()].isBind)
			{
				Message msg = new Message();
				msg.what = 2;
				handler.sendMessage(msg);
			} else
			{
				Platform tc = ShareSDK.getPlatform(getActivity(), TencentWeibo.NAME);
				if (tc.isValid())
				{
					tc.removeAccount();
				}
				tc.setPlatformActionListener(new PlatformActionListener()
				{
					public void onError(Platform platform, int action, Throwable throwable)
					{
						throwable.printStackTrace();

					}

					public void onComplete(Platform platform, int action, HashMap<String, Object> result)
					{
						snsUserInfos[SnsType.Tencent.ordinal()].isBind = true;
						snsUserInfos[SnsType.Tencent.ordinal()].setSnsUserAccount(platform.getDb().getUserId());
						snsUserInfos[SnsType.Tencent.ordinal()].setSnsUserNickName(platform.getDb().getUserName());
						// The icon URL gets "/120" appended both here and in the saved record, so
						// a stored icon value X becomes X followed by "/120".
						snsUserInfos[SnsType.Tencent.ordinal()].setSnsUserFaceImgUrl(platform.getDb().getUserIcon() + "/120");
						ShareAuthStore.saveAuthInfo(platform.getDb().getUserId(), platform.getDb().getUserName(), platform.getDb().getToken(), getActivity(), false, ShareChannel.CHANNEL_TENCENT, platform.getDb()
								.getUserIcon() + "/120");
						Message msg = new Message();
						msg.what = 2;
						handler.sendMessage(msg);
					}

					public void onCancel(Platform platform, int action)
					{
					}
				});
				tc.authorize();
			}
		} else
		{
			showError(103);
		}

	}

	/**
	 * Follows the same path for Sina Weibo with code 1, with the icon stored unchanged.
	 */
	private void loginWithSina()
	{
		if (DeviceUtil.isConnectInternet(Gl.Ct()))
		{
			if (snsUserInfos[SnsType.Sina.ordinal()].isBind)
			{
				Message msg = new Message();
				msg.what = 1;
				handler.sendMessage(msg);
			} else
			{
				Platform wb = ShareSDK.getPlatform(getActivity(), SinaWeibo.NAME);
				if (wb.isValid())
				{
					wb.removeAccount();
				}
				wb.setPlatformActionListener(new PlatformActionListener()
				{
					public void onError(Platform platform, int action, Throwable throwable)
					{
						throwable.printStackTrace();
					}

					public void onComplete(Platform platform, int action, HashMap<String, Object> result)
					{
						snsUserInfos[SnsType.Sina.ordinal()].isBind = true;
						snsUserInfos[SnsType.Sina.ordinal()].setSnsUserAccount(platform.getDb().getUserId());
						snsUserInfos[SnsType.Sina.ordinal()].setSnsUserNickName(platform.getDb().getUserName());
						snsUserInfos[SnsType.Sina.ordinal()].setSnsUserFaceImgUrl(platform.getDb().getUserIcon());
						ShareAuthStore.saveAuthInfo(platform.getDb().getUserId(), platform.getDb().getUserName(), platform.getDb().getToken(), getActivity(), false, ShareChannel.CHANNEL_SINA, platform.getDb().getUserIcon());
						Message msg = new Message();
						msg.what = 1;
						handler.sendMessage(msg);
					}

					public void onCancel(Platform platform, int action)
					{
					}
				});
				wb.authorize();
			}
		} else
		{
			showError(103);
		}

	}

	/**
	 * Asks Kakao's UserManagement for the current user. On success it caches the profile, fills
	 * the Kakao slot, saves the binding with the current session's access token and posts code 5.
	 * The other outcomes only log, apart from onFailure, which also shows a toast.
	 */
	final void requestKakaoUserInfo()
	{
		UserManagement.requestMe(new MeResponseCallback()
		{

			@Override
			protected void onSuccess(UserProfile userProfile)
			{
				Logger.d(TAG, "UserProfile : " + userProfile);
				
				userProfile.saveUserToCache();
								
				snsUserInfos[SnsType.Kakao.ordinal()].isBind = true;
				// The numeric id is turned into text by concatenation, so an id of 12345 is stored
				// as "12345".
				snsUserInfos[SnsType.Kakao.ordinal()].setSnsUserAccount(userProfile.getId() + "");
				snsUserInfos[SnsType.Kakao.ordinal()].setSnsUserNickName(userProfile.getNickname());
				snsUserInfos[SnsType.Kakao.ordinal()].setSnsUserFaceImgUrl(userProfile.getThumbnailImagePath());
				ShareAuthStore.saveAuthInfo(userProfile.getId() + "", userProfile.getNickname(), Session.getCurrentSession().getAccessToken(), getActivity(), false, ShareChannel.CHANNEL_KAKAO, userProfile.getThumbnailImagePath());
				Message msg = new Message();
				msg.what = 5;
				handler.sendMessage(msg);
								
			}

			@Override
			protected void onNotSignedUp()
			{
				Logger.d(TAG, "kakao onNotSignedUp");
			}

			@Override
			protected void onSessionClosedFailure(APIErrorResult errorResult)
			{
				Logger.d(TAG, "kakao onSessionClosedFailure=" + errorResult.getErrorMessage());
			}

			@Override
			protected void onFailure(APIErrorResult errorResult)
			{
				String message = "kakao failed to get user info. msg=" + errorResult;
				Logger.d(TAG, message);

				// Falls back to a fixed text when the SDK gives no error message.
				Toast.makeText(getActivity(), errorResult.getErrorMessage()==null?"kakao auth failed.":errorResult.getErrorMessage(),Toast.LENGTH_SHORT).show();
			}

		});
	}


	/**
	 * Replaces every slot from 0 up to, but not including, SnsType.end's ordinal with a new
	 * SnsUserInfo, which also drops any data from earlier views.
	 */
	private void initSnsUserInfos()
	{
		for (int i = 0; i < SnsType.end.ordinal(); i++)
		{
			SnsUserInfo info = new SnsUserInfo();
			snsUserInfos[i] = info;
		}
	}

	/**
	 * For each of the five channels, a stored record marks the slot bound and copies its blogId,
	 * userName and faceImageUrl. No record only clears isBind, so account fields already in the
	 * slot stay. The Moji slot is never touched here. On Korean devices it then chooses which
	 * Kakao control to show.
	 */
	private void refreshSnsBindings() 
	{

		facebookBlog = blogDao.getBlogByShareType(ShareChannel.CHANNEL_FACEBOOK.toString());
		twitterBlog = blogDao.getBlogByShareType(ShareChannel.CHANNEL_TWITTER.toString());
		sinaBlog = blogDao.getBlogByShareType(ShareChannel.CHANNEL_SINA.toString());
		tencentBlog = blogDao.getBlogByShareType(ShareChannel.CHANNEL_TENCENT.toString());
		kakaoBlog = blogDao.getBlogByShareType(ShareChannel.CHANNEL_KAKAO.toString());

		if (facebookBlog != null)
		{
			snsUserInfos[SnsType.Facebook.ordinal()].isBind = true;
			snsUserInfos[SnsType.Facebook.ordinal()].setSnsUserAccount(facebookBlog.blogId);
			snsUserInfos[SnsType.Facebook.ordinal()].setSnsUserNickName(facebookBlog.userName);
			snsUserInfos[SnsType.Facebook.ordinal()].setSnsUserFaceImgUrl(facebookBlog.faceImageUrl);
		} else
		{
			snsUserInfos[SnsType.Facebook.ordinal()].isBind = false;
		}

		if (twitterBlog != null)
		{
			snsUserInfos[SnsType.Twitter.ordinal()].isBind = true;
			snsUserInfos[SnsType.Twitter.ordinal()].setSnsUserAccount(twitterBlog.blogId);
			snsUserInfos[SnsType.Twitter.ordinal()].setSnsUserNickName(twitterBlog.userName);
			snsUserInfos[SnsType.Twitter.ordinal()].setSnsUserFaceImgUrl(twitterBlog.faceImageUrl);
		} else
		{
			snsUserInfos[SnsType.Twitter.ordinal()].isBind = false;
		}

		if (sinaBlog != null)
		{
			snsUserInfos[SnsType.Sina.ordinal()].isBind = true;
			snsUserInfos[SnsType.Sina.ordinal()].setSnsUserAccount(sinaBlog.blogId);
			snsUserInfos[SnsType.Sina.ordinal()].setSnsUserNickName(sinaBlog.userName);
			snsUserInfos[SnsType.Sina.ordinal()].setSnsUserFaceImgUrl(sinaBlog.faceImageUrl);
		} else
		{
			snsUserInfos[SnsType.Sina.ordinal()].isBind = false;
		}

		if (tencentBlog != null)
		{
			snsUserInfos[SnsType.Tencent.ordinal()].isBind = true;
			snsUserInfos[SnsType.Tencent.ordinal()].setSnsUserAccount(tencentBlog.blogId);
			snsUserInfos[SnsType.Tencent.ordinal()].setSnsUserNickName(tencentBlog.userName);
			snsUserInfos[SnsType.Tencent.ordinal()].setSnsUserFaceImgUrl(tencentBlog.faceImageUrl);
		} else
		{
			snsUserInfos[SnsType.Tencent.ordinal()].isBind = false;
		}

		if (kakaoBlog != null)
		{
			snsUserInfos[SnsType.Kakao.ordinal()].isBind = true;
			snsUserInfos[SnsType.Kakao.ordinal()].setSnsUserAccount(kakaoBlog.blogId);
			snsUserInfos[SnsType.Kakao.ordinal()].setSnsUserNickName(kakaoBlog.userName);
			snsUserInfos[SnsType.Kakao.ordinal()].setSnsUserFaceImgUrl(kakaoBlog.faceImageUrl);
		} else
		{
			snsUserInfos[SnsType.Kakao.ordinal()].isBind = false;
		}

		// kakao sdk
		if(DeviceUtil.isKorean(getActivity())){
			// A stored Kakao binding shows the plain button, which posts code 5 and so starts the
			// bind task without a new SDK login. With no binding, the SDK login button is shown
			// instead.
			if (kakaoBlog != null)
			{
				kakaoButton.setVisibility(View.VISIBLE);
				kakaoLoginButton.setVisibility(View.GONE);

				// Set on every resume; each call replaces the previous listener.
				kakaoButton.setOnClickListener(new OnClickListener()
				{

					@Override
					public void onClick(View v)
					{
						Message msg = new Message();
						msg.what = 5;
						handler.sendMessage(msg);
						
					}
				});
			}
			else
			{
				kakaoButton.setVisibility(View.GONE);
				kakaoLoginButton.setVisibility(View.VISIBLE);
				Session.initializeSession(getActivity(), sessionCallback);
				// The current session is closed between two initializations, so the login button
				// is handed a newly initialized session with sessionCallback attached.
				Session.getCurrentSession().close(sessionCallback);
				Session.initializeSession(getActivity(), sessionCallback);
				kakaoLoginButton.setLoginSessionCallback(sessionCallback);
			}
		}

	}

	/**
	 * Checks run in order: empty email, email format, empty password. Only the first failure is
	 * shown, so a valid email with an empty password shows the password message. When all pass,
	 * the email and password go into the Moji slot and an SnsBindTask runs for the Moji ordinal.
	 */
	private void signIn()
	{
		tipText.setVisibility(View.GONE);
		if (DeviceUtil.isConnectInternet(Gl.Ct()))
		{
			String password = mPassword.getText().toString();
			String email = mEmailAddress.getText().toString();
			// Set before validation, so the slot carries the Moji type even when a check fails.
			snsUserInfos[SnsType.Moji.ordinal()].snsLoginType = SnsType.Moji;
			if (DeviceUtil.isNull(email))
			{
				tipText.setVisibility(View.VISIBLE);
				tipText.setText(DisplayUtil.getStringById(R.string.moji_acount_moji_null));
				tipText.startAnimation(tipAnimation);
			} else if (!ValidateUtils.isEmail(email))
			{
				tipText.setVisibility(View.VISIBLE);
				tipText.setText(DisplayUtil.getStringById(R.string.string_value_account_uncorret));
				tipText.startAnimation(tipAnimation);
			} else if (DeviceUtil.isNull(password))
			{

				tipText.setVisibility(View.VISIBLE);
				tipText.setText(DisplayUtil.getStringById(R.string.moji_password_moji_null));
				tipText.startAnimation(tipAnimation);
			} else
			{
				tipText.setVisibility(View.GONE);
				snsUserInfos[SnsType.Moji.ordinal()].setSnsUserAccount(email);
				snsUserInfos[SnsType.Moji.ordinal()].setSnsUserPw(password);
				SnsBindTask signIn = new SnsBindTask(LoginFragment.this, snsUserInfos, menuType);
				signIn.execute(SnsType.Moji.ordinal());
				// Any view attached to the window supplies a usable token for hiding the keyboard.
				inputMethodManager.hideSoftInputFromWindow(tipText.getWindowToken(), 0);
			}
		} else
		{
			showError(103);
		}
	}

	/**
	 * Turns an error code into a toast. Codes 10 and 20 append the code after service_unavailable
	 * and moji_error, so 20 gives both texts followed by "20". 35, 40 and 50 do the same after
	 * login_error, and any unlisted code, for example 7, shows moji_error followed by "7". The
	 * Integer is unboxed by the switch, so a null code throws NullPointerException.
	 */
	public void showError(Integer errCode)
	{
		String msg;
		switch (errCode)
		{
			case 0:
				msg = DisplayUtil.getStringById(R.string.sns_register_error);
				break;
			case 1:
				msg = DisplayUtil.getStringById(R.string.service_unavailable);
				break;
			case 10:
				msg = DisplayUtil.getStringById(R.string.service_unavailable) + DisplayUtil.getStringById(R.string.moji_error) + errCode;
				break;
			case 20:
				msg = DisplayUtil.getStringById(R.string.service_unavailable) + DisplayUtil.getStringById(R.string.moji_error) + errCode;
				break;
			case 35:
			case 40:
			case 50:
				msg = DisplayUtil.getStringById(R.string.login_error) + DisplayUtil.getStringById(R.string.moji_error) + errCode;
				break;
			// 103: no network connection
			case 103:
				msg = getResources().getString(R.string.net_work_failed);
				break;
			case 1099:
				// Looks up a resource by a raw numeric id rather than an R constant.
				msg = DisplayUtil.getStringById(2131230878);
				break;
			default:
				msg = DisplayUtil.getStringById(R.string.moji_error) + errCode;
				break;
		}
		Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();
	}

}
