/*
 * Shows one forecast day in detail on a horizontally sliding view, and the slide itself opens and
 * closes the screen. onCreate picks the day, binds the views and fills them once through
 * setStaticDataToView. Each window focus change posts message 243, which scrolls the slider to
 * screen 1. The first time screen 1 is reached, updateIndicators queues delayed 240 messages that
 * light and slide the wind and UV bar segments one by one. Reaching screen 0 finishes the
 * activity, and back press scrolls there rather than finishing directly.
 */
package com.dradenix.moweather;

import android.app.Activity;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.TypedValue;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.BounceInterpolator;
import android.view.animation.OvershootInterpolator;
import android.view.animation.RotateAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.flurry.android.FlurryAgent;
import com.dradenix.moweather.activity.main.WeatherFragment;
import com.dradenix.moweather.data.weather.CityWeatherInfo;
import com.dradenix.moweather.data.weather.WeatherData;
import com.dradenix.moweather.data.weather.WeatherDayDetailInfo;
import com.dradenix.moweather.common.Gl;
import com.dradenix.moweather.common.Logger;
import com.dradenix.moweather.common.StatusBarUtil;
import com.dradenix.moweather.common.WeatherUtil;
import com.dradenix.moweather.util.DeviceUtil;
import com.dradenix.moweather.util.DisplayUtil;
import com.dradenix.moweather.util.Util;
import com.dradenix.moweather.util.WindowUtil;
import com.dradenix.moweather.view.HorizontalSlidingView;
import com.dradenix.moweather.view.OnScrollListener;
import com.dradenix.moweather.view.TrendCurveView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

public class ForecastActivity extends Activity
{
    static final String TAG = ForecastActivity.class.getSimpleName();
	
	/**
	 * The day on display. It is package-private so the handler can read its wind speed and UV
	 * index while it animates segments.
	 */
	WeatherDayDetailInfo mForecast;
	private CityWeatherInfo mCity;
	
	private TextView mWeekView;
	private TextView mDateView;
	private TextView mWeatherDescribeView;
	
	private TextView mHighTempView;
	private TextView mHighUnitView;
	private TextView mLowTempView;
	private TextView mTempSeparatorView;
	
	private TextView mHighRealFeelView;
	private TextView mRealFeelUnitView;
	private TextView mLowRealFeelView;
	private TextView mRealFeelSeparatorView;
	
	/**
	 * The slider has a detail screen at index 1, and reaching index 0 closes the activity.
	 */
	public HorizontalSlidingView mHSView;
	
	private TextView mWindSpeedView;
	private TextView mWindUnitView;
	private TextView mWindDirectionView;
	
	private TextView mSunRiseView;
	private TextView mSunSetView;
	
	private TextView mRainProbabilityView;
	private TextView mRainUnitView;
	private TextView mUvIndexView;
	private TextView mUvDescribeView;
	
	private LinearLayout mWindLevelLayout;
	private LinearLayout mUvLayout;
	
	private ImageView mWeatherIconView;
	private ImageView mWeatherBackgroundView;
	
