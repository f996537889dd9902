/*
 * Hosts the app store screen, where a ViewPager of three tab fragments is kept in step with a
 * TabHost, a RadioGroup of three buttons and a ScrollerControl indicator. On creation a
 * TabLoadTask fetches the tab definitions in the background. Only when exactly three come back
 * does it build the adapter, create one fragment per tab id and label the buttons in server order.
 * Otherwise a refresh layout is shown, and tapping it re-runs the task. Button clicks and page
 * changes keep every control pointing at the same index. Separately, initData sends a profile
 * request whose success clears the new-apps badge.
 */
package com.dradenix.moweather.activity.appstore;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TabHost;

import com.dradenix.moweather.Gl;
import com.dradenix.moweather.R;
import com.dradenix.moweather.activity.BaseFragmentActivity;
import com.dradenix.moweather.data.appstore.AppTabInfo;
import com.dradenix.moweather.data.event.MessageEvent;
import com.dradenix.moweather.network.LiveViewAsynClient;
import com.dradenix.moweather.network.MjServerApiImpl;
import com.dradenix.moweather.util.BadgeUtil;
import com.dradenix.moweather.util.MojiAsyncTask;
import com.dradenix.moweather.util.http.MojiJsonHttpResponseHandler;
import com.dradenix.moweather.util.log.MojiLog;
import com.dradenix.moweather.view.FragmentTabsAdapter;
import com.dradenix.moweather.view.ScrollerControl;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class AppStoreSelectorActivity extends BaseFragmentActivity implements
        ViewPager.OnPageChangeListener, View.OnClickListener, TabHost.OnTabChangeListener {

    public static final String TAG = AppStoreSelectorActivity.class
            .getSimpleName();

    /**
     * Static reference to the most recently created activity, assigned at the end of onCreate.
     */
    public static AppStoreSelectorActivity instance = null;

    public RadioButton choiceButton;
    public RadioButton applicationButton;
    public RadioButton gameButton;

    public RadioGroup radioGroup;

    public TabHost tabHost;
    public ViewPager pager;

    public FragmentTabsAdapter tabsAdapter;
    public ScrollerControl scrollerControl;

    public LinearLayout loadLayout;
    public LinearLayout refreshLayout;

    /**
     * The list of tabCategory info
     */
    public ArrayList<AppTabInfo> tabInfos;

    @Override
    protected void initAttributes() {

        setContentView(R.layout.layout_appstore_selector);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // The load runs asynchronously, so tabInfos and tabsAdapter are still unset when onCreate
        // returns.
        new TabLoadTask().execute();
        // pager and scrollerControl are used right after super.onCreate, so they must already be
        // assigned by then or these calls throw NullPointerException.
        pager.setOffscreenPageLimit(3);
        scrollerControl.setPosition(0);
        instance = this;
    }

    @Override
    protected void onPostInit() {

        initTitleBar();
        titleNameView.setText(R.string.appstore_selector_title);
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
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void initListeners() {
        choiceButton.setOnClickListener(this);
        applicationButton.setOnClickListener(this);
        gameButton.setOnClickListener(this);

        pager.setOnPageChangeListener(this);
        tabHost.setOnTabChangedListener(this);
        refreshLayout.setOnClickListener(this);
    }

    @Override
    protected void initViews() {

        tabHost = (TabHost) findViewById(android.R.id.tabhost);
        tabHost.setup();
        pager = (ViewPager) findViewById(R.id.pager);
        scrollerControl = (ScrollerControl) findViewById(R.id.appstore_selector_scrollercontrol);
        // The indicator is split into thirds, matching the three pages that onPageScrolled and
        // onClick assume.
        scrollerControl.setCount(3);

        choiceButton = (RadioButton) findViewById(R.id.choice);
        applicationButton = (RadioButton) findViewById(R.id.application);
        gameButton = (RadioButton) findViewById(R.id.game);

        radioGroup = (RadioGroup) findViewById(R.id.appstore_radio);
        radioGroup.check(R.id.choice);

        loadLayout = (LinearLayout) findViewById(R.id.layout_load);
        refreshLayout = (LinearLayout) findViewById(R.id.layout_appstore_refresh);

        // The loading view shows until TabLoadTask finishes, and onPostExecute hides it on both
        // success and failure.
        loadLayout.setVisibility(View.VISIBLE);
    }

    @Override
    protected void initData() {
        requestNewAppsBadge();
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {

            case R.id.choice:
                // The size guard stops taps made before the tabs have loaded, or after a failed
                // load, from indexing into a null or short tabInfos. Changing the pager item then
                // drives onPageSelected, which also syncs the radio group.
                if (tabInfos != null && tabInfos.size() == 3) {
                    String tag = getTabTag(0);
                    tabHost.setCurrentTabByTag(tag);
                    pager.setCurrentItem(0);
                }
                break;

            case R.id.application:
                if (tabInfos != null && tabInfos.size() == 3) {
                    String tag = getTabTag(1);
                    tabHost.setCurrentTabByTag(tag);
                    pager.setCurrentItem(1);
                }
                break;

            case R.id.game:
                if (tabInfos != null && tabInfos.size() == 3) {
                    String tag = getTabTag(2);
                    tabHost.setCurrentTabByTag(tag);
                    pager.setCurrentItem(2);
                }
                break;

            case R.id.layout_appstore_refresh:
                // Swaps the refresh prompt for the loading view and fetches the tab list again;
                // the new TabLoadTask rebuilds the adapter from scratch.
                refreshLayout.setVisibility(View.GONE);
                loadLayout.setVisibility(View.VISIBLE);
                new TabLoadTask().execute();
                break;

            default:
                break;
        }
    }

    @Override
    public void onTabChanged(String tabId) {
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    public void onPageScrolled(int position, float positionOffset,
                               int positionOffsetPixels) {

        // Maps the pager's pixel offset onto an indicator that moves a third as far. For example,
        // with an indicator width of 300, position 1 and positionOffsetPixels 90: offset is 30,
        // clamped to between 0 and 100, so the scroll offset is 300*1/3 + 30 = 130. All arithmetic
        // is integer division.
        int offset = positionOffsetPixels / 3;
        scrollerControl.setScrollOffset(scrollerControl.getWidth() * position / 3
                + (offset > scrollerControl.getWidth() / 3?
                        scrollerControl.getWidth() / 3 : (offset < 0 ? 0 : offset)));
    }

    @Override
    public void onPageSelected(int position) {

        String tag = getTabTag(position);
        // Fetches the fragment for the page from the adapter and casts it to BaseTabFragment, so
        // every tab class added in addTab must extend it.
        BaseTabFragment tabFragment = (BaseTabFragment) tabsAdapter.getItem(position);

        switch (position) {

            case 0:
                tabHost.setCurrentTabByTag(tag);
                radioGroup.check(R.id.choice);
                // isDisplayed is set once a fragment's list has loaded, so a reload happens only
                // the first time a page is shown. Item states are refreshed on every selection.
                if (!tabFragment.isDisplayed) {
                    tabFragment.reload();
                }
                tabFragment.refreshItemStates();
                break;

            case 1:
                tabHost.setCurrentTabByTag(tag);
                radioGroup.check(R.id.application);
                if (!tabFragment.isDisplayed) {
                    tabFragment.reload();
                }
                tabFragment.refreshItemStates();
                break;

            case 2:
                tabHost.setCurrentTabByTag(tag);
                radioGroup.check(R.id.game);
                if (!tabFragment.isDisplayed) {
                    tabFragment.reload();
                }
                tabFragment.refreshItemStates();
                break;

            default:
                break;
        }

    }

    /**
     * tabId is the server tab id and picks both the fragment class and the tab tag, while order is
     * its index in tabInfos. Any id other than 1, 2 or 3 adds no tab.
     */
    private void addTab(int tabId, int order) {

        int tabCategoryId = tabInfos.get(order).getCategoryid();

        if (tabId == 1) {

            tabsAdapter.addTab(
                    tabHost.newTabSpec("choice").setIndicator(
                            getResources().getString(
                                    R.string.appstore_selector_choice)),
                    ChoiceTabFragment.class, null);

            // The category goes into a static field, so it is shared by every instance of that
            // fragment class and must be set before the fragment loads.
            ChoiceTabFragment.tabCategory = tabCategoryId;

            if (order == 0) {
                // Only the fragment in first position is flagged to load in initContent; the
                // others load through reload() when their page is first selected.
                ChoiceTabFragment.needsRefresh = true;
            }

        } else if (tabId == 2) {

            tabsAdapter.addTab(
                    tabHost.newTabSpec("application").setIndicator(
                            getResources().getString(
                                    R.string.appstore_selector_application)),
                    AppTabFragment.class, null);

            AppTabFragment.tabCategory = tabCategoryId;

            if (order == 0) {
                AppTabFragment.needsRefresh = true;
            }
        } else if (tabId == 3) {

            tabsAdapter.addTab(
                    tabHost.newTabSpec("game")
                            .setIndicator(
                                    getResources()
                                            .getString(
                                                    R.string.appstore_selector_game)),
                    GameTabFragment.class, null);
            GameTabFragment.tabCategory = tabCategoryId;

            if (order == 0) {
                GameTabFragment.needsRefresh = true;
            }
        }
    }

    /**
     * Fetches and parses the tab list off the UI thread, then builds the tabs on the UI thread.
     */
    private class TabLoadTask extends MojiAsyncTask<Void, Void, ArrayList<AppTabInfo>> {

        @Override
        protected ArrayList<AppTabInfo> doInBackground(Void... params) {

            // This local shadows the activity field; the field is written only in onPostExecute.
            ArrayList<AppTabInfo> tabInfos = null;

            try {

                String response = MjServerApiImpl.getInstance().getAppTabs(
                        "front");

                if (response != null) {

                    tabInfos = AppListParser.getInstance().parseAppTabs(
                            AppStoreSelectorActivity.this, response);
                }
            } catch (Exception e) {

                // Any network or parse failure is logged and yields null, which onPostExecute
                // handles by showing the refresh layout.
                MojiLog.e(TAG,
                        e.getMessage());
            }

            return tabInfos;
        }

        @Override
        protected void onPostExecute(ArrayList<AppTabInfo> tabs) {

            super.onPostExecute(tabs);

            loadLayout.setVisibility(View.GONE);
            refreshLayout.setVisibility(View.GONE);

            // Exactly three tabs are required, because the buttons, the scroller count and the
            // click and page handlers are all fixed at three.
            if (tabs != null && !tabs.isEmpty() && tabs.size() == 3) {

                tabInfos = tabs;
                // A fresh adapter is created on every successful load, and the tabs are added in
                // server order so that pager indices match tabInfos indices.
                tabsAdapter = new FragmentTabsAdapter(AppStoreSelectorActivity.this, tabHost, pager);

                for (int i = 0; i < tabs.size(); i++) {
                    addTab(tabs.get(i).getTabid(), i);

                    // Buttons are labelled by position, not by tab id, so the "choice" button
                    // carries whatever name the server lists first.
                    if (i == 0) {
                        choiceButton.setText(tabs.get(i).getName());
                    } else if (i == 1) {
                        applicationButton.setText(tabs.get(i).getName());
                    } else if (i == 2) {
                        gameButton.setText(tabs.get(i).getName());
                    }
                }

                String tag = getTabTag(0);
                tabHost.setCurrentTabByTag(tag);
            } else {
                refreshLayout.setVisibility(View.VISIBLE);
            }
        }

    }

    /**
     * Maps the tab id at this position to the same tag string that addTab used in newTabSpec. It
     * returns null for an unknown id and throws if tabInfos is null or too short.
     */
    private String getTabTag(int order) {

        AppTabInfo tabInfo = tabInfos.get(order);
        int tabTid = tabInfo.getTabid();

        if (tabTid == 1) {
            return "choice";
        } else if (tabTid == 2) {
            return "application";
        } else if (tabTid == 3) {
            return "game";
        } else {
            return null;
        }
    }

    /**
     * 请求new apps的item的badge
     */
    public void requestNewAppsBadge() {

        // All three request values are sent as strings.
        JSONObject reqObj = new JSONObject();
        try {
            reqObj.put("position", "8");
            reqObj.put("page_length", "0");
            reqObj.put("page_past", "0");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        LiveViewAsynClient.getProfileMsg(this, reqObj,
                new MojiJsonHttpResponseHandler(this) {

                    @Override
                    protected void handleData(JSONObject response) throws Exception {

                        // The response body is ignored; a successful reply alone resets a nonzero
                        // new-apps badge count to 0.
                        if (Gl.getBadgeNum(MessageEvent.TYPE.MESSAGE_NEW_APPS) != 0) {
                            BadgeUtil.setBadgeNum(MessageEvent.TYPE.MESSAGE_NEW_APPS, 0);
                        }
                    }

                });
    }
}
