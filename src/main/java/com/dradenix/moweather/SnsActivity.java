/*
 * Hosts the three-tab picture screen (normal, friend, hot) as a ViewPager kept in step with a
 * TabHost, a RadioGroup of tab labels and a sliding ScrollerControl indicator. onCreate wires the
 * views and listeners, registers the three fragments through FragmentTabsAdapter and starts
 * LoadPicturesTask. Swipes arrive in onPageSelected and onPageScrolled, and taps on the tab
 * layouts arrive in onClick; each path sets the tab, the pager item and the checked radio
 * together. The first visit to the friend or hot page posts a delayed message to
 * ShareBroadcastHandler, which sends the matching broadcast.
 */
package com.dradenix.moweather;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.FrameLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TabHost;
import android.widget.TabHost.OnTabChangeListener;
import android.widget.TabWidget;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.MenuItem;
import com.flurry.android.FlurryAgent;
import com.dradenix.moweather.data.weather.WeatherData;
import com.dradenix.moweather.util.DeviceUtil;
import com.dradenix.moweather.util.DisplayUtil;
import com.dradenix.moweather.view.ScrollerControl;
import com.dradenix.moweather.sns.task.LoadPicturesTask;
import com.dradenix.moweather.sns.PhotoShareManager;
import com.dradenix.moweather.view.FragmentTabsAdapter;
import com.dradenix.moweather.sns.waterfall.FriendPictureFragment;
import com.dradenix.moweather.sns.waterfall.HotPictureFragment;
import com.dradenix.moweather.sns.waterfall.NormalPictureFragment;

/**
 * 摩天轮Activity
 */
