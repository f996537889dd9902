package com.dradenix.moweather.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.CountDownTimer;
import android.util.AttributeSet;
import android.view.View;

import com.dradenix.moweather.R;
import com.dradenix.moweather.data.draw.DataPoint;
import com.dradenix.moweather.data.draw.FloatPoint;
import com.dradenix.moweather.data.weather.WeatherData;
import com.dradenix.moweather.data.weather.WeatherTrendInfo;
import com.dradenix.moweather.util.ResProvider;
import com.dradenix.moweather.util.ResUtil;
import com.dradenix.moweather.util.UiUtil;
import com.dradenix.moweather.util.Util;
import com.dradenix.moweather.util.draw.CurveDrawer;
import com.dradenix.moweather.util.draw.DataPointsConvertor;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.Vector;

/**
 * Days forecast drawing view.
 */
public class DaysForcastView extends View {
	
	/**
	 * Our Paint object for all drawing operations.
	 */
	private Paint paint;
	
	/**
	 * Points in the high temperature curve.
	 */
	private Vector<DataPoint> highPoints;
	
	/**
	 * Points in the low temperature curve.
	 */
	private Vector<DataPoint> lowPoints;
	
	/**
	 * Pending points, will be cleared after they have been taken over on draw.
	 */
	private Vector<DataPoint> pendingHighPoints;
	
	/**
	 * Pending points, will be cleared after they have been taken over on draw.
	 */
	private Vector<DataPoint> pendingLowPoints;
	
	/**
	 * The timer object used to do the animation.
	 */
	private ProgressTimer timer;
	
	/**
	 * Time interval between two frames of the animation, in milliseconds.
	 */
	private final int animInterval = 25;
	
	/**
	 * Index of the city whose data is shown.
	 */
	private int cityIndex = 0;
	
	/**
	 * Animation progress, for week data.
	 */
	private float animProgress = 0.0f;
	
	public DaysForcastView(Context context) {
		super(context);
		initPaint();
	}
	
