/*
 * Shows a per-day weather forecast for the current city as a horizontal pager, with a scrollable
 * strip of day tabs above it. initViews trims the city's day-detail list into dayDetailList and
 * builds one tab per day. DailyPagerAdapter then inflates and fills every page up front into
 * pageViews, so tabs, pages and list entries all share the same index. Tapping a tab or swiping
 * the pager restyles the tabs, updates selectedInfo, starts background loads of that day's dress
 * images and scrolls the strip; when a scroll on any page stops, the others are moved to the same
 * height. The share button turns selectedInfo into a text summary, saves a screenshot and opens
 * the system chooser.
 */
package com.dradenix.moweather.activity.main;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dradenix.moweather.Gl;
import com.dradenix.moweather.R;
import com.dradenix.moweather.activity.BaseFragmentActivity;
import com.dradenix.moweather.activity.settings.UnitActivity;
import com.dradenix.moweather.data.ShareData;
import com.dradenix.moweather.data.enumdata.STAT_TAG;
import com.dradenix.moweather.data.skin.SkinUtil;
import com.dradenix.moweather.data.weather.CityWeatherInfo;
import com.dradenix.moweather.data.weather.WeatherData;
import com.dradenix.moweather.data.weather.WeatherDayDetailInfo;
import com.dradenix.moweather.data.weather.WeatherDayDetailInfo.DressInfo.Content;
import com.dradenix.moweather.data.weather.WeatherFestivalInfo;
import com.dradenix.moweather.data.weather.WeatherTrendInfo;
import com.dradenix.moweather.util.MojiAsyncTask;
import com.dradenix.moweather.util.MojiDateUtil;
import com.dradenix.moweather.util.ResProvider;
import com.dradenix.moweather.util.ResUtil;
import com.dradenix.moweather.util.StatUtil;
import com.dradenix.moweather.util.UiUtil;
import com.dradenix.moweather.util.Util;
import com.dradenix.moweather.util.blogs.ShareMicroBlogUtil;
import com.dradenix.moweather.util.image.BitmapDiskCache;
import com.dradenix.moweather.util.image.BitmapUtil;
import com.dradenix.moweather.util.log.MojiLog;
import com.dradenix.moweather.view.ObservableScrollView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

public class DailyDetailActivity extends BaseFragmentActivity implements OnClickListener {

    /**
     * Serves as the log tag and also as the intent extra key that carries the starting page index
     * into this screen.
     */
    private static String TAG = DailyDetailActivity.class.getSimpleName();
    /**
     * Trimmed forecast days shown here, one per tab and per pager page; index i in this list, in
     * titleLayout's children and in pageViews always refers to the same day.
     */
    private List<WeatherDayDetailInfo> dayDetailList = new ArrayList<WeatherDayDetailInfo>();

    private LinearLayout titleLayout;
    private String cityName;
    private ViewPager viewPager;
    private PagerAdapter pagerAdapter;
    /**
     * Index of the day to show first, read from the launching intent; buildDayTabs uses it for the
     * initial highlight and scrollHandler uses it to position the tab strip.
     */
    private int selectedPosition;
    /**
     * Day whose data the share action summarises; set to the first day on start at position 0,
     * then replaced on every page selection.
     */
    private WeatherDayDetailInfo selectedInfo;
    private HorizontalScrollView titleScroll;
    /**
     * One-shot flag so the initial strip scroll is scheduled only on the first window focus, not
     * on every later focus gain.
     */
    private boolean needsScroll = true;

    /**
     * Scrolls the tab strip once after start so the selected tab lands in the second slot from the
     * left. It uses the same tab width rule as buildDayTabs, so the offset matches the real tab
     * positions.
     */
    private Handler scrollHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            int titleWidth = 0;
            int pageCount = dayDetailList.size();
            int screenWidth = UiUtil.getScreenWidth();

            // At most six tabs fit on screen: with more than six days each tab is a sixth of the
            // width, otherwise the days share the full width. For example, a 1080 px screen with
            // 10 days gives 180 px tabs, and with 4 days 270 px tabs.
            if (pageCount > 6) {
                titleWidth = screenWidth / 6;
            } else {
                titleWidth = screenWidth / pageCount;
            }

