/*
 * Draws an hourly temperature trend onto a bitmap sized to the data: a dot and a base-line dot for
 * each point, lines joining the points, temperature labels, 12-hour time labels, weather icons and
 * a horizontal axis. setDisplayAqisData turns forecasts into points through TrendLineHelper and,
 * once a first draw has happened, rebuilds the backing bitmap. The first onDraw only builds that
 * bitmap and returns, so the content is drawn on a later pass. Decoded weather icons are kept in a
 * static map shared by all instances and keyed by drawable resource id.
 */
package com.dradenix.moweather.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.PointF;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.dradenix.moweather.R;
import com.dradenix.moweather.data.weather.WeatherDayDetailInfo;
import com.dradenix.moweather.common.Logger;
import com.dradenix.moweather.common.WeatherUtil;
import com.dradenix.moweather.util.DisplayUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 温度曲线图
 * 
 */
public class TrendCurveView extends ImageView {
	
	private static final String TAG = TrendCurveView.class.getSimpleName();
	/**
	 * Shared by all instances; entries are added in onDraw and not removed here.
	 */
	public static HashMap<Integer, Bitmap> mIcons = new HashMap<Integer, Bitmap>();

	private Paint mLinePaint = new Paint();
	private Paint mAxisPaint = new Paint();
	private Paint mTextPaint = new Paint();
	
	private PointF[] mPoints = null;
	private PointF[] mPointsCache = null;
	private Bitmap mDotBitmap = null;
	private Bitmap mBaseDotBitmap = null;
	private Bitmap mCanvasBitmap = null;
	
	private PaintFlagsDrawFilter mDrawFilter;
	private List<WeatherDayDetailInfo> mForecasts = new ArrayList<WeatherDayDetailInfo>();
	/**
	 * True until the first onDraw; while it is true, setDisplayAqisData only computes points.
	 */
	private boolean mFirstDraw = true;
	
	public TrendCurveView(Context context) {
		super(context);
		init();
	}

