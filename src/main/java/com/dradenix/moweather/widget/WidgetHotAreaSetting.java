/*
 * Activity hosting the two hot-area pages, 4x2 first and 4x1 second, in a ViewPager kept in step
 * with a TabHost, a RadioGroup and a scroll indicator. A radio change switches the tab by tag, a
 * page change switches the tab and checks the matching radio, and scrolling moves the indicator.
 * It also holds the app name and package arrays that the pages load once and share.
 */
package com.dradenix.moweather.widget;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.view.ViewGroup;
import android.widget.RadioGroup;
import android.widget.TabHost;
import android.widget.TabWidget;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.MenuItem;
import com.dradenix.moweather.R;
import com.dradenix.moweather.util.DeviceUtil;
import com.dradenix.moweather.activity.settings.Widget4X1HotAreaFragment;
import com.dradenix.moweather.activity.settings.Widget4X2HotAreaFragment;
import com.dradenix.moweather.activity.settings.WidgetHotAreaBaseFragment;
import com.dradenix.moweather.view.FragmentTabsAdapter;
import com.dradenix.moweather.view.ScrollerControl;

public class WidgetHotAreaSetting extends SherlockFragmentActivity implements 
		OnPageChangeListener, RadioGroup.OnCheckedChangeListener, WidgetHotAreaBaseFragment.AppListHost {
	
	private static final String TAG = WidgetHotAreaSetting.class.getSimpleName();
	private TabHost tabHost;
	private ViewPager viewPager;
	private FragmentTabsAdapter tabsAdapter;
	private RadioGroup radioGroup;
	private ScrollerControl scroller;
	/**
	 * Parallel name and package arrays; the setters store the given references without copying
	 * them.
	 */
	private CharSequence appNameList[];
	private CharSequence appPackageList[];

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		ActionBar mActionBar = this.getSupportActionBar();
		mActionBar.setDisplayHomeAsUpEnabled(true);
		DeviceUtil.setActionBarShowHome(mActionBar);
		mActionBar.setTitle(R.string.widget_hot_area_title);
		
		// The content view must be set before bindViews and setupTabs look up views, and setupTabs
		// must come before bindListeners because it assigns radioGroup.
		setContentLayout();
		bindViews();
		
		setupTabs();
		bindListeners();
	}
	
	private void bindViews() {
		viewPager = (ViewPager) findViewById(R.id.pager);
		scroller = (ScrollerControl)findViewById(R.id.scroller);
		// Two indicator pages, one for each tab added in setupTabs.
		scroller.setNumPages(2);
	}
	
	private void setContentLayout() {
		setContentView(R.layout.widget_hot_area);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
	    switch (item.getItemId()) {
	    case android.R.id.home:
	        // The home arrow simply closes the activity.
	        finish();
	        return true;
	    default:
	        return super.onOptionsItemSelected(item);
	    }
	}

	private void setupTabs() {
		tabHost = (TabHost) findViewById(android.R.id.tabhost);
		// A TabHost found by id needs setup() before any tabs are added.
		tabHost.setup();
		tabsAdapter = new FragmentTabsAdapter(this, tabHost, viewPager);
		// The order tabs are added sets the page index: 4x2 is page 0 and 4x1 is page 1, which
		// onPageSelected relies on.
		tabsAdapter.addTab(tabHost.newTabSpec("Widgeht_4X2").setIndicator(
				getResources().getString(R.string.widget_hot_area_4X2)),
				Widget4X2HotAreaFragment.class, null);
		tabsAdapter.addTab(tabHost.newTabSpec("Widgeht_4X1").setIndicator(
				getResources().getString(R.string.widget_hot_area_4X1)),
				Widget4X1HotAreaFragment.class, null);
		radioGroup = (RadioGroup) findViewById(R.id.main_radio);
	}

	private void bindListeners() {
		// click listener on radio buttons.
		radioGroup.setOnCheckedChangeListener(this);
		viewPager.setOnPageChangeListener(this);
	}

	public CharSequence[] getAppNames() {
		return appNameList;
	}

	public void setAppNames(CharSequence[] appNameList) {
		this.appNameList = appNameList;
	}

	public CharSequence[] getPackageNames() {
		return appPackageList;
	}

	public void setPackageNames(CharSequence[] appPackageList) {
		this.appPackageList = appPackageList;
	}
	
	/**
	 * 判断应用名List是否为空
	 */
	public boolean hasAppNames() {
		// A null array and an empty array both give false.
		if (appNameList != null && appNameList.length > 0) {
			return true;
		}
		return false;
	}
	
	/**
	 * 判断应用包List是否为空
	 */
	public boolean hasPackageNames() {
		if (appPackageList != null && appPackageList.length > 0) {
			return true;
		}
		return false;
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// These tags must match the ones given in setupTabs.
		switch (checkedId) {
		case R.id.widget_hot_area_4x2:
			tabHost.setCurrentTabByTag("Widgeht_4X2");
			break;

		case R.id.widget_hot_area_4x1:
			tabHost.setCurrentTabByTag("Widgeht_4X1");
			break;

		default:
			break;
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
	public void onPageScrolled(int arg0, float arg1, int arg2) {
		//移动位置
		int movePosition = arg2 / 2;
		int currentPosition = scroller.getWidth() * arg0 / 2;
		if (movePosition > scroller.getWidth() / 2) {
			movePosition = scroller.getWidth() / 2;
		} else if (movePosition < 0) {
			movePosition = 0;
		}
		scroller.setScrollPosition(movePosition + currentPosition);
	}

	@Override
	public void onPageSelected(int position) {
		TabWidget widget = tabHost.getTabWidget();
		int oldFocusability = widget.getDescendantFocusability();
		// Focus on the tab widget's children is blocked while the tab changes, then the previous
		// setting is restored.
		widget.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
		tabHost.setCurrentTab(position);
		widget.setDescendantFocusability(oldFocusability);
		//更具position切换不同的Tab
		switch (position) {
		case 0:
			tabHost.setCurrentTabByTag("Widgeht_4X2");
			radioGroup.check(R.id.widget_hot_area_4x2);
			break;

		case 1:
			tabHost.setCurrentTabByTag("Widgeht_4X1");
			radioGroup.check(R.id.widget_hot_area_4x1);
			break;
		default:
			break;
		}

	}

	@Override
	public void onPageScrollStateChanged(int arg0) {}
}