            // Example: 180 px tabs and selectedPosition 3 give a scroll of 360, so tab 3 starts at
            // 540 - 360 = 180 px, the second slot. For position 0 the target is negative, which
            // HorizontalScrollView clamps to 0.
            titleScroll.scrollTo(((selectedPosition - 1) * titleWidth), 0);
            MojiLog.debug(TAG, "滑动到指定位置=" + selectedPosition);
        }
    };

    /**
     * Pages built once by DailyPagerAdapter in list order; the adapter, the page listener and the
     * scroll sync all read from this list rather than inflating again.
     */
    private List<ObservableScrollView> pageViews = new ArrayList<ObservableScrollView>();

    /**
     * Adds a share button to the title bar; its clicks go through this activity's onClick to
     * shareDailyDetail.
     */
    @Override
    protected void onPostInit() {
        initTitleBar();

        LayoutInflater inflater = LayoutInflater.from(this);
        View view = inflater.inflate(R.layout.pm_index_menu, null);
        ImageButton btn = (ImageButton) view.findViewById(R.id.btn_share);
        btn.setOnClickListener(this);
        addToTitleBar(view);

        titleBar.setBackgroundResource(R.drawable.clear);
    }

    @Override
    protected void initAttributes() {
        setContentView(R.layout.activity_daily_details);
    }

    @Override
    protected void initViews() {
        Util.initActivity(this);

        viewPager = (ViewPager) findViewById(R.id.daily_detail_viewpager);
        titleLayout = (LinearLayout) findViewById(R.id.daily_title_layout);
        titleScroll = (HorizontalScrollView) findViewById(R.id.daily_title_scroll);

        // All dates below are read in the city's own time zone, so "today" means today where the
        // city is, not on the device.
        CityWeatherInfo cityInfo = WeatherData.getCityInfo(Gl.getCurrentCityId());

        TimeZone timeZone = TimeZone.getTimeZone(cityInfo.mWeatherMainInfo.mTimezone);
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy/MM/dd", Locale.ENGLISH);
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd MMM", Locale.ENGLISH);
        formatter.setTimeZone(timeZone);
        simpleDateFormat.setTimeZone(timeZone);

        // Starts as the full detail-list size; the block below may shrink it so the day loop stops
        // one entry early.
        int len = cityInfo.mWeatherDayDetailInfoList.size();

        // 预报数据的第一天的日期
        WeatherTrendInfo twi = cityInfo.mWeatherTrendInfoList.get(0);
        // If the first trend date cannot be parsed, d keeps the current time, so the check below
        // treats the forecast as starting today.
        Date d = new Date();
        try {
            d = formatter.parse(twi.mDate);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        // Only day and month are compared, in the city zone, so a match means the first trend
        // entry is the city's current date.
        String dataDay = simpleDateFormat.format(d);
        String systemDay = simpleDateFormat.format(new Date());

        int skip = 0;
        // 预报首日为今天时去掉最后一个元素，否则跳过第一个元素
        if (systemDay.equals(dataDay)) {
            skip = 0;
            len = len - 1;
        } else {
            skip = 1;
        }

        if (cityInfo.mWeatherDayDetailInfoList != null) {
            for (int index = skip; index < len; index++) {
                dayDetailList.add(cityInfo.mWeatherDayDetailInfoList.get(index));
            }
        }
        // Defaults to 0 when the launching intent carries no starting index.
        selectedPosition = getIntent().getIntExtra(TAG, 0);

        // 顶部的天数标签
        buildDayTabs();

        // The adapter constructor fills pageViews with every page, so pageViews.get(0) below is
        // already valid.
        pagerAdapter = new DailyPagerAdapter();
        viewPager.setAdapter(pagerAdapter);

        // ViewPager only reports onPageSelected when the current item changes, so when starting at
        // page 0 the listener never fires and the first day's dress images are loaded here
        // instead.
        if (selectedPosition == 0 && dayDetailList != null && !dayDetailList.isEmpty()) {
            selectedInfo = dayDetailList.get(0);
            if (dayDetailList.get(0).mDressInfo != null) {
                List<Content> itemList = dayDetailList.get(0).mDressInfo.mItems;

                ViewGroup parent = pageViews.get(0);
                MojiLog.debug(TAG, "mDressInfo.mItems.size=" + itemList.size());
                for (int i = 0; i < itemList.size(); i++) {
                    // Dress image views are found by resource name daily_detail_dress_1, _2 and so
                    // on, so item i fills the view numbered i + 1; the layout must hold a view for
                    // each item.
                    int id = getResources().getIdentifier("daily_detail_dress_" + (i + 1), "id", getPackageName());
                    ImageView v = (ImageView) parent.findViewById(id);
                    new AsyncLoadPicTask().executeTask(v, itemList.get(i).mImageUrl);
                }
            }
        }

        // 默认加载所有view
        viewPager.setOffscreenPageLimit(dayDetailList.size());

        viewPager.setOnPageChangeListener(new OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int state) {
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                int titleWidth = 0;
                MojiLog.debug(TAG, "onPageSelected=" + position);
                StatUtil.reportTagWithValue(STAT_TAG.weather_forcast_detail_show, position + "");

                // The tab child at the same index as the page is the selected one; its "text" and
                // "line" children are found by the tags set in buildDayTabs.
                RelativeLayout ll = (RelativeLayout) titleLayout.getChildAt(position);
                TextView textView = (TextView) ll.findViewWithTag("text");
                ImageView imageView = (ImageView) ll.findViewWithTag("line");

                textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
                textView.setTextColor(Color.WHITE);
                imageView.setVisibility(View.VISIBLE);

                // 其它的选项的初始化
                for (int i = 0; i < dayDetailList.size(); i++) {
                    RelativeLayout v = (RelativeLayout) titleLayout.getChildAt(i);
                    if (v != ll) {
                        TextView tv = (TextView) v.findViewWithTag("text");
                        ImageView im = (ImageView) v.findViewWithTag("line");
                        tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
                        tv.setTextColor(0x7FFFFFFF);
                        im.setVisibility(View.INVISIBLE);
                    }
                }

                // Unlike scrollHandler, the width here is always a sixth of the screen, whatever
                // the number of days.
                titleWidth = UiUtil.getScreenWidth() / 6;

                // Falls back to the first day when the position is beyond the list.
                if (position < dayDetailList.size()) {
                    selectedInfo = dayDetailList.get(position);
                } else {
                    selectedInfo = dayDetailList.get(0);
                }

                // Image loads start again on every selection of a page, each one through a new
                // AsyncLoadPicTask per dress item.
                if (dayDetailList.get(position).mDressInfo != null) {
                    List<Content> itemList = dayDetailList.get(position).mDressInfo.mItems;

                    ViewGroup parent = pageViews.get(position);
                    MojiLog.debug(TAG, "mDressInfo.mItems.size=" + itemList.size());
                    for (int i = 0; i < itemList.size(); i++) {
                        int id = getResources().getIdentifier("daily_detail_dress_" + (i + 1), "id", getPackageName());
                        ImageView v = (ImageView) parent.findViewById(id);
                        new AsyncLoadPicTask().executeTask(v, itemList.get(i).mImageUrl);
                    }
                }

                // Example: with 180 px per tab, selecting page 4 scrolls to 540, leaving tab 3
                // visible at the left and tab 4 in the second slot.
                titleScroll.smoothScrollTo((position - 1) * titleWidth, 0);

            }
        });

        // Jumps without animation; for a non-zero start this is what triggers onPageSelected and
        // loads that page's images.
        viewPager.setCurrentItem(selectedPosition, false);
    }

    @Override
    protected void initListeners() {
    }

    @Override
    protected void initData() {
        CityWeatherInfo cityInfo = WeatherData.getCityInfo(Gl.getCurrentCityId());
        cityName = cityInfo.mCityName;
        titleNameView.setText(cityInfo.mCityName);
    }

    /**
     * Creates one clickable tab per day in titleLayout: a centred week label with a 1 px white
     * underline that is only visible on the selected tab. Tab widths follow the same
     * six-per-screen rule as scrollHandler.
     */
    private void buildDayTabs() {
        for (int i = 0; i < dayDetailList.size(); i++) {
            RelativeLayout relativeLayout = new RelativeLayout(this);
            LinearLayout.LayoutParams linearLayoutParams = null;
            int pageCount = dayDetailList.size();
            // Example: on a 720 px screen with 8 days each tab is 120 px and the strip scrolls;
            // with 3 days each tab is 240 px and all fit.
            if (pageCount > 6) {
                linearLayoutParams = new LinearLayout.LayoutParams(UiUtil.getScreenWidth() / 6, LayoutParams.FILL_PARENT);
            } else {
                linearLayoutParams = new LinearLayout.LayoutParams(UiUtil.getScreenWidth() / pageCount,
                        LayoutParams.FILL_PARENT);
            }

            relativeLayout.setLayoutParams(linearLayoutParams);

            RelativeLayout.LayoutParams relativeLayoutParams = new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT,
                    LayoutParams.FILL_PARENT);
            TextView tv = new TextView(this);
            tv.setLayoutParams(relativeLayoutParams);
            tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);

            tv.setTextColor(0x7FFFFFFF);
            tv.setGravity(Gravity.CENTER);
            tv.setTag("text");

            // 分割线
            RelativeLayout.LayoutParams lineLayoutParams = new RelativeLayout.LayoutParams(linearLayoutParams.width, 1);
            lineLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
            ImageView imgView = new ImageView(this);
            imgView.setLayoutParams(lineLayoutParams);
            imgView.setImageResource(R.color.white);
            imgView.setScaleType(ScaleType.FIT_XY);
            imgView.setTag("line");
            imgView.setVisibility(View.INVISIBLE);

            // Only the tab at selectedPosition starts in the larger white, underlined style;
            // onPageSelected and the click handler keep this single-selection rule afterwards.
            if (i == selectedPosition) {
                tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
                tv.setTextColor(Color.WHITE);
                imgView.setVisibility(View.VISIBLE);
            }
            tv.setText(Util.formatWeek(dayDetailList.get(i).mWeek));

            // The week label is replaced by the "today" string when the day's predicted date falls
            // on the current date in the city's zone.
            Date date = new Date(dayDetailList.get(i).mPredictDate);
            CityWeatherInfo cityInfo = WeatherData.getCityInfo(Gl.getCurrentCityId());
            if (date != null && MojiDateUtil.isTodayInZone(date, cityInfo.mWeatherMainInfo.mTimezone)) {
                tv.setText(R.string.today);
            }

            relativeLayout.addView(tv);
            relativeLayout.addView(imgView);
            relativeLayout.setClickable(true);

            // The view id is set to the tab index so the click handler can map a tap straight to
            // the pager page.
            relativeLayout.setId(i);
            titleLayout.addView(relativeLayout, i);
            // Restyles the tabs at once on tap, then moves the pager with animation; the resulting
            // onPageSelected repeats the styling and also loads images and scrolls the strip.
            relativeLayout.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    RelativeLayout ll = (RelativeLayout) view;
                    TextView textView = (TextView) ll.findViewWithTag("text");
                    ImageView imageView = (ImageView) ll.findViewWithTag("line");
                    textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
                    textView.setTextColor(Color.WHITE);
                    imageView.setVisibility(View.VISIBLE);

                    // 其它的选项的初始化
                    for (int i = 0; i < dayDetailList.size(); i++) {
                        RelativeLayout v = (RelativeLayout) titleLayout.getChildAt(i);
                        if (v != ll) {
                            TextView tv = (TextView) v.findViewWithTag("text");
                            ImageView im = (ImageView) v.findViewWithTag("line");
                            tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
                            tv.setTextColor(0x7FFFFFFF);
                            im.setVisibility(View.INVISIBLE);
                        }
                    }
                    viewPager.setCurrentItem(view.getId(), true);
                }
            });
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        if (hasFocus && needsScroll) {
            needsScroll = false;
            // The first focus happens after layout, and the extra 400 ms delay adds more time.
            // Before the tabs have a width, HorizontalScrollView would clamp the scroll to 0 and
            // the move would be lost.
            scrollHandler.sendEmptyMessageDelayed(0, 400);
        }
        super.onWindowFocusChanged(hasFocus);
    }

    @Override
    public void onClick(View view) {
        // Util.canClick() gates repeated taps; when it returns false the click is dropped.
        if (!Util.canClick()) {
            return;
        }
        switch (view.getId()) {
        case R.id.btn_share:
            shareDailyDetail();
            break;
        }
    }

    /**
     * Shares the selected day as plain text through the system chooser, after saving a screenshot
     * of the screen as a JPG in the app's private files directory under a fixed name. The
     * ShareData object is filled with the same text for several targets; only its blog content
     * goes into the intent.
     */
    private void shareDailyDetail() {
        ShareData shareData = new ShareData();

        // Built as: a prefix string resource, then city, week label, low~high temperature,
        // high-weather description, day wind direction and formatted day wind speed, each part
        // separated by ", " and ending with "; ".
        String detail = ResUtil.getStringById(R.string.mojitalk) + cityName + ", " + Util.formatWeek(selectedInfo.mWeek)
                + ", " + selectedInfo.mLowTemperature + "~" + ResProvider.formatTemperature(selectedInfo.mHighTemperature)
                + ", " + selectedInfo.mHighWeatherDescription + ", " + selectedInfo.mWindDirectionDay + " " + ResProvider.formatSpeed(selectedInfo.mWindLevelDay,selectedInfo.mWindSpeedDays)
                + "; ";

        String title = ResUtil.getStringById(R.string.Daily_Detail);

        shareData.setActionBarTitle(ResUtil.getStringById(R.string.share_aqi));
        shareData.setContent(detail);
        // qq
        shareData.setQq_title(title);
        shareData.setQq_summary(detail);
        shareData.setQq_targetUrl("http://www.weatherapp.example");

        // 微信朋友圈
        shareData.setWx_timeline_title(detail);
        shareData.setWx_timeline_content(detail);
        shareData.setWx_timeline_only_pic(1);

        // 微信好友
        shareData.setWx_title(title);
        shareData.setWx_content(detail);
        shareData.setWx_link_url("http://www.weatherapp.example");
        shareData.setWx_only_pic(1);
        // sina
        shareData.setBlog_content(detail);

        // The same fixed file name is overwritten on each share, so only the latest screenshot is
        // kept there.
        String fileName = "picture_to_share_aqi.jpg";
        String curPicPath = Gl.getAppContext().getFilesDir().getPath() + "/" + fileName;
        shareData.setBlog_pic_url(curPicPath);
        shareData.setBlog_content_extend("http://www.weatherapp.example");

        shareData.setShare_act_type(ShareMicroBlogUtil.ShareActivityType.DailyDetail.ordinal());

        // MMS
        shareData.setMms_content(shareData.getBlog_content());

        // The screenshot is written before the chooser opens, so the file at curPicPath matches
        // what is on screen at the moment of the tap.
        SkinUtil.saveBitmapToPrivateDirForJPG(this, fileName, captureScreen());

        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        shareIntent.putExtra(Intent.EXTRA_SUBJECT, this.getString(R.string.app_name));
        shareIntent.putExtra(Intent.EXTRA_TEXT, shareData.getBlog_content());
        // NEW_TASK is set on the share intent; the chooser is titled with this activity's title.
        shareIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(Intent.createChooser(shareIntent, this.getTitle()));
    }

    /**
     * The breeze, not-fixed and rotating directions, and any direction on a low-end device, get
     * the static rotating-wind icon straight away. Every other direction is drawn rotated on a
     * background task, which sets the icon when done.
     */
    private void setWindIcon(String windDirection, ImageView windIcon) {
        MojiLog.debug(TAG, "风向=" + windDirection);
        if (getResources().getString(R.string.trend_wind_breeze).equals(windDirection)
                || getResources().getString(R.string.trend_wind_nofixd).equals(windDirection)) {
            windIcon.setImageDrawable(getResources().getDrawable(R.drawable.daily_detail_wind_icon_rotate));
        } else if (getResources().getString(R.string.trend_wind_rotate).equals(windDirection)) {
            windIcon.setImageDrawable(getResources().getDrawable(R.drawable.daily_detail_wind_icon_rotate));
        } else {
            if (Util.isLowEndDevice()) {
                windIcon.setImageDrawable(getResources().getDrawable(R.drawable.daily_detail_wind_icon_rotate));

            } else {
                MojiLog.debug(TAG, "旋转，风向=" + windDirection);
                new WindIconTask(windIcon).execute(windDirection);
            }
        }
    }

    /**
     * 根据风向获取风向图标的旋转角度
     */
    private int getWindAngle(String windDirection, Context mContext) {
        int windIndex = 1;
        while (true) {
            int resId = mContext.getResources().getIdentifier("trend_wind_" + windIndex, "string",
                    mContext.getPackageName());
            if (resId == 0) {
                break;
            }
            String stringById = mContext.getResources().getString(resId);
            if (windDirection.equals(stringById)) {
                break;
            }
            windIndex++;
        }

        return (windIndex - 1) * 45;
    }

    /**
     * 风向图标旋转
     */
    private Matrix rotateMatrix;

    /**
     * Builds the rotated wind icon off the main thread and sets it on the given ImageView once
     * done.
     */
    private class WindIconTask extends AsyncTask<String, Void, Bitmap> {
        private ImageView iconView;

        public WindIconTask(ImageView imageView) {
            iconView = imageView;
            rotateMatrix = new Matrix();
        }

        @Override
        protected Bitmap doInBackground(String... windDirection) {
            return rotateIcon(windDirection);
        }

        @Override
        protected void onPostExecute(Bitmap result) {
            showBitmap(result);
        }

        /**
         * Even angles (0, 90, 180 ...) rotate the base icon by the full angle. Odd ones (45, 135
         * ...) use the second icon turned by angle - 45; for example 135 draws
         * daily_detail_wind_icon2 at 90. Each bitmap is drawn around its own centre onto a new
         * ARGB_8888 bitmap of the same size.
         */
        protected Bitmap rotateIcon(String... params) {
            Bitmap iconBitmap = null;
            Canvas canvas = null;
            try {
                int angle = getWindAngle(params[0], DailyDetailActivity.this);
                if (angle % 2 == 0) {
                    Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.daily_detail_wind_icon);
                    iconBitmap = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
                    canvas = new Canvas(iconBitmap);
                    rotateMatrix.setRotate(angle, bitmap.getWidth() / 2, bitmap.getHeight() / 2);
                    canvas.drawBitmap(bitmap, rotateMatrix, null);

                } else {
                    Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.daily_detail_wind_icon2);
                    iconBitmap = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
                    canvas = new Canvas(iconBitmap);
                    rotateMatrix.setRotate(angle - 45, bitmap.getWidth() / 2, bitmap.getHeight() / 2);
                    canvas.drawBitmap(bitmap, rotateMatrix, null);

                }

            } catch (Exception e) {
                MojiLog.error(TAG, "", e);
                iconBitmap = null;
            }

            return iconBitmap;
        }

        /**
         * Sets the bitmap only when it is neither null nor recycled and the view is still
         * referenced.
         */
        protected void showBitmap(Bitmap bitmap) {
            super.onPostExecute(bitmap);
            if (!BitmapUtil.isRecycledOrNull(bitmap)) {
                if (iconView != null) {
                    // 图片的显示
                    iconView.setImageBitmap(bitmap);
                }
            }
        }
    }

    /**
     * Loads one dress image through BitmapDiskCache in the background. The params must be
     * (ImageView, String url) in that order, as passed by the executeTask calls above.
     */
    public class AsyncLoadPicTask extends MojiAsyncTask {
        private ImageView picView;

        @Override
        protected Object doInBackground2(Object... params) {
            return loadPicture(params);
        }

        @Override
        protected void onPostExecute2(Object result) {
            showPicture((Bitmap) result);
        }

        /**
         * picView is stored here on the background thread and read later by showPicture, so each
         * task instance serves exactly one view.
         */
        protected Bitmap loadPicture(Object... params) {
            picView = (ImageView) params[0];
            String picUrl = (String) params[1];
            MojiLog.debug(TAG, "load image=" + picUrl);
            return BitmapDiskCache.getInstance().loadBitmap(picUrl);
        }

        /**
         * A null bitmap leaves the view unchanged.
         */
        protected void showPicture(Bitmap bitmap) {
            if (bitmap != null && picView != null) {
                picView.setImageBitmap(bitmap);
            }
        }

    }

    /**
     * Opens a dress item's link in WebViewActivity and reports click statistics. The adapter
     * passes the item's index within the day as type and the page index as position.
     */
    public class PicClickListener implements OnClickListener {
        private int dressType;
        private int dressPosition;
        private String dressTitle;

        public PicClickListener(int type, int position, String title) {
            dressType = type;
            dressPosition = position;
            dressTitle = title;
        }

        @Override
        public void onClick(View v) {
            StatUtil.reportTagWithValue(STAT_TAG.weather_dress_click, dressPosition + "");
            // Items 0, 1 and 2 also report the man, woman and child tags; higher indexes report
            // only the general click tag sent above.
            switch (dressType) {
            case 0:
                StatUtil.reportTagWithValue(STAT_TAG.weather_forcast_detail_dress_man, dressPosition + "");
                break;
            case 1:
                StatUtil.reportTagWithValue(STAT_TAG.weather_forcast_detail_dress_woman, dressPosition + "");
                break;
            case 2:
                StatUtil.reportTagWithValue(STAT_TAG.weather_forcast_detail_dress_child, dressPosition + "");
                break;
            }

            // The link is the item's wap URL, which the adapter stored as the view's tag; it is
            // passed through Util.formatUrl before loading.
            String link = (String) v.getTag();

            Intent intent = new Intent(DailyDetailActivity.this, WebViewActivity.class);
            intent.putExtra("AdTitle", dressTitle);
            intent.putExtra("AdUrl", Util.formatUrl(link));
            startActivity(intent);

        }

    }

    /**
     * Inflates and fills every day's page in its constructor and keeps them all in pageViews.
     * instantiateItem and destroyItem only attach and detach those prebuilt views, so page state
     * and scroll positions survive paging.
     */
    private class DailyPagerAdapter extends PagerAdapter {
        /**
         * Fields used as loop counters in the constructor; PicClickListener receives their values
         * when it is created, so later changes do not affect existing listeners.
         */
        private int pageIndex = 0;
        private int dressIndex = 0;

        public DailyPagerAdapter() {
            CityWeatherInfo cityInfo = WeatherData.getCityInfo(Gl.getCurrentCityId());
            for (pageIndex = 0; pageIndex < dayDetailList.size(); pageIndex++) {
                ObservableScrollView page = (ObservableScrollView) getLayoutInflater().inflate(
                        R.layout.layout_daily_detail_single, null);
                WeatherDayDetailInfo item = dayDetailList.get(pageIndex);

                // 温度
                TextView tempHigh = (TextView) page.findViewById(R.id.daily_detail_low_temp);
                TextView tempLow = (TextView) page.findViewById(R.id.daily_detail_high_temp);
                TextView lowTempDegree = (TextView) page.findViewById(R.id.daily_detail_low_temp_degree);
                TextView highTempDegree = (TextView) page.findViewById(R.id.daily_detail_high_temp_degree);
                TextView timeSplit = (TextView) page.findViewById(R.id.daily_detail_time_split);
                // Loads the thin font from assets once per page and applies it to both temperature
                // numbers, their degree signs and the separator between them.
                Typeface mFont = Typeface.createFromAsset(Gl.getAppContext().getAssets(),
                        "fonts/Roboto-Thin_3.ttf");
                tempHigh.setTypeface(mFont);
                tempLow.setTypeface(mFont);
                timeSplit.setTypeface(mFont);
                lowTempDegree.setTypeface(mFont);
                highTempDegree.setTypeface(mFont);
                timeSplit.setTextScaleX(1.3f);
                // 描述
                TextView desc = (TextView) page.findViewById(R.id.daily_detail_desc);

                // 风力等级和风向
                ImageView windIcon = (ImageView) page.findViewById(R.id.daily_detail_wind_direction);
                TextView windLevel = (TextView) page.findViewById(R.id.daily_detail_wind_level);
                TextView windDesc = (TextView) page.findViewById(R.id.daily_detail_wind_desc);

                // 日出日落
                TextView sunRise = (TextView) page.findViewById(R.id.daily_detail_sunrise);
                TextView sunSet = (TextView) page.findViewById(R.id.daily_detail_sunset);

                // 限行、节日
                TextView trafficNum = (TextView) page.findViewById(R.id.daily_detail_traffic_num);
                LinearLayout trafficLayout = (LinearLayout) page.findViewById(R.id.daily_detail_traffic_layout);

                LinearLayout festivalLayout = (LinearLayout) page.findViewById(R.id.daily_detail_festival_layout);

                LinearLayout daily_detail_festival_parent = (LinearLayout) page
                        .findViewById(R.id.layout_daily_detail_festival_parent);

                festivalLayout.setVisibility(View.GONE);

                // The view found by the low-temp id is given the high temperature and the other
                // view the low, each formatted with the degree unit.
                tempHigh.setText("" + ResProvider.formatUnitValue("unit_degree", item.mHighTemperature));
                tempLow.setText("" + ResProvider.formatUnitValue("unit_degree", item.mLowTemperature));

                // Shows "high to low" when both descriptions exist and differ; otherwise shows
                // whichever one is non-empty. If both are empty, the layout's default text stays.
                if (!Util.isEmpty(item.mHighWeatherDescription) && !Util.isEmpty(item.mLowWeatherDescription)
                        && !item.mHighWeatherDescription.equals(item.mLowWeatherDescription)) {
                    desc.setText(item.mHighWeatherDescription + ResUtil.getStringById(R.string.to)
                            + item.mLowWeatherDescription);
                } else {
                    if (!Util.isEmpty(item.mHighWeatherDescription)) {
                        desc.setText(item.mHighWeatherDescription);
                    } else if (!Util.isEmpty(item.mLowWeatherDescription)) {
                        desc.setText(item.mLowWeatherDescription);
                    }
                }

                // The first symbol in units_speed_symbol selects wind levels; any other listed
                // symbol selects numeric speeds. If the current unit is not in the array,
                // windLevel is left untouched.
                String speedUnit = Gl.getUnitSymbol(UnitActivity.UnitType.Speed.name());
                List<String> speedSymbol = Arrays.asList(Gl.getAppContext().getResources()
                        .getStringArray(R.array.units_speed_symbol));

                if (speedSymbol.contains(speedUnit)) {
                    int index = speedSymbol.indexOf(speedUnit);
                    // Levels follow the same rule as the description: "day level to night level"
                    // when both exist and differ, else the single non-empty level, each with the
                    // level suffix.
                    if (index == 0) {
                        if (!Util.isEmpty(item.mWindLevelDay) && !Util.isEmpty(item.mWindLevelNight)
                                && !item.mWindLevelDay.equals(item.mWindLevelNight)) {
                            windLevel.setText(item.mWindLevelDay + getString(R.string.voice_level)
                                    + ResUtil.getStringById(R.string.to2) + item.mWindLevelNight
                                    + getString(R.string.voice_level));
                        } else {
                            if (!Util.isEmpty(item.mWindLevelDay)) {
                                windLevel.setText(item.mWindLevelDay + getString(R.string.voice_level));
                            } else if (!Util.isEmpty(item.mWindLevelNight)) {
                                windLevel.setText(item.mWindLevelNight + getString(R.string.voice_level));
                            }
                        }
                    } else {
                        // Speeds show "day unit to night unit" when they differ, else a single
                        // night value, each formatted with the speed unit.
                        if (item.mWindSpeedDays != item.mWindSpeedNights) {
                            windLevel.setText(ResProvider.formatUnitValue("unit_speed" ,item.mWindSpeedDays)  +   ResProvider.getUnitValue("unit_speed") + " " + ResUtil.getStringById(R.string.to2) + " " +  ResProvider.formatUnitValue("unit_speed" ,item.mWindSpeedNights)  +  ResProvider.getUnitValue("unit_speed"));
                        } else {
                            windLevel.setText(ResProvider.formatUnitValue("unit_speed" ,item.mWindSpeedNights)  +  ResProvider.getUnitValue("unit_speed"));
                        }
                    }
                }

                // Wind direction text uses the same combine-or-pick rule as the description.
                if (!Util.isEmpty(item.mWindDirectionDay) && !Util.isEmpty(item.mWindDirectionNight)
                        && !item.mWindDirectionDay.equals(item.mWindDirectionNight)) {
                    windDesc.setText(item.mWindDirectionDay + ResUtil.getStringById(R.string.to)
                            + item.mWindDirectionNight);
                } else {
                    if (!Util.isEmpty(item.mWindDirectionDay)) {
                        windDesc.setText(item.mWindDirectionDay);
                    } else if (!Util.isEmpty(item.mWindDirectionNight)) {
                        windDesc.setText(item.mWindDirectionNight);
                    }
                }

                // Sunrise and sunset epoch millis are shown as HH:mm in the city's zone, using the
                // device's default locale.
                SimpleDateFormat simpleDateFormat9 = new SimpleDateFormat("HH:mm");
                simpleDateFormat9.setTimeZone(TimeZone.getTimeZone(cityInfo.mWeatherMainInfo.mTimezone));
                String sunRiseString = simpleDateFormat9.format(new Date(item.mSunRise));
                String sunSetString = simpleDateFormat9.format(new Date(item.mSunSet));
                sunRise.setText(sunRiseString);
                sunSet.setText(sunSetString);

                // Only an empty string hides the traffic row; any other value is shown as is.
                if (!"".equals(item.mCarLimit)) {
                    trafficNum.setText(item.mCarLimit);
                    trafficLayout.setVisibility(View.VISIBLE);
                } else {
                    trafficLayout.setVisibility(View.GONE);
                }

                // Day or night is judged from the city's current sunrise and sunset, not the
                // page's own date, so every page shows either its day or its night wind direction
                // together.
                Date sunRiseTime = new Date(cityInfo.mWeatherMainInfo.mSunRise);
                Date sunSetTime = new Date(cityInfo.mWeatherMainInfo.mSunSet);

                Calendar todayTime = Calendar.getInstance(TimeZone.getTimeZone(cityInfo.mWeatherMainInfo.mTimezone));
                if (sunRiseTime != null && (todayTime.getTimeInMillis() > sunRiseTime.getTime())
                        && todayTime.getTimeInMillis() < sunSetTime.getTime()) {
                    setWindIcon(item.mWindDirectionDay, windIcon);
                } else {
                    setWindIcon(item.mWindDirectionNight, windIcon);
                }

                // Wires each dress image view with its link and a click listener; the images
                // themselves are loaded later, when the page is selected.
                if (item.mDressInfo != null) {
                    List<Content> itemList = item.mDressInfo.mItems;
                    for (dressIndex = 0; dressIndex < itemList.size(); dressIndex++) {
                        int id = getResources().getIdentifier("daily_detail_dress_" + (dressIndex + 1), "id",
                                getPackageName());
                        ImageView v = (ImageView) page.findViewById(id);

                        v.setTag(itemList.get(dressIndex).mWapUrl);

                        String dressTitle = item.mDressInfo.mDressTitle;
                        v.setOnClickListener(new PicClickListener(dressIndex, pageIndex, dressTitle));

                    }
                }

                // A festival gets a row on this page when it starts within the next seven days
                // from the page date, or when it has started but is still within its duration.
                // Entries with an unparseable date or duration are skipped.
                if (cityInfo.mFestivalInfoList.size() > 0) {
                    TimeZone timeZone = TimeZone.getTimeZone(cityInfo.mWeatherMainInfo.mTimezone);
                    SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMdd", Locale.ENGLISH);
                    formatter.setTimeZone(timeZone);
                    int len = cityInfo.mFestivalInfoList.size();
                    for (int index = 0; index < len; index++) {
                        WeatherFestivalInfo festivalInfo = cityInfo.mFestivalInfoList.get(index);
                        // 几天
                        Date d = null;
                        Date currentDate = null;
                        try {
                            d = formatter.parse(festivalInfo.mFestivalData);
                        } catch (ParseException e) {
                            e.printStackTrace();
                            continue;
                        }
                        currentDate = new Date(item.mPredictDate);

                        // Whole days from the page date to the festival start, floored. For
                        // example, 2.5 days ahead gives 2, and half a day before gives -1.
                        int diff = (int) Math.floor((d.getTime() - currentDate.getTime()) / 86400000f);

                        int durationDays = 0;
                        try {
                            durationDays = Integer.parseInt(festivalInfo.mDurationDays);
                        } catch (NumberFormatException e) {
                            e.printStackTrace();
                            continue;
                        }
                        // Examples: diff 3 shows "distance name" with "3 day"; diff -1 with
                        // duration 3 passes because 1 < 3; diff -3 with duration 3 is dropped.
                        if ((diff >= 0 && diff < 7) || (diff < 0 && Math.abs(diff) < durationDays)) {
                            festivalLayout.setVisibility(View.GONE);
                            RelativeLayout festivalInfoLayout = (RelativeLayout) getLayoutInflater().inflate(
                                    R.layout.layout_daily_detail_festvial_layout, null);
                            daily_detail_festival_parent.addView(festivalInfoLayout);

                            TextView festivalName = (TextView) festivalInfoLayout
                                    .findViewById(R.id.daily_detail_festvial_name);
                            TextView festivalDistance = (TextView) festivalInfoLayout
                                    .findViewById(R.id.daily_detail_festvial_distance);

                            // 春节 距离春节还有2天
                            if (diff <= 0) {
                                String suffix = "";
                                if (durationDays > 1) {
                                    suffix = " (" + (Math.abs(diff) + 1) + "/" + durationDays + ")";
                                }
                                festivalName.setText(festivalInfo.mFestivalName + suffix);
                                festivalDistance.setText(getString(R.string.today));
                            } else if (diff > 0) {
                                festivalName.setText(getString(R.string.distance) + festivalInfo.mFestivalName);
                                festivalDistance.setText(diff + " " + getString(R.string.day));
                            }

                        }

                    }

                }

                // Pages are added in day order, so pageViews index equals the dayDetailList index
                // and the pager position.
                pageViews.add(page);

                page.initScrollCheck();
                final ObservableScrollView scrollView = page;
                page.setOnScrollListener(new ObservableScrollView.OnScrollListener() {

                    @Override
                    public void onScrolling() {

                    }

                    @Override
                    public void onScrollStart() {

                    }

                    @Override
                    public void onScrollEnd(int endY) {
                        MojiLog.debug("qqq", "onScrollEnd = " + endY);
                        // 当滚动停止以后，对所有的页面进行滑动
                        for (ObservableScrollView otherView : pageViews) {
                            if (scrollView != otherView) {
                                otherView.scrollTo(0, endY);
                            }
                        }
                    }
                });

            }
        }

        @Override
        public int getCount() {
            return pageViews.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return (view == object);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            container.addView(pageViews.get(position));
            return pageViews.get(position);
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView(pageViews.get(position));
        }

        @Override
        public void startUpdate(ViewGroup container) {
            MojiLog.debug(TAG, "startUpdate");
            super.startUpdate(container);
        }

        @Override
        public void finishUpdate(ViewGroup container) {
            MojiLog.debug(TAG, "finishUpdate");
            super.finishUpdate(container);
        }

    }
}