	public TrendCurveView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public TrendCurveView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}
	
    @Override  
    protected void onDraw(Canvas canvas) {  
        super.onDraw(canvas);
    	Logger.d(TAG, "onDraw");
        
        // An exception anywhere in the frame, such as a non-numeric temperature string, is logged
        // and the rest of the frame is skipped.
        try {
            canvas.setDrawFilter(mDrawFilter);
            if (mFirstDraw) {
            	mFirstDraw = false;
            	rebuildCanvasBitmap();
            	return;
            }

			// Points and forecasts are indexed together, so each point must match the forecast at
			// the same index.
			for (int i = 0; i < mPoints.length; i++) {
				if (i > mPoints.length) {
					break;
				}
				// Both offsets use the width, which centers the dot on the point when the bitmap
				// is square.
				canvas.drawBitmap(mDotBitmap, mPoints[i].x - mDotBitmap.getWidth()/2, 
						mPoints[i].y - mDotBitmap.getWidth()/2, null);
				canvas.drawBitmap(mBaseDotBitmap, mPoints[i].x - mBaseDotBitmap.getWidth()/2, 
						TrendLineHelper.mBaseLineY - mBaseDotBitmap.getWidth()/2, null);

				mTextPaint.setTextSize(12 * DisplayUtil.getDensity());
				// The temperature string is parsed as an int, converted through the unit_degree
				// setting, and drawn one text size above the point.
				String templeText = WeatherUtil.getValueOfUnit("unit_degree", Integer.parseInt(mForecasts.get(i).mTmpOf24HoursForecast)) + "°";
				canvas.drawText(templeText, mPoints[i].x, mPoints[i].y - mTextPaint.getTextSize(), mTextPaint);

				String timeStr = mForecasts.get(i).mTimeInterval;
				String time = "";
				try {
					// The hour (the "HH" of the hourly forecast, or the part before any ':') is shown in 12-hour form, e.g.
					// "00" becomes 12am and "15" becomes 3pm. If parsing fails the label
					// stays empty.
					int timeInt = Integer.parseInt(timeStr.split(":")[0]);
					if (timeInt < 12) {
						if (timeInt == 0) {
							time = "12am";
						} else {
							time = timeInt + "am";
						}
					} else {
						timeInt = timeInt - 12;
						if (timeInt == 0) {
							time = "12pm";
						} else {
							time = timeInt + "pm";
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}					
				mTextPaint.setTextSize(14 * DisplayUtil.getDensity());
				// The time label sits below the base line by one text size plus 5dp.
				canvas.drawText(time, mPoints[i].x, 
						TrendLineHelper.mBaseLineY + mTextPaint.getTextSize() + DisplayUtil.getDensity()*5, mTextPaint);

				int weatherDrawable = WeatherUtil.getWeatherIcon(mForecasts.get(i).mWeatherId);
				Bitmap bitmap;
				// Each icon resource is decoded once and reused from the cache after that.
				if (mIcons.containsKey(weatherDrawable)) {
					bitmap = mIcons.get(weatherDrawable);
				} else {
					bitmap = BitmapFactory.decodeResource(this.getResources(), weatherDrawable);
					mIcons.put(weatherDrawable, bitmap);
				}
				mTextPaint.measureText(mForecasts.get(i).mTimeInterval);
				// The icon fills a 46dp square centered horizontally on the point, with its top at
				// the time label's baseline.
				canvas.drawBitmap(bitmap, null, new RectF(mPoints[i].x - 23 * DisplayUtil.getDensity(),
						TrendLineHelper.mBaseLineY + mTextPaint.getTextSize() + DisplayUtil.getDensity()*5,
						mPoints[i].x + 23 * DisplayUtil.getDensity(),
						TrendLineHelper.mBaseLineY + mTextPaint.getTextSize() + 46 * DisplayUtil.getDensity() + DisplayUtil.getDensity()*5), null);

				// The last point has no next point, so no segment starts from it.
				if (i < mPoints.length - 1) {
					canvas.drawLine(mPoints[i].x, mPoints[i].y, 
							mPoints[i + 1].x, mPoints[i + 1].y, mLinePaint);
				}
			}
            
			// The axis spans the whole backing bitmap's width at the base line height.
			canvas.drawLine(0, TrendLineHelper.mBaseLineY, mCanvasBitmap.getWidth(), 
					TrendLineHelper.mBaseLineY, mAxisPaint);			
        	
		} catch (Exception e) {
			Logger.e(TAG, e.getMessage(), e);
		}
    }
	
	private void init() {

        initPaints();
        // Adds antialiasing and bitmap filtering to every draw made on the canvas.
        mDrawFilter = new PaintFlagsDrawFilter(0 ,Paint.ANTI_ALIAS_FLAG|Paint.FILTER_BITMAP_FLAG);
        mDotBitmap = DisplayUtil.getBitmapById(R.drawable.filter_trend_dot);
        mBaseDotBitmap = DisplayUtil.getBitmapById(R.drawable.filter_trend_base_dot);
        setImageBitmap(null);
    }

	private void initPaints() {
		mLinePaint.setAntiAlias(true);
		mLinePaint.setStyle(Style.STROKE);
		mLinePaint.setStrokeWidth(2f * DisplayUtil.getDensity());
		mLinePaint.setColor(Color.WHITE);

		mAxisPaint.setAntiAlias(true);
		mAxisPaint.setStyle(Style.STROKE);
		mAxisPaint.setStrokeWidth(1f * DisplayUtil.getDensity());
		mAxisPaint.setColor(Color.WHITE);

		mTextPaint.setAntiAlias(true);
		mTextPaint.setColor(Color.WHITE);
		mTextPaint.setTextAlign(Paint.Align.CENTER);
		mTextPaint.setTextSize(12 * DisplayUtil.getDensity());
	}
	
	/**
	 * Null or empty input is stored but leaves mPoints and the bitmap unchanged.
	 */
	public void setDisplayAqisData(List<WeatherDayDetailInfo> forecasts) {
		mForecasts = forecasts;
		if (mForecasts == null || mForecasts.size() == 0) {
			return;
		}
		mPoints = TrendLineHelper.setTrendLineBasePoint(mForecasts);
		// Before the first draw, onDraw builds the bitmap itself, so it is not built here.
		if (mFirstDraw) {
			return;
		}
		rebuildCanvasBitmap();
	}
	
	private void rebuildCanvasBitmap() {
		if (mPoints == null || mPoints.length == 0) {
			return;
		}
		
		if (mCanvasBitmap != null) {
        	mCanvasBitmap.recycle();
        	mCanvasBitmap = null;
        }
        // One base-dot width per point, and the base line Y plus 63dp for the labels and icons,
        // e.g. 24 points of 60px at density 3 with a base line at 300 gives 1440 by 489. The
        // previous bitmap is recycled before this.
        mCanvasBitmap = Bitmap.createBitmap(mPoints.length * TrendLineHelper.mBaseDotWidth, 
        		(int) (TrendLineHelper.mBaseLineY + 63 * DisplayUtil.getDensity()), Bitmap.Config.ARGB_8888);
        setImageBitmap(mCanvasBitmap);
	}
	
	
}
