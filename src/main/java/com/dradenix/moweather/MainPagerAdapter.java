/*
 * Binds a TabHost and a ViewPager to one list of city pages, each backed by a WeatherFragment, and
 * keeps them in step: a swipe selects the matching tab and a tab change moves the pager. The
 * shared tabs list is rebuilt by recreateTabs through addTab from the CityManager list, and
 * getCount, getItem and onPageSelected all index into it. On each page selection the adapter
 * updates the title, side menu swipe modes and index view at once. It then posts two delayed
 * messages that run the switch animation, background change and data refresh once the selection
 * settles.
 */
package com.dradenix.moweather;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;
import android.widget.TabHost;
import android.widget.TabWidget;

import com.dradenix.moweather.b.CityInfo;
import com.dradenix.moweather.b.CityManager;
import com.dradenix.moweather.b.WeatherDataManager;
import com.dradenix.moweather.b.WeatherInfo;
import com.dradenix.moweather.common.Logger;
import com.dradenix.moweather.common.NotifyService;
import com.dradenix.moweather.common.StatusBarUtil;
import com.dradenix.moweather.common.WeatherUtil;

import java.util.ArrayList;

public class MainPagerAdapter extends FragmentPagerAdapter implements
		ViewPager.OnPageChangeListener, TabHost.OnTabChangeListener {

	final Context context;
	private final TabHost tabHost;
	private final ViewPager viewPager;
	/**
	 * One entry per page; addTab appends to this list and to the TabHost together, so a list index
	 * is both the pager position and the tab index.
	 */
	final ArrayList<TabInfo> tabs = new ArrayList<TabInfo>();
	/**
	 * True only while recreateTabs rebuilds the pages, so the page selections it causes are not
	 * pushed to the city management screen.
	 */
	private boolean updatingTabs = false;

	/**
	 * Last position the delayed animation acted on, compared with the new one to choose the
	 * animation direction.
	 */
	int currentPosition;
	/**
	 * Background id last applied; starts at -1 before any page has settled.
	 */
	int currentBkgId = -1;
	static final String TAG = MainPagerAdapter.class.getSimpleName();

	/**
	 * True while the pager reports a nonzero offset, false once a page rests exactly in place.
	 */
	private boolean scrolling;

	/**
	 * Both message types are posted 500 ms after onPageSelected, which first removes any pending
	 * copy, so quick swipes only act on the last page reached.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 0xffff) {
				Logger.d(TAG, "开始主页动画");
				int position = msg.arg2;
				// Example: going from page 1 to 2 animates forward, from 2 to 1 backward; staying
				// on the same page counts as forward.
				if (currentPosition <= position) {
					animateSwitch(true);
				} else {
					animateSwitch(false);
				}
				currentPosition = position;

				WeatherInfo weatherInfo = WeatherDataManager
						.getWeatherInfo(tabs.get(position).cityInfo);

				if (MainActivity.instance != null) {
					int bkgId = WeatherUtil
							.getBkgById(weatherInfo.mCurrentWeather.mIconId);
					// The background is only reset when the new weather maps to a different one,
					// so two cities with the same mapped background keep it without a reload.
					if (currentBkgId != bkgId) {
						MainActivity.instance.setBkgRes(
								weatherInfo.mCurrentWeather.mIconId, true);
					}
					currentBkgId = bkgId;
				}
			} else if (msg.what == 0xfffff) {
				// Refreshes the settled page's views and, when the switch is on, the resident
				// notification.
				int position = msg.arg1;
				((WeatherFragment) getItem(position)).setDataToView();

				if (StatusBarUtil.getNotifyWeatherSwitch()) {
					// 显示通知栏天气
					NotifyService.showResidentNotification(context);
				}
			}
		}
	};

	public void addTab(TabHost.TabSpec tabSpec, CityInfo cityInfo, int position) {
		Logger.d(TAG, "addTab=" + tabSpec.getTag());
		// Tabs only get placeholder content; the ViewPager pages show the real views.
		tabSpec.setContent(new DummyTabFactory(context));
		String tag = tabSpec.getTag();

		TabInfo info = new TabInfo(this, tag, cityInfo, position);
		tabs.add(info);
		tabHost.addTab(tabSpec);
		// Lets the pager see the larger count right away.
		notifyDataSetChanged();
	}

	/**
	 * Registers itself as adapter and as listener on both views, so construction alone wires the
	 * two-way tab and page syncing.
	 */
	public MainPagerAdapter(FragmentActivity wd, TabHost tabHost,
			ViewPager pager) {
		super(wd.getSupportFragmentManager());
		this.context = wd;
		this.tabHost = tabHost;
		this.viewPager = pager;

		this.tabHost.setOnTabChangedListener(this);
		this.viewPager.setAdapter(this);
		this.viewPager.setOnPageChangeListener(this);
	}

	@Override
	public int getCount() {
		return tabs.size();
	}

	public void recreateTabs() {
		int i = 0;
		Logger.d(TAG, "recreateTabs");
		CityInfo cityInfo;

		updatingTabs = true;
		// Setting another adapter first makes the ViewPager destroy the pages it holds from this
		// one, so no stale page survives the rebuild.
		viewPager.setAdapter(new EmptyPagerAdapter(this));
		viewPager.setAdapter(this);
		// Keeps up to 8 pages on each side of the current one alive instead of destroying them.
		viewPager.setOffscreenPageLimit(8);
		// Remove all tabs
		tabHost.clearAllTabs();
		FragmentTransaction ft = ((FragmentActivity) context)
				.getSupportFragmentManager().beginTransaction();
		// Fragments cached in TabInfo are removed and the removal is executed at once, before new
		// fragments are added.
		for (i = 0; i < tabs.size(); i++) {
			if (tabs.get(i).fragment != null) {
				ft.remove(tabs.get(i).fragment);
			}
		}
		ft.commitAllowingStateLoss();
		((FragmentActivity) context).getSupportFragmentManager()
				.executePendingTransactions();

		// Cleared and announced before the loop so the pager briefly sees zero pages.
		tabs.clear();

		notifyDataSetChanged();
		// Tags run "weather0", "weather1" and so on, one per city, in CityManager order.
		for (i = 0; i < CityManager.getAllCityInfos().size(); i++) {
			addTab(tabHost.newTabSpec("weather" + i).setIndicator(
					"weather" + i), (CityInfo) CityManager.getAllCityInfos().get(i), i);
		}
		cityInfo = CityManager.getCurrentCityInfo();
		if (cityInfo != null) {
			WeatherInfo weatherInfo = null;
			if (MainActivity.instance != null) {
				weatherInfo = WeatherDataManager.getWeatherInfo(cityInfo);
				if (weatherInfo != null) {
					MainActivity.instance.setBkgRes(
							weatherInfo.mCurrentWeather.mIconId, false);
				}
			}
			// Jumps without animation to the current city's stored index, which is expected to
			// match its place in the CityManager list.
			viewPager.setCurrentItem(cityInfo.mIndex, false);
			setMenuScroll(cityInfo.mIndex);
			setIndexControl(cityInfo.mIndex);
		} else {
			setMenuScroll(0);
			setIndexControl(0);
		}
		updatingTabs = false;
	}

	/**
	 * Reuses a fragment already attached under this position's tag; otherwise getItem supplies the
	 * cached or new one, which is added and committed at once.
	 */
	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		FragmentTransaction ft = ((FragmentActivity) context)
				.getSupportFragmentManager().beginTransaction();
		Fragment fragment = null;
		final String tag = makeFragmentTag(container.getId(), position);
		fragment = ((FragmentActivity) context).getSupportFragmentManager()
				.findFragmentByTag(tag);
		if (fragment == null) {
			fragment = getItem(position);
			ft.add(container.getId(), fragment, tag);
			setPrimaryItem(container, position, fragment);
			ft.commitAllowingStateLoss();
			((FragmentActivity) context).getSupportFragmentManager()
					.executePendingTransactions();
		}
		return fragment;
	}

	/**
	 * Example: container id 100 and position 2 give "android:switcher:100:2".
	 */
	private static String makeFragmentTag(int viewId, long id) {
		return "android:switcher:" + viewId + ":" + id;
	}

	@Override
	public Fragment getItem(int position) {
		Fragment fragment = null;
		// A negative position returns null.
		if (position >= 0) {
			TabInfo info = tabs.get(position);
			// The created fragment is cached in TabInfo, so later calls for this position return
			// the same instance.
			if (info.fragment == null) {
				Logger.d(TAG, "创建WeatherFragment，" + info.cityInfo.mCityName);
				Bundle args = new Bundle();
				args.putInt("position", info.position);
				info.fragment = (WeatherFragment) Fragment.instantiate(
						MainActivity.instance,
						WeatherFragment.class.getName(), args);
			}
			fragment = info.fragment;
		}
		return fragment;
	}

	/**
	 * Removes the fragment synchronously; TabInfo still holds it, so getItem hands back the same
	 * instance if the page is needed again.
	 */
	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		Logger.d(TAG, "destroyItem");
		FragmentTransaction ft = ((FragmentActivity) context)
				.getSupportFragmentManager().beginTransaction();
		ft.remove((Fragment) object);
		ft.commitAllowingStateLoss();
		((FragmentActivity) context).getSupportFragmentManager()
				.executePendingTransactions();
	}

	/**
	 * Moving the pager here leads to onPageSelected, which does the rest of the switch work.
	 */
	@Override
	public void onTabChanged(String tabId) {
		notifyDataSetChanged();
		int position = tabHost.getCurrentTab();
		Logger.d(TAG, "onTabChanged=" + position);
		viewPager.setCurrentItem(position);
	}

	public boolean isScrolling() {
		return scrolling;
	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {
		if (arg1 == 0) {
			scrolling = false;
		} else {
			scrolling = true;
		}
	}

	@Override
	public void onPageScrollStateChanged(int state) {

	}

	@Override
	public void onPageSelected(int position) {
		Logger.d(TAG, "onPageSelected=" + position);

		setMenuScroll(position);
		setRealViewEnter(position);

		CityInfo cityInfo = tabs.get(position).cityInfo;
		WeatherInfo weatherInfo = WeatherDataManager.getWeatherInfo(cityInfo);

		Logger.d(TAG, "city=" + weatherInfo.mCityId + ",name="
				+ weatherInfo.mCityName + ",isLocationCity="
				+ weatherInfo.mIsLocationCity);

		if (MainActivity.instance != null) {
			// 滑动城市后，设置标题
			MainActivity.instance.getSupportActionBar().setTitle(
					cityInfo.mCityName);
		}

		// Skipped during recreateTabs so rebuilding does not change the city selected in the
		// management screen.
		if (!updatingTabs) {
			// 更新滑到哪个城市
			if (MainActivity.instance != null) {
				if (MainActivity.instance.cityManageFragment != null) {
					MainActivity.instance.cityManageFragment
							.changeCity(cityInfo.mIndex);
				}
			}
		}
		setIndexControl(position);

		// Drops a pending message from an earlier swipe before queuing the new one.
		handler.removeMessages(0xffff);
		Message msg = handler.obtainMessage();
		msg.what = 0xffff;
		msg.arg1 = weatherInfo.mCurrentWeather.mIconId;
		msg.arg2 = position;
		handler.sendMessageDelayed(msg, 500);

		handler.removeMessages(0xfffff);
		Message msg2 = handler.obtainMessage();
		msg2.what = 0xfffff;
		msg2.arg1 = position;
		handler.sendMessageDelayed(msg2, 500);

		// Descendant focus is blocked while the tab changes so the tab widget does not take focus,
		// then the previous setting is restored.
		TabWidget widget = tabHost.getTabWidget();
		final int oldFocusability = widget.getDescendantFocusability();
		widget.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
		tabHost.setCurrentTab(position);
		widget.setDescendantFocusability(oldFocusability);
	}

	final void animateSwitch(boolean forward) {
		if (MainActivity.instance != null) {
			MainActivity.instance.doAnimation(forward);
		}
	}

	/**
	 * The index view count comes from CityManager, not from the tabs list.
	 */
	public void setIndexControl(int position) {
		if (MainActivity.instance == null) {
			return;
		}
		if (MainActivity.instance.mControl != null) {
			int count = CityManager.getAllCityInfos().size();
			MainActivity.instance.mControl.bindScrollIndexView(count, position);
		}
	}

	/**
	 * Locks the menu first with mode 2 and no scrolling either way, then reopens by position: one
	 * page allows both sides, the last page the right, the first page the left. Example: with
	 * three cities, position 0 opens left, position 2 opens right, and position 1 stays locked.
	 */
	public void setMenuScroll(int position) {
		if (MainActivity.instance == null
				|| MainActivity.instance.mSlidingMenu == null) {
			return;
		}

		MainActivity.instance.mSlidingMenu
				.setTouchModeAbove(2);
		MainActivity.instance.mSlidingMenu.setCanScrollLeft(false);
		MainActivity.instance.mSlidingMenu.setCanScrollRight(false);
		if (tabs.size() <= 1) {

			MainActivity.instance.mSlidingMenu
					.setTouchModeAbove(1);
			MainActivity.instance.mSlidingMenu.setCanScrollLeft(true);
			MainActivity.instance.mSlidingMenu.setCanScrollRight(true);
		} else if (tabs.size() > 1 && position == tabs.size() - 1) {
			MainActivity.instance.mSlidingMenu
					.setTouchModeAbove(1);
			MainActivity.instance.mSlidingMenu.setCanScrollRight(true);
		} else if (tabs.size() > 1 && position == 0) {
			MainActivity.instance.mSlidingMenu
					.setTouchModeAbove(1);
			MainActivity.instance.mSlidingMenu.setCanScrollLeft(true);
		}
	}

	/**
	 * Replays the fragment's stored scroll value through its listener; any exception is printed
	 * and ignored.
	 */
	public void setRealViewEnter(int position) {
		try {
			WeatherFragment fragment = (WeatherFragment) getItem(position);
			fragment.mOnScrollingListener.onScrolling(fragment.mScrollValue);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}
}
