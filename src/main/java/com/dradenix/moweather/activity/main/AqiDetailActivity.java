/*
 * Shows the air-quality details for one city. On start it either asks for a location fix (when no
 * city id was passed) or requests the detail at once, and it requests the city ranking separately.
 * The detail response is parsed into a PMInfo.PMTotalInfo holding a China item, a US item and
 * their hourly trend lists. updateView then fills the index, level, pollutant, station and
 * trend-curve views from the item that region selects. The curve, its floating marker and the
 * horizontal scroll view are linked through a scroll listener and a CurveScrollEvent on EventBus.
 * The rank row opens the ranking list, and the share button builds share text and a screenshot.
 */
package com.dradenix.moweather.activity.main;

import android.content.Intent;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.dradenix.moweather.Gl;
import com.dradenix.moweather.R;
import com.dradenix.moweather.activity.BaseFragmentActivity;
import com.dradenix.moweather.data.ShareData;
import com.dradenix.moweather.data.enumdata.STAT_TAG;
import com.dradenix.moweather.data.event.CurveScrollEvent;
import com.dradenix.moweather.data.skin.SkinUtil;
import com.dradenix.moweather.data.weather.PMInfo;
import com.dradenix.moweather.data.weather.WeatherData;
import com.dradenix.moweather.network.MojiAsynClient;
import com.dradenix.moweather.util.LocationUtil;
import com.dradenix.moweather.util.MojiDateUtil;
import com.dradenix.moweather.util.ResUtil;
import com.dradenix.moweather.util.StatUtil;
import com.dradenix.moweather.util.UiUtil;
import com.dradenix.moweather.util.Util;
import com.dradenix.moweather.util.blogs.ShareMicroBlogUtil;
import com.dradenix.moweather.util.draw.CurveDrawer;
import com.dradenix.moweather.util.draw.DataPointsConvertor;
import com.dradenix.moweather.util.http.MojiJsonHttpResponseHandler;
import com.dradenix.moweather.util.log.MojiLog;
import com.dradenix.moweather.view.AqiCurveView;
import com.dradenix.moweather.view.Hour24FloatView;

import de.greenrobot.event.EventBus;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own click listener, so both the rank row and the share button from the title-bar
 * menu are handled in onClick.
 */
public class AqiDetailActivity extends BaseFragmentActivity implements View.OnClickListener {

