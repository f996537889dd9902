/*
 * Add-city screen built on the base activity's setup hooks: it keeps the keyboard hidden, reports
 * a statistics event, sets its layout and title, and listens on the default EventBus for a request
 * to close. Leaving by back or by goBack is blocked with a toast until at least one city is set.
 */
package com.dradenix.moweather.activity.main;

import android.annotation.SuppressLint;
import android.view.KeyEvent;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import com.dradenix.moweather.R;
import com.dradenix.moweather.activity.BaseFragmentActivity;
import com.dradenix.moweather.data.event.ChangeEvent;
import com.dradenix.moweather.data.weather.WeatherData;
import com.dradenix.moweather.util.StatUtil;

import de.greenrobot.event.EventBus;

public class AddCityFragmentActivity extends BaseFragmentActivity {

	@Override
	protected void initAttributes() {
		// 键盘保持隐藏状态
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN |
				WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		StatUtil.reportEvent("weather_citylist");
		setContentView(R.layout.activity_add_city_fragment);
	}

	@Override
	protected void onPostInit() {
		initTitleBar();
		titleNameView.setText(R.string.add_city);
	}
	
	@Override
	@SuppressLint("NewApi")
	protected void initViews() {
		EventBus.getDefault().register(this);
	}

	@Override
	protected void initListeners() {
		
	}

	@Override
	protected void initData() {
	}
	
	/**
	 * EventBus calls this on the main thread through its method-name convention, hence the unused
	 * warning; any message other than FINISH_ACTIVITY is ignored.
	 */
	@SuppressWarnings("unused") 
	public void onEventMainThread(ChangeEvent event){
		if(ChangeEvent.EventMessage.FINISH_ACTIVITY.equals(event.getMessage())){
			this.finish();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with the register call in initViews so the bus stops holding this activity.
		EventBus.getDefault().unregister(this);
	}

	/** 未设置城市时提示用户，否则关闭界面 **/
	@Override
	protected void goBack() {
		((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE))
				.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), 0);
		// Runs after the keyboard is dismissed; with no city the user stays here with a toast, the
		// same rule dispatchKeyEvent applies to the back key.
		if (!WeatherData.isSetCity()) {
			Toast.makeText(this, getString(R.string.toast_add_one_city), Toast.LENGTH_SHORT).show();
		} else {
			finish();
		}
	}

	/** 对后退键处理 **/
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// Only the key-down of back is intercepted; returning true consumes it so the base class
		// never sees it, while every other key and action passes through.
		if (event.getAction() == KeyEvent.ACTION_DOWN) {
			switch (event.getKeyCode()) {
			case KeyEvent.KEYCODE_BACK:
				// 未设置城市时提示用户并拦截返回键
				if (!WeatherData.isSetCity()) {
					Toast.makeText(this, getString(R.string.toast_add_one_city), Toast.LENGTH_SHORT).show();
					return true;
				} else {
					return super.dispatchKeyEvent(event);
				}
			}
		}
		return super.dispatchKeyEvent(event);
	}
		
	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}
}
