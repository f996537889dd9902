/*
 * Drives the main screen's city pager: each tab pairs a city slot's weather info with a
 * WeatherFragment that is created lazily and added to the fragment manager under a tag built from
 * the container id and position. The constructor registers the adapter on the pager, and
 * recreateTabs later removes every fragment, rebuilds the tabs from the nine city slots that are
 * set, and refreshes the page indicator. A page selection updates the selected index and title at
 * once. The current-city switch and scene redraw are posted to a handler 500 ms after scrolling
 * settles, and are cancelled if the user starts dragging again.
 */
package com.dradenix.moweather.activity.main;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import com.dradenix.moweather.Gl;
import com.dradenix.moweather.data.weather.CityWeatherInfo;
import com.dradenix.moweather.data.weather.WeatherData;
import com.dradenix.moweather.util.Util;
import com.dradenix.moweather.util.log.MojiLog;

import java.util.ArrayList;

/**
 * 主界面的ViewPager适配器
 *
 */
public class MainPagerAdapter extends FragmentPagerAdapter implements ViewPager.OnPageChangeListener {
	private final Context context;
	private final ViewPager viewPager;
	private final ArrayList<TabInfo> tabs = new ArrayList<TabInfo>();
	/**
	 * Last position reported by onPageSelected; scrolling uses it to schedule the delayed city
	 * switch once it settles.
	 */
	private int currentPage;
	/**
	 * True while the pager sits between two pages (nonzero offset), read through isScrolling.
	 */
	private boolean scrolling;
	private boolean recreating = false;
	private int selectedIndex;
	private MainFragment mainFragment;

	/** 用于在重建时暂时替换适配器的空适配器 */
	private class EmptyPagerAdapter extends PagerAdapter {

		/**
		 * Reporting zero pages lets recreateTabs swap this adapter in and back, so the ViewPager
		 * drops the pages it holds and then rebuilds them from the new tab list.
		 */
		@Override
		public int getCount() {
			return 0;
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			return false;
		}
	}

	/**
	 * The pager gets this adapter immediately, so it shows whatever tabs exist; it stays empty
	 * until addTab or recreateTabs fills the list.
	 */
	public MainPagerAdapter(FragmentActivity activity, ViewPager viewPager, MainFragment mainFragment) {
		super(activity.getSupportFragmentManager());
		context = activity;
		this.viewPager = viewPager;
		this.mainFragment = mainFragment;
		this.viewPager.setAdapter(this);
		this.viewPager.setOnPageChangeListener(this);
	}

	public boolean isScrolling() {
		return scrolling;
	}

	/**
	 * Appends only and does not check for duplicates; the pager sees the tab after
	 * notifyDataSetChanged, which recreateTabs calls after its loop.
	 */
	public void addTab(CityWeatherInfo city, int index) {
		TabInfo tab = new TabInfo(city, index);
		tabs.add(tab);
	}

	public void recreateTabs() {
		MojiLog.d(this, "recreateTabs");
		long startTime = System.currentTimeMillis();
		recreating = true;
		viewPager.setAdapter(new EmptyPagerAdapter());
		viewPager.setAdapter(this);
		// Keeping up to eight offscreen pages lets all nine possible city pages stay alive
		// together.
		this.viewPager.setOffscreenPageLimit(8);
		// The old fragments are removed and executed synchronously, so they are gone before the
		// tab list is cleared and replacement fragments are created under the same tags.
		FragmentTransaction ft2 = ((FragmentActivity) context).getSupportFragmentManager().beginTransaction();
		for (int i = 0; i < tabs.size(); i++) {
			ft2.remove(tabs.get(i).fragment);
		}
		ft2.commitAllowingStateLoss();
		((FragmentActivity) context).getSupportFragmentManager().executePendingTransactions();

		tabs.clear();

		// Only slots whose show type is not ST_NOSET get a tab, and each tab keeps its slot index;
		// if slots 0 and 2 are set, pager positions 0 and 1 map to slot indices 0 and 2.
		for (int i = 0; i < 9; i++) {

			CityWeatherInfo tmpInfo = WeatherData.getCityInfo(i);
			if (tmpInfo.mShowType != CityWeatherInfo.ShowType.ST_NOSET) {
				addTab(WeatherData.getCityInfo(i), i);
			}
		}

		notifyDataSetChanged();
		// When the current city slot has info, the background is changed without a gradient and
		// the indicator is given that slot index; otherwise the indicator falls back to 0.
		if (WeatherData.getCityInfo(Gl.getCurrentCityIndex()) != null) {
			if (MainActivity.instance != null) {

				MojiLog.d(this, "MainPagerApdapter--RecreateTabs--noGradient");
				MainActivity.instance.changeCityBg(false);
			}

			updateTabIndicator(Gl.getCurrentCityIndex());
		} else {
			updateTabIndicator(0);
		}

		MojiLog.d(this, "recreateTabs time =" + (System.currentTimeMillis() - startTime));
		recreating = false;
	}