    /**
     * Created on the thread that builds the activity, so message 101 runs the smooth scroll on the
     * UI thread; it is only posted from onEventMainThread, with a 200 ms delay.
     */
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what){
                case 101: // scroll the trend curve to its end
                    if (trendScrollView != null && curveView != null) {
                        // HorizontalScrollView clamps the target to its maximum scroll, so passing
                        // the whole curve width brings the newest end of the trend into view.
                        trendScrollView.smoothScrollTo(curveView.getWidth(), 0);
                    }
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * The value -99 means no city id arrived in the intent; the location fix is then used instead.
     * The same value goes into both requests and into the intent for the ranking list.
     */
    private int cityId;
    /**
     * rankTotal and rank stay -1 until the ranking response gives a position; the rank row is
     * shown only when both differ from -1.
     */
    private int rankTotal;
    private int rank;
    /**
     * Selects the data set shown by updateView: 0 shows the China item with its station list, and
     * any other value shows the US item. It is set to 0 in onPreInit.
     */
    private int region;
    /**
     * Null until the detail response has been parsed; shareAqi reads its China item.
     */
    private PMInfo.PMTotalInfo pmInfo;

    private String cityName;

    private TextView indexText;
    private TextView levelText;
    private TextView publishTimeText;
    private TextView sourceText;
    private TextView noticeText;
    private TextView pm10Text;
    private TextView pm25Text;
    private TextView no2Text;
    private TextView so2Text;
    private TextView o3Text;
    private TextView coText;
    private ImageView background;
    private TextView unitText;
    private AqiCurveView curveView;



    public TextView rankText;
    public TextView rankTotalText;
    public LinearLayout rankLayout;

    private LinearLayout trendCurveLayout;
    private LinearLayout observationLayout;
    private LinearLayout pollutantLayout;


    private HorizontalScrollView trendScrollView;
    private Hour24FloatView floatView;
    private ImageView levelBackground;

    /**
     * Maps an index to an ARGB colour for the ColorDrawable behind the level area. The range 0–50
     * is fully transparent, and each higher band raises only the alpha. For example, 120 falls in
     * 101–150 and gives 0x33000000. Negative values keep the transparent starting value.
     */
    private int aqiColor(int value) {
        int color = 0x00000000;

        if (value >= 0 && value <= 50) {
            color = 0x00000000;

        } else if (value > 50 && value <= 100) {
            color = 0x1A000000;

        } else if (value > 100 && value <= 150) {
            color = 0x33000000;

        } else if (value > 150 && value <= 200) {
            color = 0x4D000000;

        } else if (value > 200 && value <= 300) {
            color = 0x66000000;

        } else if (value > 300) {
            color = 0x80000000;
        }
        return color;
    }

    @Override
    protected void onPreInit() {
        super.onPreInit();
        // Reads the same "CityID=" key that onClick writes when it opens the ranking list; when
        // the extra is absent the result is -99.
        cityId = getIntent().getIntExtra("CityID=", -99);
        // Resetting the rank fields here, before initViews runs, keeps the rank row in its layout
        // state until the ranking response sets real values.
        rankTotal = -1;
        rank = -1;
        region = 0;
    }

    @Override
    protected void initAttributes() {
        // Only sets the layout; the views are looked up in initViews.
        setContentView(R.layout.activity_aqi_detail);
    }

    @Override
    protected void initListeners() {
        // Needs rankLayout to have been found in initViews already, or this call throws.
        rankLayout.setOnClickListener(this);
        // Paired with the unregister in onDestroy; without it onEventMainThread never receives
        // CurveScrollEvent.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void initData() {
        // Both requests are independent and can answer in any order: the rank response touches
        // only the rank views, and the detail response updates everything else.
        loadAqiData();
        loadRank();
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregistering stops the bus from holding the finished activity and delivering events to
        // it.
        EventBus.getDefault().unregister(this);
    }

    /**
     * Called by EventBus on the main thread. Only AQI curve events with position -1 schedule the
     * delayed scroll; other curve types and positions are ignored.
     */
    public void onEventMainThread(CurveScrollEvent event) {
        if (event.mType == CurveDrawer.TYPE.AQI && event.mPosition == -1 && handler != null) {
            handler.sendMessageDelayed(handler.obtainMessage(101), 200);
        }
    }

    @Override
    protected void initViews() {
        initTitleBar();
        Util.initStatusBar(this);
        levelBackground= (ImageView) findViewById(R.id.aqi_index_level_bkg);
        background = (ImageView) findViewById(R.id.iv_aqi_bg);
        indexText = (TextView) findViewById(R.id.tv_caqi_index);
        levelText = (TextView) findViewById(R.id.tv_caqi_level);
        sourceText = (TextView) findViewById(R.id.tv_caqi_source);
        publishTimeText = (TextView) findViewById(R.id.tv_cpublish_time);
        noticeText = (TextView) findViewById(R.id.tv_caqi_notice);
        unitText = (TextView) findViewById(R.id.aqi_detail_unit);

        pm10Text = (TextView) findViewById(R.id.tv_caqi_pm10);
        pm25Text = (TextView) findViewById(R.id.tv_caqi_pm25);
        no2Text = (TextView) findViewById(R.id.tv_caqi_no2);
        so2Text = (TextView) findViewById(R.id.tv_caqi_so2);
        o3Text = (TextView) findViewById(R.id.tv_caqi_o3);
        coText = (TextView) findViewById(R.id.tv_caqi_co);
        curveView = (AqiCurveView) findViewById(R.id.aqi_curve_view);
        floatView = (Hour24FloatView) findViewById(R.id.aqi_float_view);
        trendCurveLayout = (LinearLayout) findViewById(R.id.aqi_trend_curve_layout);

        rankText = (TextView) findViewById(R.id.aqi_detail_observation_rank);
        rankTotalText = (TextView) findViewById(R.id.aqi_detail_observation_rank_total);

        observationLayout = (LinearLayout) findViewById(R.id.aqi_observation_layout);
        rankLayout = (LinearLayout) findViewById(R.id.aqi_detail_observation_rank_layout);
        pollutantLayout = (LinearLayout) findViewById(R.id.aqi_polutant_layout);

        // onPreInit sets both fields to -1, so this block shows the row only if they already hold
        // values when the views are built.
        if (rank != -1 && rankTotal != -1) {
            rankLayout.setVisibility(View.VISIBLE);
            rankText.setText(rank + "");
            rankTotalText.setText("/" + rankTotal);
        }

        trendScrollView = ((HorizontalScrollView) findViewById(R.id.scrollview_trend_cn));
        // Runs on every scroll change, including the programmatic smooth scroll from the handler.
        // Each run reports the stat tag and passes the current scroll x to the float view so its
        // marker follows the curve.
        trendScrollView.getViewTreeObserver().addOnScrollChangedListener
                (new ViewTreeObserver.OnScrollChangedListener() {
                     @Override
                     public void onScrollChanged() {
                         StatUtil.reportTag(STAT_TAG.aqi_trend_slide);
                         int scrollX = trendScrollView.getScrollX();
                         if (floatView != null) {
                             floatView.updateScroll((float) scrollX);
                         }
                     }
                 }
                );

    }

    /**
     * The loading dialog shown here is dismissed by the detail response or by a failed location
     * fix. With a known city id the coordinates passed are 0 and are not sent.
     */
    private void loadAqiData(){
        showLoadingDialog();
        if (cityId == -99) {
            LocationUtil.requestLbsUpdates(locationListener);
        } else {
            fetchAqi(0f, 0f);
        }
    }

    /**
     * Latitude and longitude go into the request body only when cityId is -99; otherwise only the
     * city id is sent.
     */
    private void fetchAqi(double lat, double lon) {

        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("cityId", cityId);
            if (cityId == -99) {
                jsonObject.put("latitude", lat);
                jsonObject.put("longitude", lon);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // The dialog is dismissed before parsing. A null body leaves every view unchanged, and a
        // parsed body always produces a new pmInfo followed by updateView.
        MojiAsynClient.getAqiDetail(this, jsonObject, new MojiJsonHttpResponseHandler(this) {

            @Override
            protected void handleData(JSONObject jsonObject) throws Exception {
                dismissLoadingDialog();
                if (jsonObject != null) {
                    pmInfo = parseAqi(jsonObject);
                    updateView();
                }
            }
        });
    }



    /**
     * Each element of "result" is treated as China data when its "index" is 0 and as US data
     * otherwise. Required keys are read with getJSONArray, getJSONObject, getInt and getLong, so a
     * missing one throws. That exception is caught here and the partly filled object is returned.
     * For example, a China trend entry without "value" ends parsing before ChineseAqiData is
     * assigned.
     */
    private PMInfo.PMTotalInfo parseAqi(JSONObject jsonObject){
        PMInfo.PMTotalInfo totalInfo = new PMInfo.PMTotalInfo();
        try {

            PMInfo.PMItem chinaItem=new PMInfo.PMItem();
            PMInfo.PMItem usItem=new PMInfo.PMItem();


            JSONArray jSONArrayResult = jsonObject.getJSONArray("result");
            int showIndexAqi = jsonObject.optInt("show_index");

            for (int i = 0; i < jSONArrayResult.length(); i++) {
                JSONObject jSONObjectResult = (JSONObject) jSONArrayResult.get(i);
                int regionIndex = jSONObjectResult.optInt("index");
                // In the China branch the station list is required and the trend is optional; in
                // the US branch the trend is required.
                if (regionIndex == 0) { // china
                    JSONArray jSONArrayPointAqiList = jSONObjectResult.getJSONArray("point_aqi_list");
                    for (int j = 0; j < jSONArrayPointAqiList.length(); j++) {
                        JSONObject jSONObjectPointAqiList = jSONArrayPointAqiList.getJSONObject(j);
                        PMInfo.AqiObservationItem aqiObservationItem = new PMInfo.AqiObservationItem();
                        chinaItem.observationItems.add(aqiObservationItem);
                        aqiObservationItem.name = jSONObjectPointAqiList.optString("name");
                        aqiObservationItem.aqi = jSONObjectPointAqiList.optInt("value");
                        aqiObservationItem.desc = jSONObjectPointAqiList.optString("level");
                        aqiObservationItem.primaryPolutant = jSONObjectPointAqiList.optString("primary_pollutants");
                        aqiObservationItem.colorLevel = jSONObjectPointAqiList.optInt("colour_level");
                    }

                    JSONArray jSONArrayTrendHour = jSONObjectResult.optJSONArray("trend_hour");  //24小时趋势
                    // A missing China trend leaves aqiTrendOfChina empty, so showTrend later hides
                    // the trend layout.
                    if (jSONArrayTrendHour != null) {
                        for (int k = 0; k < jSONArrayTrendHour.length(); k++) {
                            PMInfo.AqiTrend24Hour aqiTrend24Hour = new PMInfo.AqiTrend24Hour();
                            JSONObject jSONObjectTrendHour = jSONArrayTrendHour.getJSONObject(k);
                            int value = jSONObjectTrendHour.getInt("value");
                            long time = jSONObjectTrendHour.getLong("public_time");

                            Calendar calendar = Calendar.getInstance();
                            // public_time is used as epoch milliseconds, and the hour is taken in
                            // the device's default time zone. For example, 14:00 gives the label
                            // "14" followed by the short_hour string.
                            calendar.setTimeInMillis(time);
                            int hour = calendar.get(Calendar.HOUR_OF_DAY);
                            String dategap = MojiDateUtil.formatDate(time);
                            aqiTrend24Hour.aqi = value;
                            aqiTrend24Hour.hour = hour + getString(R.string.short_hour);
                            aqiTrend24Hour.date = dategap;
                            totalInfo.aqiTrendOfChina.add(aqiTrend24Hour);
                        }
                    }

                    JSONObject jSONObjectCityAqi = jSONObjectResult.getJSONObject("city_aqi");  //城市空气质量
                    // Pollutant values use optInt, so a missing one becomes 0, which updateView
                    // shows as "--".
                    JSONObject aqi = jSONObjectCityAqi.getJSONObject("aqi");
                    chinaItem.mAqiUnit = aqi.optString("unitsStr");
                    chinaItem.mPM10 = aqi.optInt("pm10");
                    chinaItem.mPM2p5 = aqi.optInt("pm25");
                    chinaItem.mNo2 = aqi.optInt("no2");
                    chinaItem.mSo2 = aqi.optInt("so2");
                    chinaItem.mO3 = aqi.optInt("o3");
                    chinaItem.mCo = aqi.optInt("co");

                    chinaItem.mQualityIndex = jSONObjectCityAqi.optInt("value"); //空气指数
                    chinaItem.mAqiGrade = jSONObjectCityAqi.optString("level");
                    chinaItem.mSource = jSONObjectResult.optString("source");
                    // A missing public_time gives 0, which formats as the epoch date. updateView
                    // later passes this string to MojiDateUtil.formatTimeSince.
                    chinaItem.mPublishTime = MojiDateUtil.dateTimeFormat.format(new Date(jSONObjectCityAqi.optLong("public_time")));
                    chinaItem.mPmDescrition = jSONObjectCityAqi.optString("tips");//空气质量描述
                    chinaItem.mSourceIndex = jSONObjectResult.optInt("index");
                    chinaItem.mShowDesc = jSONObjectCityAqi.optString("desc");
                    chinaItem.mColourLevel = jSONObjectCityAqi.optInt("colour_level");
                    // Assigned only after every field has been read, so any exception before this
                    // point leaves ChineseAqiData unassigned by this parse.
                    totalInfo.ChineseAqiData=chinaItem;

                } else { // us
                    // Unlike the China branch, a missing US trend throws, so no US item is
                    // assigned for that response.
                    JSONArray jSONArrayTrendHour = jSONObjectResult.getJSONArray("trend_hour");//24小时趋势
                    for (int k = 0; k < jSONArrayTrendHour.length(); k++) {
                        PMInfo.AqiTrend24Hour aqiTrend24Hour = new PMInfo.AqiTrend24Hour();
                        JSONObject jSONObjectTrendHour = jSONArrayTrendHour.getJSONObject(k);
                        int value = jSONObjectTrendHour.getInt("value");
                        long time = jSONObjectTrendHour.getLong("public_time");

                        Calendar calendar = Calendar.getInstance();
                        calendar.setTimeInMillis(time);
                        int hour = calendar.get(Calendar.HOUR_OF_DAY);
                        String dategap = MojiDateUtil.formatDate(time);
                        aqiTrend24Hour.aqi = value;
                        aqiTrend24Hour.hour = hour + getString(R.string.short_hour);
                        aqiTrend24Hour.date = dategap;
                        totalInfo.aqiTrendOfUS.add(aqiTrend24Hour);
                    }

                    JSONObject jSONObjectCityAqi = jSONObjectResult.getJSONObject("city_aqi"); //城市空气质量
                    JSONObject aqi = jSONObjectCityAqi.getJSONObject("aqi");
                    usItem.mAqiUnit = aqi.optString("unitsStr");
                    usItem.mPM10 = aqi.optInt("pm10");
                    usItem.mPM2p5 = aqi.optInt("pm25");
                    usItem.mNo2 = aqi.optInt("no2");
                    usItem.mSo2 = aqi.optInt("so2");
                    usItem.mO3 = aqi.optInt("o3");
                    usItem.mCo = aqi.optInt("co");
                    usItem.mQualityIndex = jSONObjectCityAqi.optInt("value"); //空气指数
                    usItem.mAqiGrade = jSONObjectCityAqi.optString("level");
                    usItem.mSource = jSONObjectResult.optString("source");
                    usItem.mPublishTime = MojiDateUtil.dateTimeFormat.format(new Date(jSONObjectCityAqi.optLong("public_time")));
                    usItem.mShowDesc = jSONObjectCityAqi.optString("desc");
                    usItem.mPmDescrition = (jSONObjectCityAqi.optString("tips"));//空气质量描述
                    usItem.mSourceIndex = jSONObjectResult.optInt("index");
                    usItem.mColourLevel = jSONObjectCityAqi.optInt("colour_level");
                    totalInfo.USAqiData=usItem;
                }

            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return totalInfo;
    }

    /**
     * The ranking response only updates the rank views; any exception while building or sending
     * the request is caught and printed.
     */
    private void loadRank() {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("cityId", cityId);

            MojiAsynClient.getAqiRank(this, jsonObject, new MojiJsonHttpResponseHandler(this) {

                @Override
                protected void handleData(JSONObject jsonObject) throws Exception {
                    if (jsonObject != null) {
                        int[] rankInfo = parseRank(jsonObject);
                        // parseRank returns {total, position}. A position of 0 means the current
                        // city was not flagged or parsing failed, so nothing changes. For example,
                        // 30 entries with the flagged city fifth give {30, 5}, and the row then
                        // shows "5" and "/30".
                        if (rankInfo[1] != 0) {
                            rankTotal = rankInfo[0];
                            rank = rankInfo[1];

                            if (rank != -1 && rankTotal != -1) {
                                rankLayout.setVisibility(View.VISIBLE);
                                rankText.setText(rank + "");
                                rankTotalText.setText("/" + rankTotal);
                            }
                        }
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The position is the 1-based order of the flagged entry in "result"; if several entries are
     * flagged, the last one wins. On a parse error the array keeps zeros.
     */
    private int[] parseRank(JSONObject jsonObject) {
        int[] RankTotal = new int[2];
        try {
            JSONArray result = jsonObject.getJSONArray("result");
            for (int i = 0; i < result.length(); i++) {
                JSONObject object = result.getJSONObject(i);
                if (object.optInt("is_currentCity") == 1) {
                    RankTotal[1] = i + 1;
                    RankTotal[0] = result.length();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return RankTotal;
    }

    /**
     * Turns "0" or "" into "--". Callers pass strings built from ints, so the value is never null
     * here.
     */
    private String emptyToDash(String str) {
        return (str.equals("0") || str.equals("")) ? "--" : str;
    }

    /**
     * Unlike emptyToDash, this check also accepts null; it decides whether the whole pollutant
     * block is hidden.
     */
    private boolean isEmptyValue(String str) {
        return (str == null || "".equals(str) || "0".equals(str));
    }

    /**
     * Sizes the curve at 51 dp per point; for example, 24 points make it 1224 dp wide, converted
     * to pixels. The float view receives the same points through DataPointsConvertor, and then the
     * curve starts scrolling. A null or empty list hides the whole trend layout instead.
     */
    private void showTrend(List<PMInfo.AqiTrend24Hour> trendList) {

        if (curveView != null && trendList != null && trendList.size() != 0) {
            curveView.setData(trendList);
            ViewGroup.LayoutParams params = curveView.getLayoutParams();
            params.width = UiUtil.dpToPx(51) * trendList.size();
            curveView.setLayoutParams(params);

            floatView.setCurveType(CurveDrawer.TYPE.AQI);
            floatView.setDataPoints(DataPointsConvertor.fromAqiTrend(trendList));
            curveView.startScroll();
        } else {
            trendCurveLayout.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onPostInit() {

        // The inflated menu carries the share button and is added to the title bar below.
        View menu = LayoutInflater.from(this).inflate(
                R.layout.pm_index_menu, null);
        ImageButton btnShare = (ImageButton) menu.findViewById(R.id.btn_share);
        btnShare.setOnClickListener((View.OnClickListener) this);

        initTitleBar();
        titleBar.setBackgroundResource(R.drawable.clear);
        addToTitleBar(menu);

        // The title uses the city at the current city index of the stored weather data, not
        // cityId; shareAqi reuses this name.
        cityName = WeatherData.getCityInfo(Gl.getCurrentCityIndex()).mWeatherMainInfo.mCityName;
        titleNameView.setText(cityName);
    }

    @Override
    public void onClick(View v) {
        // A click does anything only when Util.isClickAllowed returns true.
        if (Util.isClickAllowed()) {
            switch (v.getId()) {
                case R.id.aqi_detail_observation_rank_layout:
                    Intent intent = new Intent(this, AqiSortActivity.class);
                    // Uses the same extra key that onPreInit reads, so the ranking list gets the
                    // same city id, including -99.
                    intent.putExtra("CityID=", cityId);
                    this.startActivity(intent);
                    break;
                case R.id.btn_share:
                    shareAqi();
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    protected void goBack() {
        // Back simply finishes this activity.
        finish();
    }

    /**
     * Maps a colour level from 1 to 8 to a label background. Any other level, including 0 from a
     * missing key, gets the same drawable as level 6.
     */
    private Drawable trendBackground(int level){
        Drawable background;
        if (level==1){
            background= ResUtil.getDrawableById(R.drawable.aqi_background_trend0);
        }else if (level==2){
            background= ResUtil.getDrawableById(R.drawable.aqi_background_trend1);
        }else if (level==3){
            background= ResUtil.getDrawableById(R.drawable.aqi_background_trend2);
        }else if (level==4){
            background= ResUtil.getDrawableById(R.drawable.aqi_background_trend3);
        }else if (level==5){
            background= ResUtil.getDrawableById(R.drawable.aqi_background_trend4);
        }else if(level==6){
            background= ResUtil.getDrawableById(R.drawable.aqi_background_trend5);
        }else if (level==7){
            background= ResUtil.getDrawableById(R.drawable.aqi_background_trend7);

        }else if (level==8) {
            background= ResUtil.getDrawableById(R.drawable.aqi_background_trend6);
        }else {
            background= ResUtil.getDrawableById(R.drawable.aqi_background_trend5);

        }
        return background;
    }


    /**
     * Only the callback that takes an AMapLocation does anything; the other callbacks are empty.
     */
    private AMapLocationListener locationListener = new AMapLocationListener(){

        @Override
        public void onLocationChanged(Location arg0) {}

        @Override
        public void onProviderDisabled(String provider) {}

        @Override
        public void onProviderEnabled(String provider) {}

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {}

        @Override
        public void a(AMapLocation location) {
            // On a usable fix the detail request is sent with its coordinates. Otherwise the
            // dialog is dismissed and the screen stays empty. Updates stop in both cases, so a
            // later fix cannot send a second request.
            if (location != null && location.a().getErrorCode() == 0) {
                MojiLog.debug("amap", "in aqi detail:" + location.g());
                fetchAqi(location.getLatitude(), location.getLongitude());
                LocationUtil.stopLbsUpdates(locationListener);
            } else {
                dismissLoadingDialog();
                LocationUtil.stopLbsUpdates(locationListener);
            }
        }
    };

    /**
     * The whole body is inside one try, so an exception at any step, for example a data item the
     * parse never filled, skips the remaining updates and is only printed.
     */
    private void updateView(){
        try{
            List<PMInfo.AqiTrend24Hour> trendList;
            PMInfo.PMItem nowAqiItem;

            if(region==0){
                List<PMInfo.AqiObservationItem> observeList =pmInfo.ChineseAqiData.observationItems;
                // Station rows are appended without clearing observationLayout, so each call to
                // updateView adds a full set.
                for (int index = 0; index < observeList.size(); index++) {
                    PMInfo.AqiObservationItem observationItem = observeList.get(index);
                    LinearLayout observationItemView = (LinearLayout) getLayoutInflater().inflate(R.layout.layout_aqi_observation_item, null);
                    TextView observationItemNameView = (TextView) observationItemView.findViewById(R.id.aqi_detail_observation_name);
                    TextView observationItemIndexView = (TextView) observationItemView.findViewById(R.id.aqi_detail_observation_index);
                    TextView observationItemDescView = (TextView) observationItemView.findViewById(R.id.aqi_detail_observation_desc);
                    TextView observationItemPolutantView = (TextView) observationItemView.findViewById(R.id.aqi_detail_observation_pollutant);
                    ImageView observationItemDivider = (ImageView) observationItemView.findViewById(R.id.aqi_detail_observation_divider);

                    if (observationLayout.getVisibility() != View.VISIBLE) {
                        observationLayout.setVisibility(View.VISIBLE);
                    }

                    observationLayout.addView(observationItemView);
                    observationItemNameView.setText(observationItem.name);
                    observationItemIndexView.setText(observationItem.aqi + "");
                    observationItemDescView.setText(observationItem.desc);

                    String primaryPolutant = observationItem.primaryPolutant;
                    // Matching is case-insensitive, and only NO₂, O₃ and SO₂ get subscript forms;
                    // other codes, such as "pm25", are shown unchanged.
                    if (Util.isEmpty(primaryPolutant)) {
                        primaryPolutant = "--";
                    } else if ("no2".equalsIgnoreCase(primaryPolutant)) {
                        primaryPolutant = "NO₂";
                    } else if ("o3".equalsIgnoreCase(primaryPolutant)) {
                        primaryPolutant = "O₃";
                    } else if ("so2".equalsIgnoreCase(primaryPolutant)) {
                        primaryPolutant = "SO₂";
                    }
                    observationItemPolutantView.setText(primaryPolutant);
                    observationItemDescView.setBackgroundDrawable(trendBackground(observationItem.colorLevel));
                    // The last row hides its divider, so no line is drawn below the final station.
                    if (index == observeList.size() - 1) {
                        observationItemDivider.setVisibility(View.GONE);
                    }

                }

                trendList = pmInfo.aqiTrendOfChina;

                nowAqiItem = pmInfo.ChineseAqiData;
            }else {
                trendList = pmInfo.aqiTrendOfUS;
                nowAqiItem = pmInfo.USAqiData;
            }
            showTrend(trendList);

            unitText.setText(nowAqiItem.mAqiUnit);
            String pm10 = nowAqiItem.mPM10 + "";
            String pm2p5 = nowAqiItem.mPM2p5 + "";
            String no2 = nowAqiItem.mNo2 + "";
            String so2 = nowAqiItem.mSo2 + "";
            String o3 = nowAqiItem.mO3 + "";
            String co = nowAqiItem.mCo + "";

            // The block is hidden only when all six values are 0. Otherwise zeros show as "--";
            // for example, PM2.5 at 35 with the others at 0 shows "35" and five dashes.
            if (isEmptyValue(pm10) && isEmptyValue(pm2p5) && isEmptyValue(no2)
                    && isEmptyValue(so2) && isEmptyValue(o3) && isEmptyValue(co)) {
                pollutantLayout.setVisibility(View.GONE);
            } else {
                this.pm10Text.setText(emptyToDash(pm10));
                this.pm25Text.setText(emptyToDash(pm2p5));
                this.no2Text.setText(emptyToDash(no2));
                this.so2Text.setText(emptyToDash(so2));
                this.o3Text.setText(emptyToDash(o3));
                this.coText.setText(emptyToDash(co));
            }


            // The font is loaded from the assets folder on every call.
            Typeface tf = Typeface.createFromAsset(getAssets(), "fonts/CE38.otf");
            indexText.setTypeface(tf);
            indexText.setText(nowAqiItem.mQualityIndex + "");

            // The tint behind the level comes from the numeric index through aqiColor, while the
            // label background below uses the server's colour level.
            Drawable aqiBackground=new ColorDrawable(aqiColor(nowAqiItem.mQualityIndex));

            levelBackground.setImageDrawable(aqiBackground);
            levelText.setText(nowAqiItem.mAqiGrade + "");
            levelText.setBackgroundDrawable(trendBackground(nowAqiItem.mColourLevel));
            sourceText.setText(nowAqiItem.mSource);
            // Turns the publish time stored during parsing into a time-since text.
            publishTimeText.setText(Util.formatTimeText(MojiDateUtil.formatTimeSince(nowAqiItem.mPublishTime)));
            noticeText.setText(nowAqiItem.mPmDescrition);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }





    /**
     * Always shares the China item, whatever region is. If pmInfo is still null, the resulting
     * exception is caught and logged, and nothing is shared.
     */
    private void shareAqi() {
        try{
            SimpleDateFormat sdf = new SimpleDateFormat("MM/dd/HH:mm", Locale.ENGLISH);
            String date = sdf.format(new Date());
            date = Util.convertDate(date).replace("时", "");

            ShareData data = new ShareData();

            String shareContent = ShareMicroBlogUtil.buildPmShareText(pmInfo.ChineseAqiData);
            WeatherData.getCurrentCityInfo();

            PMInfo.setAqiShareTxet(pmInfo.ChineseAqiData);
            String aqiTitle = cityName +
                    ResUtil.getString(R.string.notification_air_index);

            data.setActionBarTitle(ResUtil.getString(R.string.share_aqi));

            //所有分享到平台的内容
            data.setContent(shareContent);

            // QQ
            data.setQq_title(aqiTitle);
            data.setQq_summary(shareContent);
            data.setQq_targetUrl("");

            // WX UI
            data.setWx_timeline_title(cityName + ", " + shareContent);
            data.setWx_timeline_content(shareContent);

            // WX
            data.setWx_title(aqiTitle);
            data.setWx_content(shareContent);
            data.setWx_link_url("");


            // Blog
            data.setBlog_content(ResUtil.getString(R.string.aqi_broadcast) + " " + cityName + ", " + ResUtil.getString(R.string.notification_air_index_share) + pmInfo.ChineseAqiData.mQualityIndex + "。" + shareContent);

            // Uses the same file name as the screenshot saved below.
            data.setBlog_pic_url((Gl.getAppContext().getFilesDir().getPath()) + "/picture_to_share_aqi.jpg");
            data.setBlog_content_extend("");

            // All
            data.setShare_act_type(ShareMicroBlogUtil.ShareActivityType.AqiDetail.ordinal());

            // SMS
            data.setMms_content(data.getBlog_content());


            // The screenshot is written before the chooser opens, but the chooser intent carries
            // only text.
            SkinUtil.saveBitmapToPrivateDirForJPG(this, "picture_to_share_aqi.jpg", this.captureScreen());

            Intent sendIntent = new Intent(Intent.ACTION_SEND);
            sendIntent.setType("text/plain");
            sendIntent.putExtra(Intent.EXTRA_SUBJECT, this.getString(R.string.app_name));
            // Only the blog text, which also serves as the SMS text, is sent; the other ShareData
            // fields are not put into this intent.
            sendIntent.putExtra(Intent.EXTRA_TEXT, data.getBlog_content());
            // NEW_TASK is set on the inner send intent, and the chooser wraps it with the activity
            // title.
            sendIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

            Intent it = Intent.createChooser(sendIntent, this.getTitle());
            startActivity(it);
        }catch (Exception e) {
            MojiLog.verbose(this, e);
        }
    }

}
