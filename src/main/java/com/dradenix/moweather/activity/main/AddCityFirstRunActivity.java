/*
 * First-run screen that hosts an add-city fragment and exits only on a second back press within
 * 1.5 seconds. It publishes itself through a static field between creation and destruction.
 */
package com.dradenix.moweather.activity.main;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import com.dradenix.moweather.R;
import com.dradenix.moweather.util.SmartBarUtils;
import com.dradenix.moweather.util.airnut.ToastUtil;

@SuppressLint("NewApi")
public class AddCityFirstRunActivity extends FragmentActivity {

	/**
	 * Set in onCreate and cleared in onDestroy, so other code sees null once this screen is gone.
	 */
	public static AddCityFirstRunActivity instance = null;

	AddCityFragment addCityFragment;

	private long lastBackPressTime = 0;

	@Override
	@SuppressLint("NewApi")
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN |
				WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_add_city_first_run);
		SmartBarUtils.hideNavigationBar(getWindow().getDecorView());

		// On recreation the fragment manager has already restored the fragment, so it is looked up
		// instead of being added a second time.
		if (savedInstanceState == null) {
			addCityFragment = new AddCityFragment(true);
			instance = this;
			getSupportFragmentManager().beginTransaction().add(R.id.rl_content, addCityFragment).commit();
		} else {
			addCityFragment = (AddCityFragment) getSupportFragmentManager().findFragmentById(R.id.rl_content);
			instance = this;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		instance = null;
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		boolean result=true;
		switch (keyCode)
		{
		case KeyEvent.KEYCODE_BACK:
			// Presses at 0 ms and 1200 ms finish the activity; presses 2000 ms apart show the
			// toast again and restart the window. Because the field starts at 0, the first press
			// always shows the toast.
			if (System.currentTimeMillis() - lastBackPressTime < 1500)
			{
				finish();
			}else{
				ToastUtil.showToast(getApplicationContext(), R.string.first_run_add_city_exit,Toast.LENGTH_SHORT);
				lastBackPressTime = System.currentTimeMillis();
			}
			break;
		default:
			result=super.onKeyUp(keyCode, event);	
		}
		return result;
	}
}
