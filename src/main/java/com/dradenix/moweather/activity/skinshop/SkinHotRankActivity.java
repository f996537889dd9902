/*
 * Hosts the free and paid skin rankings as two pages of a ViewPager, bound to a TabHost through
 * FragmentTabsAdapter. A radio group and a sliding ScrollerControl indicator are kept in step with
 * the pager. Radio clicks move the pager; pager selection then updates the tab and the radio
 * check, refreshes that page's skin states and reports which ranking was shown. The title comes
 * from the "name" intent extra read in onPreInit.
 */
package com.dradenix.moweather.activity.skinshop;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TabHost;
import android.widget.TabWidget;

import com.dradenix.moweather.R;
import com.dradenix.moweather.activity.BaseFragmentActivity;
import com.dradenix.moweather.data.enumdata.STAT_TAG;
import com.dradenix.moweather.util.ResUtil;
import com.dradenix.moweather.util.StatUtil;
import com.dradenix.moweather.util.Util;
import com.dradenix.moweather.view.FragmentTabsAdapter;
import com.dradenix.moweather.view.ScrollerControl;

public class SkinHotRankActivity extends BaseFragmentActivity  implements OnPageChangeListener,
		OnClickListener {
	private RadioGroup radioGroup;
	private RadioButton freeRadio;
	private RadioButton payRadio;
	private ViewPager viewPager;
	private TabHost tabHost;
	private String rankName;
	private ScrollerControl scroller;

	private FragmentTabsAdapter tabsAdapter;

	@Override
	protected void onPreInit() {
		Intent intent = getIntent();
		this.rankName = intent.getStringExtra("name");
	}

	@Override
	protected void initAttributes() {
		setContentView(R.layout.skin_hot_rank_activity);
	}

	@Override
	protected void initViews() {
		this.viewPager = (ViewPager) findViewById(R.id.pager);
		this.scroller = (ScrollerControl) findViewById(R.id.skin_selector_scrollercontrol);
		// Two positions, one per tab; onPageScrolled splits the control's width into halves.
		this.scroller.setItemCount(2);
		this.freeRadio = (RadioButton) findViewById(R.id.rb_free);
		this.payRadio = (RadioButton) findViewById(R.id.rb_pay);
		this.radioGroup = (RadioGroup) findViewById(R.id.skin_radio);
		// Free is checked at start, matching the free-show report in initData.
		this.radioGroup.check(R.id.rb_free);
		setupTabs();
	}

	@Override
	protected void initListeners() {
		this.viewPager.setOnPageChangeListener(this);
		freeRadio.setOnClickListener(this);
		payRadio.setOnClickListener(this);
	}

	@Override
	protected void initData() {
		StatUtil.reportTag(STAT_TAG.skin_online_hot_free_show);
	}

	@Override
	protected void onPostInit() {
		initTitleBar();
		this.titleNameView.setText(this.rankName);
	}

	private void setupTabs() {
		this.tabHost = (TabHost) findViewById(android.R.id.tabhost);

		// setup() is required before adding tabs to a TabHost looked up with findViewById.
		this.tabHost.setup();
		this.tabsAdapter = new FragmentTabsAdapter(this, tabHost, viewPager);
		this.tabsAdapter.addTab(tabHost.newTabSpec("FREE")
				.setIndicator(ResUtil.getStringById(R.string.skin_selector_free)),
				SkinFreeRankFragment.class, null);
		this.tabsAdapter.addTab(tabHost.newTabSpec("PAY")
				.setIndicator(ResUtil.getStringById(R.string.skin_selector_pay)),
				SkinPayRankFragment.class, null);
	}

	@Override
	public void onPageScrollStateChanged(int index) {

	}

	@Override
	public void onPageScrolled(int index, float offset, int offsetPixels) {
		// Moves the indicator by half the page offset, clamped to half the control width, from the
		// start of the current page's half. Example: with width 400, index 0 and offsetPixels 300,
		// the position is 150 + 0 = 150; index 1 at rest gives 0 + 200 = 200.
		int i = offsetPixels / 2;
		ScrollerControl control = this.scroller;
		int j = this.scroller.getWidth() * index / 2;
		if (i > this.scroller.getWidth() / 2) {
			i = this.scroller.getWidth() / 2;
		} else if (i < 0) {
			i = 0;
		}
		control.setScrollPosition(i + j);
	}

	@Override
	public void onPageSelected(int index) {
		TabWidget tabWidget = this.tabHost.getTabWidget();
		int oldFocusability = tabWidget.getDescendantFocusability();
		// 0x60000 is ViewGroup's value for blocking descendant focus. It keeps the tab widget from
		// taking focus while the tab changes, and the old setting is restored afterwards.
		tabWidget.setDescendantFocusability(0x60000);
		this.tabHost.setCurrentTab(index);
		tabWidget.setDescendantFocusability(oldFocusability);
		switch (index) {
		case 0:
			StatUtil.reportTag(STAT_TAG.skin_online_hot_free_show);
			// The cast relies on the adapter holding the free fragment at index 0 and the paid one
			// at index 1, the order in which setupTabs adds them. refreshSkinStates then runs on
			// the page being shown.
			SkinFreeRankFragment freeFragment = (SkinFreeRankFragment) this.tabsAdapter
					.getItem(index);
			if (freeFragment != null) {
				freeFragment.refreshSkinStates();
			}
			this.tabHost.setCurrentTabByTag("FREE");
			this.radioGroup.check(R.id.rb_free);

			break;
		case 1:
			StatUtil.reportTag(STAT_TAG.skin_online_hot_charge_show);
			this.tabHost.setCurrentTabByTag("PAY");
			this.radioGroup.check(R.id.rb_pay);
			SkinPayRankFragment payFragment = (SkinPayRankFragment) this.tabsAdapter
					.getItem(index);
			if (payFragment != null) {
				payFragment.refreshSkinStates();
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void onClick(View view) {
		// When Util.canClick returns false, the click changes nothing and reports nothing.
		if(!Util.canClick()){
			return;
		}
		switch (view.getId()) {
		default:
			break;
		case R.id.rb_free:
			StatUtil.reportTag(STAT_TAG.skin_online_hot_free_detail);
			this.tabHost.setCurrentTabByTag("FREE");
			// When the item actually changes, ViewPager calls onPageSelected, which syncs the tab
			// and radio, refreshes the page and reports its show tag.
			this.viewPager.setCurrentItem(0);
			break;
		case R.id.rb_pay:
			StatUtil.reportTag(STAT_TAG.skin_online_hot_charge_detail);
			this.tabHost.setCurrentTabByTag("PAY");
			this.viewPager.setCurrentItem(1);
			StatUtil.reportEvent("skin_hot_charge");
			break;
		}
	}
}