	@Override
	public int getCount() {
		return tabs.size();
	}

	/**
	 * An existing fragment found by tag is returned as is; a new one is added and committed
	 * synchronously so it exists before the pager uses it.
	 */
	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		FragmentTransaction ft = ((FragmentActivity) context).getSupportFragmentManager().beginTransaction();

		String name = makeFragmentTag(container.getId(), position);

		Fragment fragment = ((FragmentActivity) context).getSupportFragmentManager().findFragmentByTag(name);

		if (fragment == null) {
			fragment = getItem(position);
			ft.add(container.getId(), fragment, name);
			setPrimaryItem(container, position, fragment);

			ft.commitAllowingStateLoss();
			((FragmentActivity) context).getSupportFragmentManager().executePendingTransactions();
		}

		return fragment;

	}

	/**
	 * The tag follows FragmentPagerAdapter's own naming, for example "android:switcher:" + 123 +
	 * ":" + 2 for position 2 in container 123.
	 */
	private static String makeFragmentTag(int viewId, long id) {

		return "android:switcher:" + viewId + ":" + id;
	}

	/**
	 * Returns null for an out-of-range position; otherwise the fragment is cached on the tab, so
	 * repeated calls return the same instance, and its "position" argument is the city slot index,
	 * not the pager position.
	 */
	@Override
	public Fragment getItem(int position) {
		WeatherFragment weatherFragment = null;
		if (position < 0 || tabs.size() <= position) {
			return weatherFragment;
		}
		TabInfo tab = tabs.get(position);
		if (tab.fragment == null) {
			MojiLog.d(this, "创建WeatherFragment，" + tab.info.mCityName);

			Bundle args = new Bundle();
			args.putInt("position", tab.index);
			tab.fragment = (WeatherFragment) Fragment.instantiate(MainActivity.instance, WeatherFragment.class.getName(),
					args);
		}
		return tab.fragment;
	}

	/**
	 * The fragment is removed rather than detached, but its tab keeps the reference, so getItem
	 * hands the same instance back later.
	 */
	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		MojiLog.d(this, "destroyItem");
		FragmentTransaction ft2 = ((FragmentActivity) context).getSupportFragmentManager().beginTransaction();
		ft2.remove((Fragment) object);
		ft2.commitAllowingStateLoss();
		((FragmentActivity) context).getSupportFragmentManager().executePendingTransactions();
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		if (positionOffset != 0) {
			scrolling = true;
		} else {
			scrolling = false;
		}

	}

	@Override
	public void onPageSelected(int position) {
		MojiLog.d(this, "onPageSelected = " + position);
		selectTab(position);
		currentPage = position;
	}

	/**
	 * Dragging cancels pending messages, so pages that are only swiped past never switch the city;
	 * when idle, the settled page is scheduled and refreshed, with a bounds check for an empty tab
	 * list.
	 */
	@Override
	public void onPageScrollStateChanged(int state) {
		MojiLog.d(this, "onPageScrollStateChanged state = " + state);
		if (state == ViewPager.SCROLL_STATE_DRAGGING) {
			handler.removeMessages(0);
			handler.removeMessages(1);
		} else if (state == ViewPager.SCROLL_STATE_IDLE) {
			scheduleBgUpdate(currentPage);

			if (currentPage >= 0 && currentPage < getCount()) {
				((WeatherFragment) getItem(currentPage)).refreshOnScroll();
			}
		}
	}

	public void selectPage(int position) {
		viewPager.setCurrentItem(position);
	}

	/**
	 * The selected index stored here is the pager position, while the handler later stores the
	 * tab's slot index as the current city.
	 */
	private void selectTab(int position) {

		CityWeatherInfo info = tabs.get(position).info;

		updateTabIndicator(position);
		Gl.setSelectedCityIndex(position);
		mainFragment.updateTitle(info);
	}

	/**
	 * Message 0 makes the tab's slot the current city, broadcasts the change and refreshes that
	 * fragment; message 1 redraws the scene unless arg1, the weather id, is 44.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:

				// arg2 holds the pager position, which is mapped to the tab's city slot index.
				int index = tabs.get(msg.arg2).index;
				Gl.setCurrentCityIndex(index);
				Util.notifyCityChanged(context);
				selectedIndex = index;
				((WeatherFragment) getItem(msg.arg2)).refreshIfNeeded();
				break;
			case 1:
				if (MainActivity.instance != null) {
					MojiLog.d("dev", "mainPagerAdapter--changeBg" + msg.arg1);
					if (msg.arg1 != 44) {

						MainActivity.instance.sceneSurfaceView.updateScene(false);
					}
				}
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Each call replaces any pending message of the same type, so only the last position chosen
	 * within 500 ms takes effect; an invalid position or missing info throws and is only logged.
	 */
	public void scheduleBgUpdate(int position) {
		try {
			CityWeatherInfo info = tabs.get(position).info;

			handler.removeMessages(0);
			Message msg = handler.obtainMessage();
			msg.what = 0;
			msg.arg1 = info.mWeatherMainInfo.mWeatherId;
			msg.arg2 = position;
			handler.sendMessageDelayed(msg, 500);

			handler.removeMessages(1);
			Message msg1 = handler.obtainMessage();
			msg1.what = 1;
			msg1.arg1 = info.mWeatherMainInfo.mWeatherId;
			msg1.arg2 = position;
			handler.sendMessageDelayed(msg1, 500);

		} catch (Exception e) {
			MojiLog.d(this, "", e);
		}

	}

	/**
	 * Does nothing when the main fragment or its index control is null; otherwise recounts the set
	 * slots, so with three cities it calls selectIndex(3, currentIndex) and shows the control, and
	 * with exactly one it passes a count of 0 and hides it.
	 */
	public void updateTabIndicator(int currentIndex) {
		if (MainFragment.instance == null || MainFragment.instance.cityIndexControl == null) {
			return;
		}
		int cityCount = 0;
		for (int i = 0; i < 9; i++) {

			CityWeatherInfo tmpInfo = WeatherData.getCityInfo(i);
			if (tmpInfo.mShowType != CityWeatherInfo.ShowType.ST_NOSET) {
				cityCount++;
			}
		}
		if (cityCount == 1) {
			MainFragment.instance.cityIndexControl.selectIndex(0, currentIndex);
			MainFragment.instance.cityIndexControl.setVisibility(View.GONE);
		} else {
			MainFragment.instance.cityIndexControl.selectIndex(cityCount, currentIndex);
			MainFragment.instance.cityIndexControl.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Links a city's info with its lazily created fragment and its city slot index, which can
	 * differ from the pager position.
	 */
	class TabInfo {
		private final CityWeatherInfo info;
		private WeatherFragment fragment = null;
		private int index;

		TabInfo(CityWeatherInfo info, int index) {
			this.info = info;
			this.index = index;
		}
	}
}
