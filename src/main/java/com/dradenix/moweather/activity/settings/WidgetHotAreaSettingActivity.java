/*
 * Hosts the 4x2 and 4x1 hot-area pages in a ViewPager tied to a TabHost by FragmentTabsAdapter. A
 * RadioGroup acts as the visible tab bar and a ScrollerControl as the sliding indicator. Radio
 * changes switch tabs by tag, while page swipes move the indicator and re-sync both the tab and
 * the radio. The activity also keeps the app-name and package arrays that both pages share through
 * AppListHost.
 */
package com.dradenix.moweather.activity.settings;

import android.support.v4.view.ViewPager;
import android.view.ViewGroup;
import android.widget.RadioGroup;
import android.widget.TabHost;
import android.widget.TabWidget;

import com.dradenix.moweather.R;
import com.dradenix.moweather.activity.BaseFragmentActivity;
import com.dradenix.moweather.view.FragmentTabsAdapter;
import com.dradenix.moweather.view.ScrollerControl;

public class WidgetHotAreaSettingActivity extends BaseFragmentActivity implements ViewPager.OnPageChangeListener, RadioGroup.OnCheckedChangeListener,
		WidgetHotAreaBaseFragment.AppListHost {
	private static final String TAG = WidgetHotAreaSettingActivity.class.getSimpleName();
	private TabHost tabHost;
	private FragmentTabsAdapter mTabsAdapter;
	private RadioGroup tabGroup;
	private ScrollerControl scrollerControl;
	private ViewPager mViewPager;
	private CharSequence[] appNames;
	private CharSequence[] packageNames;

	@Override
	protected void onPostInit() {
		this.initTitleBar();
		titleNameView.setText(R.string.hot_are_set_title);
	}

	@Override
	protected void initViews() {
		mViewPager = (ViewPager) findViewById(R.id.vp_pager);
		this.scrollerControl = (ScrollerControl) findViewById(R.id.tab_scrollercontrol);
		// Two must match the two addTab calls; onPageScrolled's halving of the width relies on it.
		scrollerControl.setTabCount(2);
		initTabs();
	}

	@Override
	protected void initAttributes() {
		setContentView(R.layout.layout_custom_hotarea);
	}

	private void initTabs() {
		// 初始化TabHost
		tabHost = (TabHost) findViewById(android.R.id.tabhost);
		tabHost.setup();
		mTabsAdapter = new FragmentTabsAdapter(this, tabHost, mViewPager);
		// These tag strings must match the ones used in onCheckedChanged and onPageSelected.
		mTabsAdapter.addTab(tabHost.newTabSpec("Widgeht_4X2").setIndicator(getResources().getString(R.string.widget_4X2)),
				Widget4X2HotAreaFragment.class, null);
		mTabsAdapter.addTab(tabHost.newTabSpec("Widgeht_4X1").setIndicator(getResources().getString(R.string.widget_4X1)),
				Widget4X1HotAreaFragment.class, null);
		this.tabGroup = ((RadioGroup) findViewById(R.id.tab_group));

	}

	@Override
	protected void initListeners() {
		tabGroup.setOnCheckedChangeListener(this);
		mViewPager.setOnPageChangeListener(this);
	}

	@Override
	protected void initData() {
	}

	public CharSequence[] getAppNames() {
		return appNames;
	}

	public void setAppNames(CharSequence[] appNames) {
		this.appNames = appNames;
	}

	public CharSequence[] getPackageNames() {
		return packageNames;
	}

	public void setPackageNames(CharSequence[] packageNames) {
		this.packageNames = packageNames;
	}

	/**
	 * An empty array counts as missing, so the base fragment starts a fresh load instead of
	 * showing an empty list.
	 */
	public boolean hasAppNames() {
		return this.appNames != null && this.appNames.length > 0;
	}

	public boolean hasPackageNames() {
		return this.packageNames != null && this.packageNames.length > 0;
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		switch (checkedId) {
		case R.id.radio_4x2:
			this.tabHost.setCurrentTabByTag("Widgeht_4X2");
			break;
		case R.id.radio_4x1:
			this.tabHost.setCurrentTabByTag("Widgeht_4X1");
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

	/**
	 * Width W: the offset is halved and clamped to 0..W/2, then the page's base W/2 is added. With
	 * W=400 on page 0, an offset of 300 gives 150 and 500 gives 200; on page 1 the base is 200.
	 */
	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		int controllerMarginLeft = positionOffsetPixels / 2;
		int marginLeft = this.scrollerControl.getWidth() * position / 2;
		if (controllerMarginLeft > this.scrollerControl.getWidth() / 2) {
			controllerMarginLeft = this.scrollerControl.getWidth() / 2;
		} else if (controllerMarginLeft < 0) {
			controllerMarginLeft = 0;
		}
		this.scrollerControl.setScrollPosition(controllerMarginLeft + marginLeft);
	}

	@Override
	public void onPageSelected(int position) {
		TabWidget widget = this.tabHost.getTabWidget();
		// Blocks the tab indicators from taking focus while the tab changes, then restores the
		// previous setting.
		int oldFocusability = widget.getDescendantFocusability();
		widget.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
		this.tabHost.setCurrentTab(position);
		widget.setDescendantFocusability(oldFocusability);
		// RadioGroup.check fires onCheckedChanged when the selection changes, which selects the
		// same tag again.
		switch (position) {
		case 0:
			this.tabHost.setCurrentTabByTag("Widgeht_4X2");
			this.tabGroup.check(R.id.radio_4x2);
			break;
		case 1:
			this.tabHost.setCurrentTabByTag("Widgeht_4X1");
			this.tabGroup.check(R.id.radio_4x1);
			break;
		}

	}

	@Override
	public void onPageScrollStateChanged(int state) {

	}
}