public class SnsActivity extends SherlockFragmentActivity implements OnPageChangeListener, OnClickListener
        , OnTabChangeListener {

    private static final String TAG = SnsActivity.class.getSimpleName();
    /**
     * Starts empty, so onCreate's append leaves just the sns_group string as the title.
     */
    private String titleText = "";
    private ViewPager viewPager;
    private TabHost tabHost;
    private FragmentTabsAdapter tabsAdapter;
    private RadioGroup tabRadioGroup;
    private RelativeLayout normalLayout;
    private RelativeLayout friendLayout;
    private RelativeLayout hotLayout;
    private RadioButton normalRadio;
    private RadioButton friendRadio;
    private RadioButton hotRadio;
    /**
     * Set false the first time the friend page is selected, so its delayed broadcast is posted
     * once per activity instance.
     */
    public boolean mFriendFristTime = true;
    /**
     * The same one-shot guard, for the hot page.
     */
    public boolean mHotFristTime = true;
    /**
     * Created on the main thread, so the delayed friend and hot messages from onPageSelected are
     * handled there.
     */
    private Handler handler = new ShareBroadcastHandler(this);
    private ScrollerControl scrollerControl;
	private FrameLayout cameraButton;
	private ActionBar actionBar;

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
        case android.R.id.home:
            this.finish();
            break;
        default:
            break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        actionBar = getSupportActionBar();
        // Inflated with no parent, so the view's placement comes from the ActionBar.LayoutParams
        // below, which pin it to the right and centre it vertically.
        View view = LayoutInflater.from(this).inflate(R.layout.actionbar_sns_with_camera, null);
        cameraButton = (FrameLayout)view.findViewById(R.id.camera_fl);
        cameraButton.setOnClickListener(new CameraClickListener(this));
        ActionBar.LayoutParams params = new ActionBar.LayoutParams(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
        actionBar.setCustomView(view, params);
        actionBar.setDisplayShowCustomEnabled(true);
        actionBar.setDisplayHomeAsUpEnabled(true);
        DeviceUtil.setActionBarShowHome(actionBar);
        titleText += DisplayUtil.getStringById(R.string.sns_group);
        actionBar.setTitle(titleText);
        // Must come before bindViews, since every findViewById there reads this layout.
        setContentView(R.layout.sns_main);
        bindViews();
        bindListeners();
        // With three pages, a limit of two keeps every fragment alive from any page while swiping.
        viewPager.setOffscreenPageLimit(2);
        // Tabs are added in the order normal, friend, hot, so their indexes 0, 1 and 2 are the
        // page positions that onPageSelected and onClick switch on.
        tabsAdapter = new FragmentTabsAdapter(SnsActivity.this, tabHost, viewPager);
        tabsAdapter.addTab(tabHost.newTabSpec("normal")
                .setIndicator(getResources().getString(R.string.sns_tab_normal)),
                NormalPictureFragment.class, null);
        tabsAdapter.addTab(tabHost.newTabSpec("friend")
                .setIndicator(getResources().getString(R.string.sns_tab_friend)),
                FriendPictureFragment.class, null);
        tabsAdapter.addTab(tabHost.newTabSpec("hot")
                .setIndicator(getResources().getString(R.string.sns_tab_hot)),
                HotPictureFragment.class, null);
        // A caller passing Intent_From = 1 opens straight on the hot tab; a missing extra yields
        // -1 and leaves the pager on page 0.
        if (1 == getIntent().getIntExtra("Intent_From",-1)){
            tabHost.setCurrentTabByTag("hot");
            viewPager.setCurrentItem(2);
            tabRadioGroup.check(R.id.sns_tab_hot_radiobutton);
        }
        new LoadPicturesTask().execute();
    }

    private void bindListeners() {
        viewPager.setOnPageChangeListener(this);
        tabHost.setOnTabChangedListener(this);
        normalLayout.setOnClickListener(this);
        friendLayout.setOnClickListener(this);
        hotLayout.setOnClickListener(this);
    }

    private void bindViews() {
        normalLayout = (RelativeLayout) findViewById(R.id.sns_tab_normal);
        friendLayout = (RelativeLayout) findViewById(R.id.sns_tab_friend);
        hotLayout = (RelativeLayout) findViewById(R.id.sns_tab_hot);
        normalRadio = (RadioButton) findViewById(R.id.sns_tab_normal_radiobutton);
        friendRadio = (RadioButton) findViewById(R.id.sns_tab_friend_radiobutton);
        hotRadio = (RadioButton) findViewById(R.id.sns_tab_hot_radiobutton);
        tabHost = (TabHost) findViewById(android.R.id.tabhost);
        // A TabHost found by id needs setup() before tabs are added, so it runs here, ahead of the
        // addTab calls in onCreate.
        tabHost.setup();
        viewPager = (ViewPager) findViewById(R.id.sns_view_pager);
        tabRadioGroup = (RadioGroup) findViewById(R.id.sns_group);
        scrollerControl = (ScrollerControl) findViewById(R.id.sns_scroll_control);
        // Three pages, matching the three tabs added in onCreate.
        scrollerControl.setNumPages(3);
        FlurryAgent.logEvent("ppv_realview");
        String cityName = "";
        // The current city may be absent, so the city info is checked for null before its name is
        // read.
        if (WeatherData.getCurrentCityInfo() != null) {
            cityName = WeatherData.getCurrentCityInfo().mCityName;
        }
        // Without a current city the label is left unchanged.
        if (cityName != null && cityName.length() > 0){
            normalRadio.setText(cityName);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
        case 456:
            if (!DeviceUtil.judeCameraReturn()) {
                if (requestCode == 456) {
                    PhotoShareManager.getInstance().intent2PhotoShare(this);
                }
            }
            break;
        default:
            break;
        }
    }

    @Override
    public void onTabChanged(String tabId) {
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // Move the indicator by a third of the page offset, clamped to one tab width
        int offsetPixels = positionOffsetPixels / 3;
        // Example: width 900, position 1 and positionOffsetPixels 600 give a base of 300 and an
        // offset of 200, so the indicator sits at 500; the clamp to 300 keeps it within the next
        // tab.
        int position1 = scrollerControl.getWidth() * position / 3;
        int position2 = offsetPixels;
        if (position2 <= scrollerControl.getWidth() / 3) {
            if (position2 <= 0) {
                position2 = 0;
            }
        } else {
            position2 = scrollerControl.getWidth() / 3;
        }
        position2 = position1 + position2;
        scrollerControl.setScrollPosition(position2);
    }

    @Override
    public void onPageSelected(int position) {
        TabWidget widget = tabHost.getTabWidget();
        int oldFocusability = widget.getDescendantFocusability();
        // Blocking descendant focus while the tab switches keeps the change from moving focus into
        // the TabWidget; the previous setting is restored right after.
        widget.setDescendantFocusability(TabWidget.FOCUS_BLOCK_DESCENDANTS);
        tabHost.setCurrentTab(position);
        widget.setDescendantFocusability(oldFocusability);
        // Label colours change only here; onClick reaches this through viewPager.setCurrentItem,
        // which reports the page change to this listener.
        switch (position) {
        case 0:
            tabHost.setCurrentTabByTag("normal");
            tabRadioGroup.check(R.id.sns_tab_normal_radiobutton);
            highlightNormalTab();
            break;
        case 1:
            tabHost.setCurrentTabByTag("friend");
            tabRadioGroup.check(R.id.sns_tab_friend_radiobutton);
            highlightFriendTab();
            // Only the first selection posts the message, and ShareBroadcastHandler sends the
            // friend broadcast 500 ms later.
            if (mFriendFristTime){
                Message msg = new Message();
                msg.what = 1;
                handler.sendMessageDelayed(msg, 500L);
                mFriendFristTime = false;
            }
            break;
        case 2:
            tabHost.setCurrentTabByTag("hot");
            tabRadioGroup.check(R.id.sns_tab_hot_radiobutton);
            highlightHotTab();
            // Same one-time delayed post for the hot broadcast.
            if (mHotFristTime) {
                Message msg = new Message();
                msg.what = 2;
                handler.sendMessageDelayed(msg, 500L);
                mHotFristTime = false;
            }
            break;
        default:
            break;
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.sns_tab_normal:
            tabHost.setCurrentTabByTag("normal");
            viewPager.setCurrentItem(0);
            tabRadioGroup.check(R.id.sns_tab_normal_radiobutton);
            break;
        case R.id.sns_tab_friend:
            tabHost.setCurrentTabByTag("friend");
            viewPager.setCurrentItem(1);
            tabRadioGroup.check(R.id.sns_tab_friend_radiobutton);
            break;
        case R.id.sns_tab_hot:
            tabHost.setCurrentTabByTag("hot");
            viewPager.setCurrentItem(2);
            tabRadioGroup.check(R.id.sns_tab_hot_radiobutton);
            break;
        default:
            break;
        }
    }

    /**
     * Each highlight method paints its own label blue and the other two white, so after any call
     * exactly one label is highlighted.
     */
    private void highlightNormalTab() {
        normalRadio.setTextColor(getResources().getColor(R.color.color_dialog_blue));
        friendRadio.setTextColor(getResources().getColor(R.color.color_text_white));
        hotRadio.setTextColor(getResources().getColor(R.color.color_text_white));
    }

    private void highlightFriendTab() {
        friendRadio.setTextColor(getResources().getColor(R.color.color_dialog_blue));
        normalRadio.setTextColor(getResources().getColor(R.color.color_text_white));
        hotRadio.setTextColor(getResources().getColor(R.color.color_text_white));
    }

    private void highlightHotTab() {
        hotRadio.setTextColor(getResources().getColor(R.color.color_dialog_blue));
        friendRadio.setTextColor(getResources().getColor(R.color.color_text_white));
        normalRadio.setTextColor(getResources().getColor(R.color.color_text_white));
    }

    @Override
    protected void onStart() {
        super.onStart();
        FlurryAgent.onStartSession(this, "YOUR_FLURRY_API_KEY");
    }

    @Override
    protected void onStop() {
        super.onStop();
        FlurryAgent.onEndSession(this);
    }
}
