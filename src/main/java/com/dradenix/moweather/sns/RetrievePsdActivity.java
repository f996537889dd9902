/*
 * Takes an e-mail address and checks its form and the network on the main thread. It then calls
 * ApiClient.resetPassword in an AsyncTask and turns the server's answer into a result code. Code 0
 * shows a message naming the address and closes the screen. Any other code shows an error toast
 * and leaves the screen open for another try.
 */
package com.dradenix.moweather.sns;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.dradenix.moweather.R;
import com.dradenix.moweather.common.Logger;
import com.dradenix.moweather.util.DeviceUtil;
import com.dradenix.moweather.util.ValidateUtils;
import com.dradenix.net.api.ApiClient;

import org.json.JSONObject;

/**
 * 找回密码.
 * Asks the server to mail a password reset to the account's e-mail address.
 */
public class RetrievePsdActivity extends Activity implements View.OnClickListener {

	private static final String TAG = RetrievePsdActivity.class.getSimpleName();
	private EditText emailEdit;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.retrieve_psd);
		emailEdit = (EditText) findViewById(R.id.et_email);
		findViewById(R.id.btn_send).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Trimmed so leading or trailing spaces do not fail the e-mail check or reach the server.
		final String email = emailEdit.getText().toString().trim();
		if (!ValidateUtils.isEmail(email)) {
			Toast.makeText(this, R.string.error_email_invalid, Toast.LENGTH_SHORT).show();
		} else if (!DeviceUtil.isConnectInternet(this)) {
			Toast.makeText(this, R.string.net_work_failed, Toast.LENGTH_SHORT).show();
		} else {
			new AsyncTask<Void, Void, Integer>() {
				@Override
				protected Integer doInBackground(Void... params) {
					try {
						String body = ApiClient.getInstance().resetPassword(email);
						// The code is rc.c of the JSON body: {"rc":{"c":0}} gives 0, a body
						// without c gives 1, and a null body gives 1 too.
						return body == null ? 1 : new JSONObject(body).getJSONObject("rc").optInt("c", 1);
					} catch (Exception e) {
						Logger.e(TAG, "reset failed", e);
						// Network or JSON failures, such as a body with no "rc" object, all become
						// the generic failure 1.
						return 1;
					}
				}

				@Override
				protected void onPostExecute(Integer code) {
					if (code == 0) {
						Toast.makeText(RetrievePsdActivity.this, getString(R.string.retrieve_psd_sent, email), Toast.LENGTH_LONG).show();
						finish();
					} else {
						// Code 40 has its own message; every other non-zero code, 1 included,
						// shows service_unavailable.
						Toast.makeText(RetrievePsdActivity.this, code == 40 ? R.string.retrieve_psd_unknown : R.string.service_unavailable, Toast.LENGTH_SHORT).show();
					}
				}
			}.execute();
		}
	}
}