	/**
	 * Message codes: 240 colours and slides in one bar segment (obj is the view, arg1 the 1-based
	 * segment, arg2 0 for wind or 1 for UV), 241 rotates obj by arg1 degrees, 242 slides obj
	 * sideways, and 243 scrolls the slider to screen 1.
	 */
	private Handler mHandler = new Handler()
	{
		private final ForecastActivity mActivity = ForecastActivity.this;
        @Override
        public void handleMessage(Message message)
        {
        	if(message.what == 240)
        	{
        		ImageView indicatorView = (ImageView)message.obj;
        		int show = message.arg1;
        		int type = message.arg2;
        		// For an arg2 other than 0 or 1 this stays -1, so no image is set, but the segment
        		// still animates.
        		int shouldShow = -1;
        		if(type == 0)
        		{
        			shouldShow = WeatherUtil.getWindLevel((float)mActivity.mForecast.mWindSpeedDays);
        		}
        		else if(type == 1)
        		{
        			// Maps the UV index to a segment count, the same way as uvShow in
        			// updateIndicators: index 0 gives 1 segment, 5 gives 6, and 11 or more gives
        			// 12.
        			shouldShow = mActivity.mForecast.mUVIndex > 11 ? 12 : mActivity.mForecast.mUVIndex + 1;
        		}
        		if(show <= shouldShow)
        		{
        			// Wind and UV segments share the drawables named wind_level_1 to
        			// wind_level_12. An id of 0 means no such drawable, and the current image is
        			// kept.
        			final int id = mActivity.getResources().getIdentifier("wind_level_" + show, "drawable", mActivity.getPackageName());
        			if(id != 0)
        			{
        				indicatorView.setImageResource(id);
        			}
        		}
        		// The values are absolute pixels: the segment starts one pixel left of its place
        		// and settles there over one second. fillAfter keeps the end state.
        		TranslateAnimation o = new TranslateAnimation(-1  , 0f ,  0f , 0f);  
        		o.setDuration(1000);  
        		o.setFillEnabled(true);
        		o.setFillAfter(true);  
        		indicatorView.startAnimation(o); 
        	}
        	else if(message.what == 241)
			{
        		ImageView indicatorView = (ImageView)message.obj;
        		int degree = message.arg1;
        		// Rotates from 0 to arg1 degrees around the view's centre, bouncing at the end and
        		// holding the final angle.
        		RotateAnimation rotateAnim = new RotateAnimation(0, degree,
						Animation.RELATIVE_TO_SELF, 0.5f,
						Animation.RELATIVE_TO_SELF, 0.5f);
        		rotateAnim.setInterpolator(new BounceInterpolator());
    			rotateAnim.setDuration(800);
    			rotateAnim.setFillEnabled(true);
    			rotateAnim.setFillAfter(true);
    			rotateAnim.setFillBefore(true);  
    			indicatorView.startAnimation(rotateAnim);  
			}
        	else if(message.what == 242)
			{
        		ImageView indicatorView = (ImageView)message.obj;
        		// Slides the view from its place to 43% of the parent's width to the right,
        		// overshooting slightly, and leaves it there.
        		TranslateAnimation ta = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, 0.0f,
						Animation.RELATIVE_TO_PARENT, 0.43f, Animation.RELATIVE_TO_PARENT,
						0.0f, Animation.RELATIVE_TO_PARENT, 0.0f);
        		ta.setDuration(1000);
        		ta.setFillEnabled(true);
        		ta.setFillAfter(true);
        		ta.setFillBefore(true);
        		ta.setInterpolator(new OvershootInterpolator());
        		indicatorView.startAnimation(ta);  
			}
        	else if(message.what == 243)
        	{
        		mHSView.smoothScrollTo(1);
        	}
        }
	};

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		Logger.d(TAG, "onCreate");
		// The day may come in the launching intent under the WeatherDayDetailInfo class name;
		// started by its class, the screen shows today's forecast of the current saved city, and
		// with no saved city or no forecast yet it asks for a city and closes.
		mForecast = (WeatherDayDetailInfo)getIntent().getSerializableExtra(WeatherDayDetailInfo.class.getName());
		// The city is needed even when the day came from the intent: its 24-hour list feeds the
		// trend curve, and its time zone formats sunrise and sunset.
		mCity = WeatherData.getCurrentCityInfo();
		int today = Util.getCurrentDayIndex();
		// A negative day index skips the lookup, so the null check below closes the screen.
		if(mForecast == null && today >= 0)
		{
			mForecast = mCity.mWeatherDayDetailInfoList.get(today);
		}
		if(mForecast == null)
		{
			Toast.makeText(this, R.string.toast_add_one_city, Toast.LENGTH_SHORT).show();
			finish();
			return;
		}
		View v = getLayoutInflater().inflate(R.layout.forecast_view, null);
		setContentView(v);
		WindowUtil.hide(getWindow().getDecorView());
		bindViews(v);
		// Must follow bindViews, because it writes into the view fields bound there.
		setStaticDataToView();
		((TrendCurveView)v.findViewById(R.id.trend_curve)).setDisplayAqisData(mCity.m24HourForecastList);
		FlurryAgent.logEvent("ppv_forcast_detail");
	}
	
	
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		// Fires on focus gain and on focus loss alike. Repeated scrolls to screen 1 are harmless,
		// since mWindLoaded lets the indicators start only once.
		mHandler.sendEmptyMessageDelayed(243, 150);
		super.onWindowFocusChanged(hasFocus);
	}

	private void bindViews(View v)
	{
		mHSView = (HorizontalSlidingView)v.findViewById(R.id.slider);
		mWeekView = (TextView)v.findViewById(R.id.week_text);
		mDateView = (TextView)v.findViewById(R.id.date_text);
		mWeatherDescribeView = (TextView)v.findViewById(R.id.weather_describe);
		// The background picture uses the weather_icon id, while the small icon is weather_icon_iv
		// (bound further down).
		mWeatherBackgroundView = (ImageView)v.findViewById(R.id.weather_icon);
		mHighTempView = (TextView)v.findViewById(R.id.high_temp);
		mHighUnitView = (TextView)v.findViewById(R.id.temp_unit);
		mLowTempView = (TextView)v.findViewById(R.id.low_temp);
		mTempSeparatorView = (TextView)v.findViewById(R.id.temp_separator);
		mHighRealFeelView = (TextView)v.findViewById(R.id.real_feel_high);
		mRealFeelUnitView = (TextView)v.findViewById(R.id.real_feel_unit);
		mLowRealFeelView = (TextView)v.findViewById(R.id.real_feel_low);
		mRealFeelSeparatorView = (TextView)v.findViewById(R.id.real_feel_separator);
		mWindSpeedView = (TextView)v.findViewById(R.id.wind_speed);
		mWindUnitView = (TextView)v.findViewById(R.id.wind_unit);
		mWindDirectionView = (TextView)v.findViewById(R.id.wind_direction);
		mSunRiseView = (TextView)v.findViewById(R.id.sun_rise);
		mSunSetView = (TextView)v.findViewById(R.id.sun_set);
		mWeatherIconView = (ImageView)v.findViewById(R.id.weather_icon_iv);
		mWindLevelLayout = (LinearLayout)v.findViewById(R.id.wind_level_layout);
		mUvLayout = (LinearLayout)v.findViewById(R.id.uv_layout);
		mRainProbabilityView = (TextView)v.findViewById(R.id.rain_probability);
		mRainUnitView = (TextView)v.findViewById(R.id.rain_unit);
		mUvIndexView = (TextView)v.findViewById(R.id.uv_index);
		mUvDescribeView = (TextView)v.findViewById(R.id.uv_describe);
		mHSView.setOnScrollListener(new OnScrollListener()
		{
			private final ForecastActivity mActivity = ForecastActivity.this;
			// Per-listener flag, so the segment animations are queued only on the first arrival at
			// screen 1 and not replayed on later returns.
			private boolean mWindLoaded = false; 
			@Override
			public void onScrollStart(int _screenIndex) 
			{
			}

			@Override
			public void onScrollEnd(int _screenIndex) 
			{
				Logger.d(ForecastActivity.TAG, "scroll.index=" + _screenIndex);
				if(_screenIndex == 1)
				{
					// The same flag is cleared again in onDestroy.
					WeatherFragment.hasOpened = false;
					if(!mWindLoaded)
					{
						updateIndicators();
						mWindLoaded = true;
					}
				}
				else if(_screenIndex == 0)
				{
					// Screen 0 is the closing position. Swipes and onBackPressed both end here.
					mActivity.finish();
				}
			}
			
			@Override
			public void onScrolling() {
			}
		});
	}

	@Override
	public void onBackPressed() {
		// Deliberately skips super: the activity finishes only when the scroll reaches screen 0
		// and onScrollEnd runs.
		mHSView.smoothScrollTo(0);
	}

	/**
	 * Walks segments 1 to 12 and posts a 240 message for each segment within the wind level and
	 * within the UV count. Wind messages come 200 ms apart and UV messages 150 ms apart. For
	 * example, wind level 3 gives messages at 200, 400 and 600 ms, and UV index 4 gives five
	 * messages from 150 to 750 ms.
	 */
	final void updateIndicators()
	{
		for(int count = 1 ; count < 13 ; count++)
		{
			// Both layouts use the same id names, so each findViewById below is scoped to its own
			// layout to pick the right segment.
			final int indicatorId = Gl.Ct().getResources().getIdentifier("wind_indicater_" + count, "id", Gl.Ct().getPackageName());
			ImageView levelView = (ImageView)mWindLevelLayout.findViewById(indicatorId);
			if(count <= WeatherUtil.getWindLevel((float)mForecast.mWindSpeedDays))
			{
				Message msg = mHandler.obtainMessage(240, levelView);
				msg.arg1 = count;
				msg.arg2 = 0;
				mHandler.sendMessageDelayed(msg, count * 200 + mDelayOffset);
			}
			ImageView  uvIndicator = (ImageView)mUvLayout.findViewById(indicatorId);
			final int uvShow = mForecast.mUVIndex > 11 ? 12 : mForecast.mUVIndex + 1;
			if(count <= uvShow)
			{
				Message msg = mHandler.obtainMessage(240, uvIndicator);
				msg.arg1 = count;
				msg.arg2 = 1;
				mHandler.sendMessageDelayed(msg, count * 150 + mDelayOffset);
			}
		}
	}
	
	/**
	 * Static, so it is shared by all instances. It is added to every indicator delay and is left
	 * at 0 here.
	 */
	private static int mDelayOffset = 0;
	
	/**
	 * Everything runs inside one try, so an exception partway through leaves the later views as
	 * the layout defined them.
	 */
	public void setStaticDataToView()
	{
		try
		{
			Matrix matrix = new Matrix();
			Drawable backgroundImage = getResources().getDrawable(WeatherUtil.getBkgById(mForecast.mHighWeatherIconId));
			// These icon ids get a centre crop. Every other id is placed with the hand-built
			// matrix below.
			if(mForecast.mHighWeatherIconId ==1 || mForecast.mHighWeatherIconId ==2 || 
					mForecast.mHighWeatherIconId ==30 || mForecast.mHighWeatherIconId ==15 ||
					mForecast.mHighWeatherIconId ==16 || mForecast.mHighWeatherIconId ==17 ||
					mForecast.mHighWeatherIconId == 41 || mForecast.mHighWeatherIconId == 42)
			{
				mWeatherBackgroundView.setScaleType(ImageView.ScaleType.CENTER_CROP);
			}
			else
			{
				// fill the available width, or fit the height and center horizontally
				float scale,dx=0,dy=0;
				final int width = backgroundImage.getIntrinsicWidth();
				final int height = backgroundImage.getIntrinsicHeight();
				// Sizes in dp are converted to pixels. The target box is 100 dp high and as wide
				// as the screen minus 55 dp.
				final int rightPadding = (int)(55 * DisplayUtil.getDensity());
				final int maxHeight = (int)(100 * DisplayUtil.getDensity());
				final int maxWidth = getResources().getDisplayMetrics().widthPixels - rightPadding;
				// Compares aspect ratios by cross-multiplying. With density 2 and a 1080 px screen
				// the box is 970x200. A 1000x100 image is relatively wider, so it scales by 2 to
				// 2000 px wide and dx = (970-2000)/2 = -515 centres it. An 800x400 image instead
				// scales by 970/800 to fill the width.
				if(width * maxHeight > height * maxWidth){
					scale = (float) maxHeight / (float) height; 
					dx = (maxWidth - width * scale) * 0.5f;
				}else{
					scale = (float) maxWidth / (float) width;
				}
				matrix.setScale(scale, scale);  
				matrix.postTranslate(dx, dy);
				mWeatherBackgroundView.setImageMatrix(matrix);
			}
			mWeatherBackgroundView.setImageDrawable(backgroundImage);
			mWeekView.setText(WeatherUtil.getWeekDescribe(mForecast.mWeek));
			try 
			{
				// The date arrives as year/month/day and is shown as a short month and day in the
				// display language; any parse failure shows the raw string.
				SimpleDateFormat sdf =new SimpleDateFormat("yyyy/MM/dd", Gl.sLocales[StatusBarUtil.getDisplayLanguage()]); 
				Date d=sdf.parse(mForecast.mDate);
				SimpleDateFormat sdf2 = new SimpleDateFormat("MMM d", Gl.sLocales[StatusBarUtil.getDisplayLanguage()]);
				String date = sdf2.format(d);
				// Korean and Chinese locales get the txt_day suffix appended after the day number.
				if(DeviceUtil.isKorean(this) || DeviceUtil.isChinese(this)) {
					date += getString(R.string.txt_day);
				}
				mDateView.setText(date);
			} 
			catch (Exception e) 
			{
				e.printStackTrace();
				mDateView.setText(mForecast.mDate);
			}
			Paint p = new Paint();
			final String weatherDescribe = WeatherUtil.getWeatherDescribe(mForecast.mHighWeatherDescription);
			int realTextSize = 15;
			// The space left for the description is the screen width minus 175 dp.
			float targetWidth = DeviceUtil.getScreenWidth() - 100 * DisplayUtil.getDensity() -  75 * DisplayUtil.getDensity();
			// shrink the text until the description fits in one line
			for(int textSize = realTextSize ; textSize > 0 ; textSize--)
			{
				// Each size is converted from dp to pixels before measuring, to match targetWidth.
				// If no size from 15 down to 1 fits, realTextSize stays 15.
				p.setTextSize(textSize * DisplayUtil.getDensity());
				float  textWidth = p.measureText(weatherDescribe);
				if(textWidth <= targetWidth)
				{
					realTextSize = textSize;
					break;
				}
			}
			// Set in dip units, the same unit the loop measured in.
			mWeatherDescribeView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, realTextSize);
			mWeatherDescribeView.setText(WeatherUtil.getWeatherDescribe(mForecast.mHighWeatherDescription));
			mWeatherIconView.setImageResource(WeatherUtil.getWeatherIcon(mForecast.mHighWeatherIconId));
			// -300 marks a missing value
			String highTemp = "--";
			if(mForecast.mHighTemperature != -300)
			{
				highTemp = WeatherUtil.getValueOfUnit("unit_degree", mForecast.mHighTemperature);
			}
			mHighTempView.setText(highTemp);
			// The unit label is set even when the value shows "--".
			mHighUnitView.setText(WeatherUtil.getUnit("unit_degree"));
			String lowTemp = "--";
			if(mForecast.mLowTemperature != -300)
			{
				lowTemp = WeatherUtil.getValueOfUnit("unit_degree", mForecast.mLowTemperature);
			}
			mLowTempView.setText(lowTemp);
			mTempSeparatorView.setText("/");
			String highRealfeel = "--";
			if(mForecast.mHighRealFeel != -300)
			{
				highRealfeel = WeatherUtil.getValueOfUnit("unit_degree", mForecast.mHighRealFeel);
			}
			mHighRealFeelView.setText(highRealfeel);
			mRealFeelUnitView.setText(WeatherUtil.getUnit("unit_degree"));
			String lowRealFeel = "--";
			if(mForecast.mLowRealFeel != -300)
			{
				lowRealFeel = WeatherUtil.getValueOfUnit("unit_degree", mForecast.mLowRealFeel);
			}
			mLowRealFeelView.setText(lowRealFeel);
			mRealFeelSeparatorView.setText("/");
			String windSpeed = "--";
			if(mForecast.mWindSpeedDays != -300.0F)
			{
				// The converted speed string is parsed and truncated toward zero, so "12.7" shows
				// as 12.
				windSpeed = "" + (int)Float.parseFloat((WeatherUtil.getValueOfUnit("unit_speed", mForecast.mWindSpeedDays)));
			}
			mWindSpeedView.setText(windSpeed);
			mWindUnitView.setText(WeatherUtil.getUnit("unit_speed"));
			// The direction text is set only when a speed exists. Otherwise the view keeps its
			// layout text.
			if(mForecast.mWindSpeedDays != -300.0F)
			{
				mWindDirectionView.setText(WeatherUtil.getWindDirection(mForecast.mWindDirectionDay) + " " + WeatherUtil.getWindDescribe((float)mForecast.mWindSpeedDays));
			}
			// Sunrise and sunset are instants, shown as 24-hour "HH:mm" in the city's zone.
			SimpleDateFormat hourMinute = new SimpleDateFormat("HH:mm");
			hourMinute.setTimeZone(TimeZone.getTimeZone(mCity.mWeatherMainInfo.mTimezone));
			// Sunset and sunrise are taken as epoch milliseconds.
			final String sunSetTime = hourMinute.format(new Date(mForecast.mSunSet));
			mSunRiseView.setText(hourMinute.format(new Date(mForecast.mSunRise)));
			// Sunset then takes a 12-hour hour. For example, "18:45" becomes "06:45", and an
			// hour of 0 stays "00".
			String sunset = sunSetTime.substring(0, 2);
			int hour = Integer.parseInt(sunset);
			// Noon stays "12". Only hours 13 to 23 lose 12.
			if(hour > 12)
			{
				hour = hour - 12;
			}
			sunset = (hour < 10 ? ("0" + hour) : ("" + hour));
			// replaceFirst swaps the first match of the two hour digits, which is always the
			// leading hour. For example, "18:18" becomes "06:18", because only the first "18"
			// changes.
			sunset = sunSetTime.replaceFirst(sunSetTime.substring(0, 2), sunset);
			Logger.d(TAG, "mForecast.mSunSet=" + sunSetTime + ",sunset=" + sunset);
			mSunSetView.setText(sunset);
			String probablity = "--";
			if(mForecast.mRainProbability != -300)
			{
				// Shown as a bare integer. The percent sign goes in its own view just below.
				probablity = "" + mForecast.mRainProbability;
			}
			mRainProbabilityView.setText(probablity);
			mRainUnitView.setText(R.string.percentage);
			String uvIndex = "--";
			if(mForecast.mUVIndex != -300)
			{
				uvIndex = "" + mForecast.mUVIndex;
			}
			mUvIndexView.setText(uvIndex);
			// The UV description is set only for a real index. Otherwise the view keeps its layout
			// text.
			if(mForecast.mUVIndex != -300)
			{
				mUvDescribeView.setText(WeatherUtil.getUvDescribe(mForecast.mUVIndex));
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}
	
	/**
	 * Blanks the text views and resets the small icon to the icon for id 0. The rain views and the
	 * background picture are not touched.
	 */
	public void cleanView()
	{
		mWeekView.setText("");
		mDateView.setText("");
		mWeatherDescribeView.setText("");
		mWeatherIconView.setImageResource(WeatherUtil.getWeatherIcon(0));
		mHighTempView.setText("");
		mHighUnitView.setText("");
		mLowTempView.setText("");
		mTempSeparatorView.setText("");
		mHighRealFeelView.setText("");
		mRealFeelUnitView.setText("");
		mLowRealFeelView.setText("");
		mRealFeelSeparatorView.setText("");
		mWindSpeedView.setText("");
		mWindUnitView.setText("");
		mWindDirectionView.setText("");
		mSunRiseView.setText("");
		mSunSetView.setText("");
		mUvIndexView.setText("");
		mUvDescribeView.setText("");
	}
	@Override
	protected void onStart() {
		super.onStart();
		// The analytics session is opened in onStart and closed in onStop, around the event logged
		// in onCreate.
		FlurryAgent.onStartSession(this, "YOUR_FLURRY_API_KEY");
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		FlurryAgent.onEndSession(this);
	}

	@Override
	protected void onDestroy() {
		
		// Cleared here as well as on reaching screen 1.
		WeatherFragment.hasOpened = false;
		super.onDestroy();
	}

}
