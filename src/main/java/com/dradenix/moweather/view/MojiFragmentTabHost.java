/*
 * setup must run before addTab, because addTab uses the context and fragment manager that setup
 * stores. Each tab's spec gets an empty placeholder view as content, and a TabInfo keeps the
 * fragment made for that tab. The first fragment transaction runs when the view is attached to the
 * window, for the current tab. Later tab changes go through onTabChanged, but only while attached.
 * lastTab records which fragment is on show, so doTabChanged can detach it and then attach or
 * create the new one.
 */
package com.dradenix.moweather.view;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TabHost;

import java.util.ArrayList;

/**
 * 主界面的Tab容器
 * <p>
 * The tab host of the main screen (android:id/tabhost in activity_main, holding android:id/tabs
 * and android:id/tabcontent). Like the support FragmentTabHost, each tab is a fragment class,
 * created with the tab's tag when the tab is first shown and detached while another tab is shown.
 * Unlike it, the fragments go into a container of the activity (realtabcontent), not one inside
 * this view: MainActivity keeps this tab bar hidden while its one tab's MainFragment is shown.
 */
public class MojiFragmentTabHost extends TabHost implements TabHost.OnTabChangeListener {

	/**
	 * Kept in the order the tabs were added, and searched by tag on each change.
	 */
	private final ArrayList<TabInfo> tabs = new ArrayList<TabInfo>();
	private Context context;
	private FragmentManager fragmentManager;
	private int containerId;
	private TabInfo lastTab;
	/**
	 * Tab changes made before attachment are left to onAttachedToWindow, which applies the current
	 * tab at that point.
	 */
	private boolean attached;

	public MojiFragmentTabHost(Context context) {
		super(context);
	}

	public MojiFragmentTabHost(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * @param containerId the activity's view that the tabs' fragments are added to
	 */
	public void setup(Context context, FragmentManager manager, int containerId) {
		super.setup();
		this.context = context;
		this.fragmentManager = manager;
		this.containerId = containerId;
		// This host listens to its own tab changes.
		setOnTabChangedListener(this);
	}

	/**
	 * Adds a tab whose content is a fragment of class clss, made with args. A fragment the
	 * activity restored under the tab's tag is taken over instead of making a second one.
	 */
	public void addTab(TabSpec tabSpec, Class<?> clss, Bundle args) {
		tabSpec.setContent(new TabContentFactory() {
			@Override
			public View createTabContent(String tag) {
				// The fragment is the tab's real content, so the TabHost only gets an empty view.
				return new View(context);
			}
		});
		TabInfo info = new TabInfo(tabSpec.getTag(), clss, args);
		// Null when no fragment with this tag exists yet; one is then made the first time the tab
		// is shown.
		info.fragment = fragmentManager.findFragmentByTag(info.tag);
		tabs.add(info);
		addTab(tabSpec);
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		attached = true;
		FragmentTransaction ft = doTabChanged(getCurrentTabTag());
		if (ft != null) {
			ft.commit();
			// The first transaction runs immediately instead of waiting in the main thread's
			// queue.
			fragmentManager.executePendingTransactions();
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		attached = false;
	}

	@Override
	public void onTabChanged(String tabId) {
		if (attached) {
			FragmentTransaction ft = doTabChanged(tabId);
			if (ft != null) {
				// Later changes are committed and run asynchronously.
				ft.commit();
			}
		}
	}

	/** The transaction that shows tabId's fragment in place of the last one, or null if nothing changes. */
	private FragmentTransaction doTabChanged(String tabId) {
		TabInfo newTab = null;
		for (TabInfo tab : tabs) {
			// When tags repeat, the last matching tab wins.
			if (tab.tag.equals(tabId)) {
				newTab = tab;
			}
		}
		// An unknown tag, or the tab already on show, needs no transaction.
		if (newTab == null || newTab == lastTab) {
			return null;
		}
		FragmentTransaction ft = fragmentManager.beginTransaction();
		if (lastTab != null && lastTab.fragment != null) {
			// Detach keeps the fragment in the manager without its views, so switching back
			// reattaches it instead of making a new one.
			ft.detach(lastTab.fragment);
		}
		if (newTab.fragment == null) {
			newTab.fragment = Fragment.instantiate(context, newTab.clss.getName(), newTab.args);
			ft.add(containerId, newTab.fragment, newTab.tag);
		} else if (newTab.fragment.isDetached()) {
			ft.attach(newTab.fragment);
		}
		lastTab = newTab;
		return ft;
	}

	private static final class TabInfo {
		private final String tag;
		private final Class<?> clss;
		private final Bundle args;
		private Fragment fragment;

		TabInfo(String tag, Class<?> clss, Bundle args) {
			this.tag = tag;
			this.clss = clss;
			this.args = args;
		}
	}
}