	public DaysForcastView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initPaint();
	}
	
	public DaysForcastView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initPaint();
	}
	
	private void initPaint() {
		paint = new Paint();
		paint.setColor(0xFFFFFF);
		paint.setAlpha(25);
		paint.setStrokeWidth(1);
		paint.setStyle(Paint.Style.STROKE);
	}
	

    
	/**
	 * Input is ignored when the list is null or empty or cityIndex is outside 0 to 9, and the
	 * previously shown data stays in place.
	 */
	public void setTrendData(List<WeatherTrendInfo> trendInfoList,final String timeZone,final int cityIndex) {
		
		if (trendInfoList == null || trendInfoList.size() == 0
				|| cityIndex < 0 || cityIndex > 9) {
			return;
		}
		
		this.cityIndex = cityIndex;
		
		//SimpleDateFormat for days forecast.
		SimpleDateFormat sdf  = new SimpleDateFormat("yyyy/MM/dd",Locale.ENGLISH);
					
		SimpleDateFormat sdfgiven  = new SimpleDateFormat("dd MMM",Locale.ENGLISH);
		
		int x = 0;
		int i = 0;
		pendingHighPoints = new Vector<DataPoint>(trendInfoList.size());
		pendingLowPoints = new Vector<DataPoint>(trendInfoList.size());
		
		TimeZone  cityTimeZone =TimeZone.getTimeZone(timeZone);
		sdf.setTimeZone(cityTimeZone);
		sdfgiven.setTimeZone(cityTimeZone);
	
		int len = trendInfoList.size();
		
		WeatherTrendInfo today = trendInfoList.get(0);
		
		//the server time of the today 
		Date dateofTodayFromServer=new Date();
		
		try {
			dateofTodayFromServer = sdf.parse(today.mDate);
		} catch (ParseException e1) {
		
			e1.printStackTrace();
		}
	
		//Today in city's timezone ,from server
		String todayFromServerTimeZoneofCity = sdfgiven.format(dateofTodayFromServer);
		
		//Current date in the city's timezone
		String currentDate = sdfgiven.format(new Date());
		
		// If the first entry is today, skip the last entry; otherwise skip the first one.
		if ( currentDate.equals(todayFromServerTimeZoneofCity)) {
			i = 0;
			len --;
		} else {
			i = 1;
		}
		
		// Keeps the last successfully parsed date when an entry fails to parse.
		Date dateofCurrentForecastFromServer = dateofTodayFromServer;
				
		for (; i < len ; i++) {
			/*
			 * A special code of 100 stands for null high/low
			 * temperature, which will be shown as 0 in forecast windows.
			 */
			WeatherTrendInfo info = trendInfoList.get(i);
			// This writes 0 back into the caller's WeatherTrendInfo, so the sentinel is gone from
			// the list after this call.
			if (info.mHighTemperature == 100) {
				info.mHighTemperature = 0;
			}
			// x counts shown days from 0 no matter where i started. The low point below reuses x -
			// 1 so both curves share the same column.
			DataPoint high = new DataPoint(x ++,Integer.parseInt(ResProvider.formatUnitValue("unit_degree", info.mHighTemperature)));
            high.setDataContent(ResProvider.formatUnitValue("unit_degree", info.mHighTemperature) + ResUtil.getStringById(R.string.tempurature_unit_short));


            if (info.mLowTemperature == 100) {
				info.mLowTemperature = 0;
			}
			DataPoint low = new DataPoint(x - 1,Integer.parseInt(ResProvider.formatUnitValue("unit_degree", info.mLowTemperature)));
			low.setDataContent(ResProvider.formatUnitValue("unit_degree", info.mLowTemperature) + ResUtil.getStringById(R.string.tempurature_unit_short));
            
			
            high.setExtraContent(info.mHightWeatherID + "");
            low.setExtraContent(info.mLowWeatherID + "");
			try {
				dateofCurrentForecastFromServer = sdf.parse(info.mDate);
			} catch (ParseException e1) {
			
				e1.printStackTrace();
			}
			//Date in city's timezone ,from server.
			String currentDateofCityTimeZone = sdfgiven.format(dateofCurrentForecastFromServer);
			String xContent;
			// Only the entry matching today's date in the city's time zone gets the "today" label.
			// onDraw looks up that label to find todayIndex.
			if (currentDate.equals(currentDateofCityTimeZone)) {
				xContent = ResUtil.getStringById(R.string.today) + ";" + normalizeDesc(info.mHighTempDes);
				high.setXContent(xContent);
			} else {
				// mWeek is used as a 1-based index into week_array, so it must lie between 1 and
				// the array length.
				xContent = getResources().getStringArray(R.array.week_array)[info.mWeek-1] + ";" + normalizeDesc(info.mHighTempDes);
				high.setXContent(xContent);
			}
			
			// The low point's label has the form "dd MMM;description", with spaces in the
			// description turned into ';'.
			StringBuilder tempBuilder = new StringBuilder();
			tempBuilder.append(currentDateofCityTimeZone).append(";")
			.append(normalizeDesc(info.mLowTempDes));
			low.setXContent(tempBuilder.toString());
			pendingHighPoints.add(high);
			pendingLowPoints.add(low);
		}
		
		// Any running animation is cancelled and progress is set back to 0, so the new data can be
		// animated again by startAnimation.
		reset();
		postInvalidate();
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		// The pending data is taken over only when both lists have points. Otherwise the curves
		// drawn last time are kept.
		if (pendingHighPoints != null && pendingLowPoints != null) {
			if (pendingHighPoints.size() > 0 && pendingLowPoints.size() > 0) {
				highPoints = pendingHighPoints;
				lowPoints = pendingLowPoints;
				pendingHighPoints = null;
				pendingLowPoints = null;
			}
		}
		float width = getWidth();
		float height = getHeight();
		FloatPoint highHL = DataPointsConvertor.computeRange(highPoints);
		FloatPoint lowHL = DataPointsConvertor.computeRange(lowPoints);
		// The two ranges are merged so both curves are drawn against one shared vertical scale.
		float cityHigh = Math.min(highHL.getX(), lowHL.getX());
		float cityLow = Math.max(highHL.getY(), lowHL.getY());
		
		if (highPoints != null && lowPoints != null) {
			int count = Math.max(highPoints.size(), lowPoints.size());
			// There are count - 1 separators between columns. For 6 points of width 60 each, lines
			// are drawn at x = 60, 120, 180, 240 and 300.
			float dataWidth = width / count;
			for (int i = 1; i < count; i ++) {
				canvas.drawLine(dataWidth * i, 0, dataWidth * i, height, paint);
			}
		}
		
		int todayIndex = DataPointsConvertor.indexOfContent(highPoints, ResUtil.getStringById(R.string.today));
		
		// After sunset the high curve's today marker moves one point further than the low curve's.
		if (UiUtil.isAfterSunset(WeatherData.getCityInfo(cityIndex))) {
			CurveDrawer.draw(canvas, highPoints, width, height, cityHigh, cityLow, 0, todayIndex + 1, CurveDrawer.TYPE.DAYS_UP, animProgress);
		} else {
			CurveDrawer.draw(canvas, highPoints, width, height, cityHigh, cityLow, 0, todayIndex, CurveDrawer.TYPE.DAYS_UP, animProgress);
		}
		CurveDrawer.draw(canvas, lowPoints, width, height, cityHigh, cityLow, 0, todayIndex, CurveDrawer.TYPE.DAYS_DOWN, animProgress);
	}
	
	/**
	 * Null or empty text becomes "". Spaces become ';', the same separator used between the parts
	 * of the label.
	 */
	private String normalizeDesc(String data) {
		if (Util.isEmpty(data)) data = "";
		else if (data.contains(" ")) data = data.replaceAll(" ", ";");
		return data;
	}
	
	/**
	 * Progress is clamped to the range 0 to 1.
	 */
	private void setProgress(float progress) {
		if (progress > 1.0f) {
			animProgress = 1.0f;
		} else if (progress < 0.0f) {
			animProgress = 0.0f;
		} else {
			animProgress = progress;
		}
	}
	
	/**
	 * Start animation.
	 */
	public void startAnimation() {
		// The animation runs only from the reset state. Once it finishes, progress stays at 1, and
		// it cannot run again until reset() is called.
		if (animProgress > 0.0f) return;
		cancelTimer();
		// The 750 ms duration must match the 750 used in onTick.
		timer = new ProgressTimer(750, animInterval);
		timer.start();
	}
	
	private void cancelTimer() {
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
	}
	
	/**
	 * Reset the view to initial state.
	 */
	public void reset() {
		cancelTimer();
		setProgress(0.0f);
	}
	
	/**
	 * The counter used in animation.
	 */
	class ProgressTimer extends CountDownTimer {
		
		/**
		 * 
		 * @param millisInFuture The number of millis in the future from the call to #start() until the
         *   countdown is done and #onFinish() is called.
		 * @param countDownInterval The interval along the way to receive
         *   {@link #onTick(long)} callbacks.
		 */
		public ProgressTimer(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onFinish() {
			// The last tick may not reach exactly 1, so the final frame is set explicitly.
			cancelTimer();
			setProgress(1.0f);
			postInvalidate();
		}

		@Override
		public void onTick(long millisUntilFinished) {
			// With 375 ms left, progress is (750 - 375) / 750 = 0.5.
			setProgress((750 - millisUntilFinished) / 750.0f);
			postInvalidate();
		}
		
	}
}
