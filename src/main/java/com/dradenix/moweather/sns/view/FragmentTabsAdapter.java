/*
 * Keeps a TabHost and a ViewPager in step. The constructor registers the adapter as the tab
 * listener and as the pager's adapter, addTab appends tab info and the tab itself, and selecting a
 * tab moves the pager to the same index. getItem builds pages from each tab's class and arguments
 * and records them by position, so getFragment and clear can reach them later.
 */
package com.dradenix.moweather.sns.view;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.widget.TabHost;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class FragmentTabsAdapter extends FragmentPagerAdapter implements TabHost.OnTabChangeListener {

	private final Context context;
	private final TabHost tabHost;
	private final ViewPager viewPager;
	private final ArrayList<FragmentTabInfo> tabs = new ArrayList<FragmentTabInfo>();

	private Map<Integer, Fragment> fragments = new HashMap<Integer, Fragment>();

	public FragmentTabsAdapter(FragmentActivity activity, TabHost tabHost, ViewPager pager) {
		super(activity.getSupportFragmentManager());

		this.context = activity;
		this.tabHost = tabHost;
		this.viewPager = pager;

		this.tabHost.setOnTabChangedListener(this);
		this.viewPager.setAdapter(this);
	}

	public void addTab(TabHost.TabSpec tabSpec, Class<?> clazz, Bundle args) {
		tabSpec.setContent(new TabContentFactory(this, context));
		String tag = tabSpec.getTag();

		FragmentTabInfo info = new FragmentTabInfo(this, tag, clazz, args);
		tabs.add(info);
		tabHost.addTab(tabSpec);

		// Tells the pager the page count changed so it picks up the new tab.
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return tabs.size();
	}

	@Override
	public Fragment getItem(int position) {
		// Each call builds a new instance and replaces the map entry for that position;
		// getFragment returns null for a position never built.
		FragmentTabInfo info = tabs.get(position);

		Fragment fragment = Fragment.instantiate(context, info.clazz.getName(), info.args);
		fragments.put(position, fragment);
		return fragment;
	}

	public Fragment getFragment(int position) {
		return fragments.get(position);
	}

	@Override
	public void onTabChanged(String tabId) {
		int position = tabHost.getCurrentTab();
		viewPager.setCurrentItem(position);
	}

	public void clear() {
		if (context != null) {
			FragmentManager fm = ((FragmentActivity) context).getSupportFragmentManager();
			// Walks every fragment that was created, whatever positions they were created at.
			for (Fragment f : fragments.values()) {
				fm.beginTransaction().remove(f).commitAllowingStateLoss();
			}
		}
	}
}
