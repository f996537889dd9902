/*
 * doInBackground picks the slot by the SnsType ordinal, calls the matching login API and stores
 * the session through saveLogin. onPostExecute then reports the code through the host form or
 * swaps in the personal page. saveLogin and showPersonalPage are public and static, so they can be
 * used without a task. The host must be a LoginFragment or a RegisterFragment.
 */
package com.dradenix.moweather.sns.task;

import android.os.AsyncTask;
import android.support.v4.app.Fragment;

import com.dradenix.moweather.Gl;
import com.dradenix.moweather.LoginFragment;
import com.dradenix.moweather.PersonalPageFragment;
import com.dradenix.moweather.R;
import com.dradenix.moweather.RegisterFragment;
import com.dradenix.moweather.activity.main.MainActivity;
import com.dradenix.moweather.common.Logger;
import com.dradenix.moweather.common.MenuType;
import com.dradenix.moweather.common.SnsType;
import com.dradenix.moweather.common.StatusBarUtil;
import com.dradenix.moweather.data.liveview.SnsUserInfo;
import com.dradenix.moweather.sns.ShareChannel;
import com.dradenix.moweather.sns.auth.ShareAuthStore;
import com.dradenix.net.api.ApiClient;

import org.json.JSONObject;

/**
 * 登录/第三方绑定登录.
 * Logs in with the slot of the given SnsType: Moji's e-mail and password, or a third-party
 * account (its id, name, face and the token ShareAuthStore kept). On success the user is the
 * main version's SNS user and the personal page takes the login form's place; otherwise the host
 * shows the server's result code (1 when the server could not be reached).
 */
public class SnsBindTask extends AsyncTask<Integer, Void, Integer> {

	private static final String TAG = SnsBindTask.class.getSimpleName();

	private final Fragment host;
	private final SnsUserInfo[] slots;
	private final MenuType menuType;

	public SnsBindTask(Fragment host, SnsUserInfo[] slots, MenuType menuType) {
		this.host = host;
		this.slots = slots;
		this.menuType = menuType;
	}

	@Override
	protected Integer doInBackground(Integer... params) {
		int type = params[0];
		// slots is indexed by the SnsType ordinal, so its order must match SnsType.
		SnsUserInfo slot = slots[type];
		try {
			String body;
			if (type == SnsType.Moji.ordinal()) {
				body = ApiClient.getInstance().login(slot.account, slot.password);
			} else {
				// The token is read from ShareAuthStore's preferences under the ShareChannel with
				// the same ordinal, so the two enums must line up; a missing token is sent as
				// empty.
				String token = Gl.getAppContext().getSharedPreferences(ShareAuthStore.TOKEN_PREFS, 0)
						.getString(ShareChannel.values()[type].toString(), "");
				body = ApiClient.getInstance().thirdLogin(type, slot.account, slot.nickName, slot.faceImageUrl, token);
			}
			int code = saveLogin(body, type);
			// The account is saved only after a successful login of that slot.
			if (code == 0 && type == SnsType.Moji.ordinal()) {
				StatusBarUtil.saveSnsMojiAccount(slot.account);
			}
			return code;
		} catch (Exception e) {
			Logger.e(TAG, "login failed", e);
			// Any exception, from the network or from parsing, is reported as 1, the same as no
			// answer.
			return 1;
		}
	}

	/**
	 * Keeps the user a login or register answer names; returns the answer's code (1 = no answer).
	 */
	public static int saveLogin(String body, int loginType) throws Exception {
		if (body == null) {
			return 1;
		}
		JSONObject json = new JSONObject(body);
		// A missing c counts as failure 1; a missing rc object throws, and doInBackground turns
		// that into 1 as well.
		int code = json.getJSONObject("rc").optInt("c", 1);
		if (code == 0) {
			SnsUserInfo user = new SnsUserInfo();
			user.snsId = json.optString("snsId");
			user.nickName = json.optString("nick");
			user.faceImageUrl = json.optString("face");
			user.loginType = String.valueOf(loginType);
			// Session and user info are stored only on code 0, so a failed login leaves the
			// previous user in place.
			Gl.setSnsSession(user.snsId, json.optString("sessionId"), user.nickName, user.faceImageUrl);
			Gl.setSnsUserInfo(user);
		}
		return code;
	}

	@Override
	protected void onPostExecute(Integer code) {
		if (host.getActivity() == null) {
			return;
		}
		if (code != 0) {
			showError(host, code);
			return;
		}
		// On success, code 1099 goes through the same showError path before the page is swapped;
		// the host form decides what it shows.
		showError(host, 1099);
		showPersonalPage(host, menuType);
	}

	/**
	 * Any host that is not a LoginFragment is cast to RegisterFragment, so any other host type
	 * throws here.
	 */
	private static void showError(Fragment host, int code) {
		if (host instanceof LoginFragment) {
			((LoginFragment) host).showError(code);
		} else {
			((RegisterFragment) host).showError(code);
		}
	}

	/** The personal page takes the login or register form's place, as their onResume does. */
	public static void showPersonalPage(Fragment host, MenuType menuType) {
		PersonalPageFragment page = new PersonalPageFragment();
		int container = R.id.container;
		// In full screen the page replaces R.id.container and MainActivity is not told. Otherwise
		// MainActivity keeps a reference to the page, and the container depends on the host:
		// left_menu for login, second_container for register.
		if (menuType != MenuType.FullScreen) {
			((MainActivity) host.getActivity()).setmPersonalPageFragment(page);
			container = host instanceof LoginFragment ? R.id.left_menu : R.id.second_container;
		}
		// commitAllowingStateLoss lets the swap happen even after the activity has saved its
		// state, though the change is then lost if that state is restored.
		host.getFragmentManager().beginTransaction().replace(container, page).commitAllowingStateLoss();
	}
}
