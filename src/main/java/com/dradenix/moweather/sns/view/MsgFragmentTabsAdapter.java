/*
 * Tab and pager adapter for message pages. It builds one PersonalMsgFragment per tab and caches it
 * in that tab's MsgTabInfo, so the same instance comes back whenever the page returns, and tab
 * selections move the pager to the same index. instantiateItem and destroyItem replace the base
 * adapter's page handling with their own transactions. Each transaction is committed and executed
 * at once, so the fragment manager is current before they return.
 */
package com.dradenix.moweather.sns.view;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;
import android.widget.TabHost;

import com.dradenix.moweather.sns.message.PersonalMsgFragment;
import com.dradenix.moweather.view.FragmentTabsAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * This is a helper class that implements a fragment tabs and a ViewPager.
 */
public class MsgFragmentTabsAdapter extends FragmentPagerAdapter implements TabHost.OnTabChangeListener {

    private final Context context;
    private final TabHost tabHost;
    private final ViewPager viewPager;

    private final ArrayList<MsgTabInfo> tabs = new ArrayList<MsgTabInfo>();

    static final class MsgTabInfo {
        /** Built by getItem the first time the tab is shown. */
        Fragment fragment;

        MsgTabInfo(MsgFragmentTabsAdapter adapter, String tag, Class<?> clazz, Bundle args) {
        }
    }

    public MsgFragmentTabsAdapter(FragmentActivity fragment, TabHost tabHost, ViewPager pager) {
        super(fragment.getSupportFragmentManager());

        context = fragment;
        this.tabHost = tabHost;
        viewPager = pager;

        this.tabHost.setOnTabChangedListener(this);
        viewPager.setAdapter(this);
    }

    public void addTab(TabHost.TabSpec tabSpec, Class<?> clazz, Bundle args) {
        tabSpec.setContent(new FragmentTabsAdapter.EmptyTabContentFactory(context));
        String tag = tabSpec.getTag();

        MsgTabInfo info = new MsgTabInfo(this, tag, clazz, args);
        tabs.add(info);
        tabHost.addTab(tabSpec);

        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return tabs.size();
    }

    private Map<Integer, Fragment> fragments = new HashMap<Integer, Fragment>();

    @Override
    public Fragment getItem(int position) {

        // The first request for a position builds the fragment with kindId = position + 1, so the
        // first tab gets 1 and the third gets 3; later requests return the cached instance.
        if (tabs.get(position).fragment == null) {
            PersonalMsgFragment fragment = new PersonalMsgFragment();
            Bundle bd = new Bundle();
            bd.putInt("kindId", position + 1);
            fragment.setArguments(bd);
            tabs.get(position).fragment = fragment;
            fragments.put(position, tabs.get(position).fragment);
        }
        return tabs.get(position).fragment;
    }

    public Fragment getFragment(int position) {
        return fragments.get(position);
    }

    @Override
    public void onTabChanged(String tabId) {
        int position = tabHost.getCurrentTab();
        viewPager.setCurrentItem(position);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {

        // Page tags take the form android:switcher:<container id>:<position>, e.g. position 1
        // gives android:switcher:<container id>:1.
        FragmentTransaction ft = ((FragmentActivity) context).getSupportFragmentManager().beginTransaction();
        getItemId(position);

        // Uses the android id pattern
        String name = container.getId() + ":" + position;

        // Do we already have this fragment?
        Fragment fragment = ((FragmentActivity) context).getSupportFragmentManager().
                findFragmentByTag("android:switcher:" + name);

        // Any fragment already under that tag is removed, and the cached page is added back under
        // the same tag in one transaction, so the container ends with one page per tag.
        if (fragment != null) {
            ft.remove(fragment);
        }
        fragment = getItem(position);
        ft.add(container.getId(), fragment, "android:switcher:" + name);
        // The page is marked primary before the commit.
        setPrimaryItem(container, position, fragment);
        ft.commitAllowingStateLoss();

        ((FragmentActivity) context).getSupportFragmentManager().executePendingTransactions();
        return fragment;

    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        FragmentTransaction ft = ((FragmentActivity) context).getSupportFragmentManager().beginTransaction();

        /*
         * The object is the fragment returned by instantiateItem, so it is removed directly.
         */
        ft.remove((Fragment) object);
        ft.commitAllowingStateLoss();
        ((FragmentActivity) context).getSupportFragmentManager().executePendingTransactions();
    }

    /**
     * Removes the fragments stored under keys 0 up to size - 1, each in its own transaction.
     */
    public void clear() {
        if (context != null) {
            FragmentManager fm = ((FragmentActivity) context).getSupportFragmentManager();
            for (int i = 0; i < fragments.size(); i++) {
                Fragment f = fragments.get(i);
                fm.beginTransaction().remove(f).commitAllowingStateLoss();
            }
        }
    }

}
