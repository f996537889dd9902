/*
 * Runs one registration off the main thread. The constructor captures the form's three field
 * values, so it must run on the UI thread before execute. doInBackground then makes the server
 * call and saves the login as a Moji-type account. onPostExecute hands the resulting code back to
 * the fragment and, on code 0, opens the personal page in the form's login mode.
 */
package com.dradenix.moweather;

import android.os.AsyncTask;

import com.dradenix.moweather.common.Logger;
import com.dradenix.moweather.common.SnsType;
import com.dradenix.moweather.sns.task.SnsBindTask;
import com.dradenix.net.api.ApiClient;

/**
 * 注册墨迹帐号.
 * Registers the e-mail, nickname and password of the form; the new account is logged in at once
 * and the personal page takes the form's place. Otherwise the form shows the server's code (2
 * e-mail taken, 3 nickname taken, 30 refused; 1 when the server could not be reached).
 */
class RegisterTask extends AsyncTask<Void, Void, Integer> {

	private final RegisterFragment fragment;
	private final String email, nick, password;

	RegisterTask(RegisterFragment fragment) {
		this.fragment = fragment;
		// Reading the field values here, while the task is being built, fixes them before
		// doInBackground starts, so later edits to the form do not change what is sent.
		email = fragment.mEmailAddress.getText().toString();
		nick = fragment.mNickName.getText().toString();
		password = fragment.mPassword.getText().toString();
	}

	@Override
	protected Integer doInBackground(Void... params) {
		try {
			// The value saveLogin returns becomes the task's result code. Any exception, whether
			// from the network call or from saving, falls to the catch and gives 1.
			return SnsBindTask.saveLogin(ApiClient.getInstance().register(email, nick, password), SnsType.Moji.ordinal());
		} catch (Exception e) {
			Logger.e(RegisterFragment.TAG, "register failed", e);
			return 1;
		}
	}

	@Override
	protected void onPostExecute(Integer code) {
		// The fragment may have been detached while the request ran. With no activity, neither the
		// message nor the page change is attempted.
		if (fragment.getActivity() == null) {
			return;
		}
		// Success (0) reaches showError as 1099 rather than 0. Every other code is shown exactly
		// as it came back.
		fragment.showError(code == 0 ? 1099 : code);
		if (code == 0) {
			SnsBindTask.showPersonalPage(fragment, fragment.loginMode);
		}
	}
}
