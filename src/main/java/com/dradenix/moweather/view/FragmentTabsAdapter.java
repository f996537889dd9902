package com.dradenix.moweather.view;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TabHost;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * This is a helper class that implements a generic mechanism for associating
 * fragments with the tabs in a tab host. The tab host gets empty views as tab
 * content and the FragmentTabsAdapter is responsible for managing where the
 * content of a tab goes. Here we use a FragmentPagerAdapter to manage the
 * interactions between a TabHost and a ViewPager.
 */
public class FragmentTabsAdapter extends FragmentPagerAdapter implements
		TabHost.OnTabChangeListener {

	private final Context context;
	private final TabHost tabHost;
	private final ViewPager viewPager;
	/**
	 * This is just for Caching, we not destroy anything.
	 */
	private Map<Integer, Fragment> fragmentCache = new HashMap<Integer, Fragment>();

	/** Id of the container view. */
	private int containerId;
	private final ArrayList<TabInfo> tabInfos = new ArrayList<TabInfo>();

	static final class TabInfo {
		private final String tag;
		private final Class<?> fragmentClass;
		private final Bundle args;

		TabInfo(String tag, Class<?> fragmentClass, Bundle args) {
			this.tag = tag;
			this.fragmentClass = fragmentClass;
			this.args = args;
		}
	}

	/**
	 * Supplies empty views as tab content.
	 */
	public static class EmptyTabContentFactory implements TabHost.TabContentFactory {
		private final Context context;

		public EmptyTabContentFactory(Context context) {
			this.context = context;
		}

		@Override
		public View createTabContent(String tag) {
			View v = new View(context);
			v.setMinimumWidth(0);
			v.setMinimumHeight(0);
			return v;
		}
	}

	public FragmentTabsAdapter(FragmentActivity activity, TabHost tabHost,
			ViewPager pager) {
		super(activity.getSupportFragmentManager());
		this.context = activity;
		this.tabHost = tabHost;
		this.viewPager = pager;
		// Tab changes move the pager, and the pager gets its pages from this adapter.
		this.tabHost.setOnTabChangedListener(this);
		this.viewPager.setAdapter(this);
	}

	public void addTab(TabHost.TabSpec tabSpec, Class<?> clss, Bundle args) {
		// Tabs show only empty views. The real content is the pager page at the same position.
		tabSpec.setContent(new EmptyTabContentFactory(context));
		String tag = tabSpec.getTag();
		TabInfo info = new TabInfo(tag, clss, args);
		tabInfos.add(info);
		tabHost.addTab(tabSpec);
		// The page count is tabInfos.size(), so the pager must be notified after each addition.
		notifyDataSetChanged();
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		FragmentTransaction currentTransaction = ((FragmentActivity) context)
				.getSupportFragmentManager().beginTransaction();
		// Only the id of the first container seen is recorded.
		if(containerId == 0){
			containerId = container.getId();
		}
		// Do we already have this fragment?
		String name = buildTag(container.getId(), position);
		Fragment fragment = ((FragmentActivity) context)
				.getSupportFragmentManager().findFragmentByTag(name);
		if (fragment == null) {
			fragment = getItem(position);
			// The transaction is committed and executed right away, so the fragment is attached
			// before it is returned.
			currentTransaction.add(container.getId(), fragment, name);
			setPrimaryItem(container, position, fragment);
		} else {
			currentTransaction.attach(fragment);
		}
		currentTransaction.commitAllowingStateLoss();
		((FragmentActivity) context).getSupportFragmentManager()
				.executePendingTransactions();

		return fragment;
	}

	private static String buildTag(int viewId, long id) {
		return "android:switcher:" + viewId + ":" + id;
	}

	@Override
	public int getCount() {
		return tabInfos.size();
	}

	@Override
	public Fragment getItem(int position) {
		TabInfo info = tabInfos.get(position);
		// Positions match the order in which addTab was called.
		Fragment f = fragmentCache.get(position);
		if (f == null) {
			f = Fragment.instantiate(context, info.fragmentClass.getName(),
					info.args);
			fragmentCache.put(position, f);
		}

		return f;
	}

	@Override
	public void onTabChanged(String tabId) {
		// The tab index is used directly as the pager position. This relies on tabs and tabInfos
		// being added in the same order.
		int position = tabHost.getCurrentTab();
		viewPager.setCurrentItem(position);
	}
}
