/*
 * Hosts the login flow in one container. onCreate sets the default title and adds LoginFragment
 * only on first creation. getmAb lets the hosted fragments change the title later.
 */
package com.dradenix.moweather.sns;

import android.os.Bundle;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.dradenix.moweather.LoginFragment;
import com.dradenix.moweather.R;
import com.dradenix.moweather.common.MenuType;

/**
 * Full-screen login: holds LoginFragment or RegisterFragment (MenuType.FullScreen) in R.id.container;
 * the fragments switch the action bar title when they swap each other.
 */
public class LoginActivity extends SherlockFragmentActivity {

	private ActionBar mAb;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		mAb = getSupportActionBar();
		mAb.setTitle(R.string.login_account_number);
		// After a recreate the fragment manager restores the fragment itself, and adding it again
		// would stack a second one.
		if (savedInstanceState == null) {
			getSupportFragmentManager().beginTransaction().add(R.id.container, new LoginFragment(MenuType.FullScreen)).commit();
		}
	}

	public ActionBar getmAb() {
		return mAb;
	}
}
