/*
 * Shows the logged-in nickname and, on the button, clears the login flag through StatusBarUtil and
 * closes. No other account data is touched here.
 */
package com.dradenix.moweather.sns;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.dradenix.moweather.R;
import com.dradenix.moweather.common.StatusBarUtil;

/**
 * 个人设置.
 * The logged-in account's settings: who is logged in, and logging out.
 */
public class PersonalSettingActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.personal_setting);
		((TextView) findViewById(R.id.personal_nickname)).setText(com.dradenix.moweather.Gl.getSnsUserInfo().getSnsUserNickName());
		findViewById(R.id.btn_logout).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				StatusBarUtil.setIsSnsLogin(false);
				finish();
			}
		});
	}
}
