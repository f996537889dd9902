/*
 * Draws a line chart of data points onto a Canvas in one of four layouts: AQI, 24-hour, and the
 * upper or lower half of a daily high/low chart, each with point markers, weather icons and text
 * labels. All drawing state lives in static fields. draw() fixes the value range, builds paints
 * and marker bitmaps once through ensureInitialized(), sets the per-type step, offset and yScale,
 * then maps each value with toScreenY() and draws the segments and labels. For HOUR24 and AQI it
 * also refills hourLabelPoints or aqiLabelPoints with tagged positions for other code to read.
 * release() drops paints and bitmaps so that the next draw rebuilds them.
 */
package com.dradenix.moweather.util.draw;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;

import com.dradenix.moweather.Gl;
import com.dradenix.moweather.R;
import com.dradenix.moweather.data.draw.DataPoint;
import com.dradenix.moweather.data.draw.FloatPoint;
import com.dradenix.moweather.data.enumdata.ALIGN_TYPE;
import com.dradenix.moweather.util.ResUtil;
import com.dradenix.moweather.util.UiUtil;
import com.dradenix.moweather.util.Util;
import com.dradenix.moweather.util.log.MojiLog;

import java.util.Vector;

public class CurveDrawer {
	/**
	 * Set at the start of every draw(); drawYAxis() reads it to decide which label vector receives
	 * the axis points.
	 */
	private static TYPE curveType;

	private static boolean initialized = false;
	private static Paint linePaint, fillPaint, textPaint, pointPaint;
	private static Bitmap hourPointBitmap, pointOrangeBitmap, pointBlueBitmap;
	private static PaintFlagsDrawFilter drawFilter;
	/**
	 * Pixels per unit of value for the current draw: the vertical space left after the label
	 * margins, divided by the value range.
	 */
	private static float yScale;

	/**
	 * Range of the current draw, shared with toScreenY() and drawYAxis().
	 */
	private static float minValue, maxValue;
	/**
	 * Read once in initPaints(); it picks the stroke width and marker scale, and width minus
	 * screenWidth is published as the TAG_X_RANGE value.
	 */
	private static int screenWidth = 0;
	private static Paint gridPaint;

	private static Bitmap currentPointBitmap;

	private static float bigTextSize = 0;
	private static float textSize = 0;
	private static float smallTextSize = 0;
	private static Paint highTextPaint;
	private static Paint auxTextPaint;
	private static Paint iconPaint;
	private static int iconHeight;
	/**
	 * Edge length in dip that every weather icon is stretched to when WEATHER_ICON loads.
	 */
	private static int iconSize = 40;
	private static int strokeWidth = 7;

	private static float scale = 1.0f;

	private static float xStep;
	private static float xOffset;
	public static int spacing = 9;
	
	/**
	 * Rebuilt on each HOUR24 draw. It holds TAG_X_RANGE, then TAG_BEGIN_AND_END_X (x is the first
	 * point offset, y is half a step), then four axis entries from drawYAxis().
	 */
	public static Vector<DataPoint> hourLabelPoints = new Vector<DataPoint>(24);
	public static Vector<DataPoint> aqiLabelPoints = new Vector<DataPoint>(24);

	/**
	 * 绘出弧线图，并绘画图片，有附加数据随之改变的功能，可用于绘出指定的数据点
	 * 
	 * @param canvas
	 * @param data
	 * @param width
	 * @param height
	 * @param animationRatio
	 *            数据占所需范围的百分比（不为1时，数据从最低上升）
	 */
	public static void draw(Canvas canvas, Vector<DataPoint> data, float width, float height, float min, float max, float top,
			int selectedIndex, TYPE type, float animationRatio) {
		// 参数错误
		if (canvas == null || data == null || data.size() == 0 || width <= 0 || max < min || height <= 0 || animationRatio < 0
				|| animationRatio > 1) {
			MojiLog.debug(CurveDrawer.class.getSimpleName(), "Parameter Error in CurveDrawer.draw()!");
			return;
		}

		// When both bounds equal the -65535f sentinel, the range comes from the data's own
		// smallest and largest y instead of the arguments.
		if (min == -65535f && max == -65535f) {
			FloatPoint range = DataPointsConvertor.computeRange(data);
			minValue = range.getX();
			maxValue = range.getY();
		} else {
			minValue = min;
			maxValue = max;
		}

		int size = data.size();

		curveType = type;
		// Must run before the text measurement below, because textPaint and highTextPaint are
		// created there on the first call.
		ensureInitialized();

		// The filter adds anti-aliasing and bitmap filtering to everything drawn on this canvas.
		canvas.setDrawFilter(drawFilter);
		// When every point has the same value, the range is widened around that value so that
		// valueRange is never zero and yScale stays finite.
		if (maxValue == minValue) {
			minValue -= 1;
			maxValue += 1;
		}
		float valueRange = maxValue - minValue;
		// 曲线的纵向偏移
		float y;
		// The height of a sample string with tall and descending letters serves as one text line
		// height in the margin sums.
		float nullHeight = DrawUtil.measureTextHeight("ffgg", textPaint);
		float nullHighHeight = DrawUtil.measureTextHeight("ffgg", highTextPaint);
		switch (curveType) {
		case DAYS_UP:
		case DAYS_DOWN:
			if (curveType == TYPE.DAYS_UP ) {
				currentPointBitmap = pointOrangeBitmap;
				linePaint.setColor(0xFFDC4A);
			} else {
				currentPointBitmap = pointBlueBitmap;
				linePaint.setColor(0x85DAFF);
			}
			// Points sit in the middle of equal columns. For example, width 600 and 6 points give
			// xStep 100 and xOffset 50, so the points land at 50, 150, … 550 before the top shift.
			xStep = width / (float) size;
			xOffset = 0.5f * xStep;
			// The same margin is kept above and below, so yScale uses height minus twice y; it
			// leaves room for the temperature, the stacked text lines and the icon.
			y = 3 * nullHeight + nullHighHeight + iconHeight + toPixels(36);
			yScale = (height - y - y) / valueRange;
			break;
		case HOUR24:
			currentPointBitmap = hourPointBitmap;
			linePaint.setColor(0xFFFFFF);
			// The extra 0.3 step plus a 0.8-step start offset leaves a wider left gap. For
			// example, width 1030 and 10 points give xStep 100, with points from 80 to 980 and 50
			// px to spare on the right.
			xStep = width / (size + 0.3f);
			xOffset = 0.8f * xStep;
			// The top margin fits an icon drawn 7dp above a point; the bottom keeps 17dp plus one
			// text line for the time labels.
			y = iconHeight + toPixels(7);
			yScale = (height - y - (toPixels(17) + nullHeight)) / valueRange;
			if (hourLabelPoints == null) {
				hourLabelPoints = new Vector<DataPoint>(24);
			} else {
				hourLabelPoints.clear();
			}
			DataPoint hourXAxisPoint = new DataPoint(0,  width - screenWidth);
			hourXAxisPoint.setXContent("TAG_X_RANGE");
			hourLabelPoints.add(hourXAxisPoint);
			DataPoint hourBeginXPoint = new DataPoint(xOffset, 0.5f * xStep);
			hourBeginXPoint.setXContent("TAG_BEGIN_AND_END_X");
			hourLabelPoints.add(hourBeginXPoint);
			// Must follow the yScale assignment, since drawYAxis() converts axis values through
			// toScreenY().
			drawYAxis(canvas, width, top, y);
			break;
		case AQI:
			currentPointBitmap = hourPointBitmap;
			linePaint.setColor(0xFFFFFF);
			xStep = width / (size + 0.3f);
			xOffset = 0.8f * xStep;
			// The top margin leaves room for the value labels drawn 12dp below the top edge.
			y = 2 * nullHeight + toPixels(24);
			yScale = (height - y - (toPixels(17) + nullHeight)) / valueRange;
			if (aqiLabelPoints == null) {
				aqiLabelPoints = new Vector<DataPoint>(24);
			} else {
				aqiLabelPoints.clear();
			}
			DataPoint aqiXAxisPoint = new DataPoint(0, width - screenWidth);
			aqiXAxisPoint.setXContent("TAG_X_RANGE");
			aqiLabelPoints.add(aqiXAxisPoint);
			DataPoint aqiBeginXPoint = new DataPoint(xOffset, 0.5f * xStep);
			aqiBeginXPoint.setXContent("TAG_BEGIN_AND_END_X");
			aqiLabelPoints.add(aqiBeginXPoint);
			drawYAxis(canvas, width, top, y);
			break;
			default:
				xOffset = 0.5f * xStep;
				y = 0;
				break;
		}
		float xOff;
		// The top argument is added to x, so it shifts every point horizontally, not vertically.
		xOff = top + xOffset;

		// Holds the previous point's weather id so that HOUR24 draws an icon only where the
		// weather changes.
		int lastTime = -1;
		for (int i = 0; i < size; i++) {
			// Points before selectedIndex are drawn faded with a thinner line; the segment leaving
			// point i uses point i's paint. A selectedIndex of 0 or below leaves everything at
			// full strength.
			if (i < selectedIndex) {
				linePaint.setAlpha(80);
				linePaint.setStrokeWidth(strokeWidth * 0.7f);
				fillPaint.setAlpha(80);
				textPaint.setAlpha(100);
				highTextPaint.setAlpha(100);
				auxTextPaint.setAlpha(100);
				iconPaint.setAlpha(80);
				pointPaint.setAlpha(190);
				
			} else {
				linePaint.setAlpha(255);
				linePaint.setStrokeWidth(strokeWidth);
				fillPaint.setAlpha(255);
				textPaint.setAlpha(255);
				highTextPaint.setAlpha(255);
				auxTextPaint.setAlpha(255);
				iconPaint.setAlpha(255);
				pointPaint.setAlpha(255);
			}

			DataPoint cur = data.get(i);
			// A point's own x value, not its loop index, sets its column, so points with skipped x
			// values leave gaps.
			float x = xOff + cur.getX() * xStep;
			float pointY = y + toScreenY(cur.getY(), animationRatio, type);
			// Each point draws the segment to its successor, so the last point draws no line.
			if (i < size - 1) {
				DataPoint next = data.get(i + 1);
				float nx = xOff + next.getX() * xStep;
				float ny = y + toScreenY(next.getY(), animationRatio, type);
				canvas.drawLine(x, pointY, nx, ny, linePaint);
			}
			int weatherId = -1;
			// Extra content holds a numeric weather id; when it is missing or not a number the id
			// stays -1, and getIconById() returns no bitmap for it.
			if (Util.isNotEmpty(cur.getExtraContent())) {
				try {
					weatherId = Integer.parseInt(cur.getExtraContent());
				} catch (NumberFormatException e) {
					e.printStackTrace();
				}
			}

			String time = cur.getXContent();
			String temp = cur.getDataContent();
			switch (curveType) {
			case DAYS_DOWN:
				// DAYS_DOWN puts the temperature under the point. It then stacks upward from 12dp
				// above the bottom: the first ';' segment, the third segment, the second segment
				// and finally the icon.
				DrawUtil.drawTextAt(canvas, textPaint, ALIGN_TYPE.CENTER_TOP, x, pointY + toPixels(7), temp);
				float da = height - toPixels(12);
				DrawUtil.drawTextAt(canvas, textPaint, ALIGN_TYPE.CENTER_BOTTOM, x, da, selectSegment(time, POS.FIRST));
				da = da - (toPixels(5) + nullHeight);
				String sun = selectSegment(time, POS.SECOND);
				String down = selectSegment(time, POS.THIRD);
				DrawUtil.drawTextAt(canvas, auxTextPaint, ALIGN_TYPE.CENTER_BOTTOM, x, da, down);
				da = da - nullHeight;
				DrawUtil.drawTextAt(canvas, auxTextPaint, ALIGN_TYPE.CENTER_BOTTOM, x, da, sun);
				da -= toPixels(5) + nullHeight;
				DrawUtil.drawBitmapAt(canvas, iconPaint, ALIGN_TYPE.CENTER_BOTTOM, x, da,
						WEATHER_ICON.getIconById(weatherId));

				break;
			case DAYS_UP:
				// DAYS_UP mirrors the lower half. The temperature goes above the point, then
				// downward from 12dp: the first segment in the large text, then the second and
				// third segments, then the icon.
				DrawUtil.drawTextAt(canvas, textPaint, ALIGN_TYPE.CENTER_BOTTOM, x, pointY - toPixels(7), temp);
				sun = selectSegment(time, POS.FIRST);
				da = toPixels(12);
				DrawUtil.drawTextAt(canvas, highTextPaint, ALIGN_TYPE.CENTER_TOP, x, da, sun);
				da = da + (toPixels(5) + nullHighHeight);
				String dup = selectSegment(time, POS.SECOND);
				String sup = selectSegment(time, POS.THIRD);
				DrawUtil.drawTextAt(canvas, auxTextPaint, ALIGN_TYPE.CENTER_TOP, x, da, dup);
				da += nullHeight;
				DrawUtil.drawTextAt(canvas, auxTextPaint, ALIGN_TYPE.CENTER_TOP, x, da, sup);
				da = da + (toPixels(5) + nullHeight);
				DrawUtil.drawBitmapAt(canvas, iconPaint, ALIGN_TYPE.CENTER_TOP, x, da,
						WEATHER_ICON.getIconById(weatherId));
			break;
			case HOUR24:
				DrawUtil.drawTextAt(canvas, textPaint, ALIGN_TYPE.CENTER_BOTTOM, x, height - toPixels(8), time);
				if (weatherId != lastTime) {
					DrawUtil.drawBitmapAt(canvas, iconPaint, ALIGN_TYPE.CENTER_BOTTOM, x, pointY - toPixels(7),
							WEATHER_ICON.getIconById(weatherId));
				}
				break;
			case AQI:
				// The data content is printed at the top only where it differs from the previous
				// point's, so index 0 never gets a label there.
				if (i != 0 && !temp.equals(data.get(i - 1).getDataContent())) {
					DrawUtil.drawTextAt(canvas, textPaint, ALIGN_TYPE.CENTER_TOP, x, toPixels(12), temp);
				}
				DrawUtil.drawTextAt(canvas, textPaint, ALIGN_TYPE.CENTER_BOTTOM, x, height - toPixels(8), time);
				break;
			}
			// The marker is drawn after the segment and labels so that it sits on top of them.
			DrawUtil.drawBitmapAt(canvas, pointPaint, ALIGN_TYPE.CENTER, x, pointY, currentPointBitmap);
			lastTime = weatherId;
		}
	}
	
	/**
	 * 绘制Y轴
	 * @param canvas
	 * @param width
	 * @param top
	 * @param height
	 *            曲线的纵向偏移
	 */
	private static void drawYAxis(Canvas canvas, float width, float top, float height) {
		float axisY = 0;
		float axisTemp = 0;
		float axisX = 0;
		int yAxis = 4;
		// Four grid lines split the range evenly. For example, 10..40 gives a step of 10 and lines
		// at 10, 20, 30 and 40.
		float axisTmpYStep = (maxValue - minValue) / (yAxis - 1);
		for (int i = 0; i < yAxis; i++) {

			axisTemp = minValue + i * axisTmpYStep;
			// Ratio 1 with a null type uses the plain formula; with ratio 1 the HOUR24/AQI formula
			// reduces to the same thing, so the grid lines align with the fully drawn points.
			axisY = height + toScreenY(axisTemp, 1, null);
			canvas.drawLine(axisX, axisY, width, axisY, gridPaint);
			String tag = "TAG_YAXIS";
			if (i == 0) {
				tag = "TAG_YAXIS_0";
			}
			DataPoint yAxisPoint = new DataPoint(axisX, axisY);
			yAxisPoint.setXContent(tag);
			if(curveType == TYPE.HOUR24){
				// The (int) cast truncates toward zero, so 23.7 is labelled 23 followed by the
				// short unit string.
				yAxisPoint.setDataContent(((int)axisTemp) + ResUtil.getStringById(R.string.tempurature_unit_short));
				hourLabelPoints.add(yAxisPoint);
			} else if(curveType == TYPE.AQI){
				yAxisPoint.setDataContent(((int)axisTemp) + "");
				aqiLabelPoints.add(yAxisPoint);
			}
		}
	}

	/**
	 * initPaints() runs only until it sets initialized; release() clears the flag so the next draw
	 * loads everything again.
	 */
	private static void ensureInitialized() {
		if (!initialized) {
			initPaints();
		}
	}

	/**
	 * Nulls the paints and the draw filter and recycles the current, orange and blue marker
	 * bitmaps. The next draw then finds initialized false and initPaints() recreates null paints
	 * and reloads null or recycled bitmaps.
	 */
	@SuppressLint("NewApi")
	public static void release() {
		linePaint = null;
		fillPaint = null;
		gridPaint = null;
		textPaint = null;
		highTextPaint = null;
		auxTextPaint = null;
		iconPaint = null;
		pointPaint = null;
		drawFilter = null;
		linePaint = null;
		if (currentPointBitmap != null) {
			currentPointBitmap.recycle();
			currentPointBitmap = null;
		}
		if (pointOrangeBitmap != null) {
			pointOrangeBitmap.recycle();
			currentPointBitmap = null;
		}
		if (pointBlueBitmap != null) {
			pointBlueBitmap.recycle();
			pointBlueBitmap = null;
		}
		initialized = false;
	}

	public static void initPaints() {
		bigTextSize = ResUtil.getDimensionById(R.dimen.curve_big_text_size);
		textSize = ResUtil.getDimensionById(R.dimen.curve_text_size);
		smallTextSize = ResUtil.getDimensionById(R.dimen.curve_small_text_size);
		screenWidth = Util.getScreenWidth();
		// The first access to WEATHER_ICON initializes every constant, which decodes and scales
		// all weather icons at once.
		iconHeight = WEATHER_ICON.ICON_0.getBitmap().getHeight();
		// Widths above 720 give stroke 5 and marker scale 1.5, widths from 481 to 720 give 3 and
		// 1, and widths of 480 or less give 2 and 0.8.
		if (screenWidth > 720){
			strokeWidth = 5;
			scale = 1.5f;
		} else if (screenWidth > 480){ 
			strokeWidth = 3;
			scale = 1f;
		} else {
			strokeWidth = 2;
			scale = 0.8f;
		}
		// 绘出的线的Paint
		if (linePaint == null) {
			linePaint = new Paint();
			linePaint.setColor(0xffffff);
			linePaint.setAlpha(0xff);
			linePaint.setStrokeWidth(strokeWidth);
			linePaint.setStyle(Paint.Style.STROKE);
		}
		if (fillPaint == null) {
			fillPaint = new Paint();
			fillPaint.setColor(0xffffff);
			fillPaint.setAlpha(0xff);
			fillPaint.setStrokeWidth(2);
			fillPaint.setStyle(Paint.Style.FILL_AND_STROKE);
		}

		if (gridPaint == null) {
			gridPaint = new Paint();
			gridPaint.setColor(0xffffff);
			gridPaint.setAlpha(25);
			gridPaint.setStrokeWidth(1);
			gridPaint.setTextSize(textSize);
			gridPaint.setStyle(Paint.Style.FILL_AND_STROKE);
		}
		if (textPaint == null) {
			textPaint = new Paint();
			textPaint.setTextSize(textSize);
			// text 的Paint
			textPaint.setColor(0xffffff);
			textPaint.setAlpha(0xff);
		}
		if (highTextPaint == null) {
			highTextPaint = new Paint();
			highTextPaint.setColor(0xffffff);
			highTextPaint.setAlpha(0xff);
			highTextPaint.setTextSize(bigTextSize);
		}
		if (auxTextPaint == null ) {
			auxTextPaint = new Paint();
			auxTextPaint.setColor(0xffffff);
			auxTextPaint.setAlpha(0xff);
			auxTextPaint.setTextSize(smallTextSize);
		}
		if (iconPaint == null ) {
			// 图标的Paint
			iconPaint = new Paint();
			iconPaint.setColor(0xffffff);
			iconPaint.setAlpha(0xff);
		}
		if (pointPaint == null ) {
			pointPaint = new Paint();
			pointPaint.setAlpha(0xff);
		}
		if (drawFilter == null) {
			// Clears no flags and adds anti-aliasing and bitmap filtering.
			drawFilter = new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
		}

		// Bitmaps are reloaded when null or recycled, which covers the ones recycled by release().
		if (hourPointBitmap == null || hourPointBitmap.isRecycled()) {
			hourPointBitmap = loadScaledBitmap(R.drawable.forecast_curve_point, scale);
		}
		if (pointOrangeBitmap == null || pointOrangeBitmap.isRecycled()) {
			pointOrangeBitmap = loadScaledBitmap(R.drawable.forecast_curve_point_orange, scale);
		}
		if (pointBlueBitmap == null || pointBlueBitmap.isRecycled()) {
			pointBlueBitmap = loadScaledBitmap(R.drawable.forecast_curve_point_blue, scale);
		}
		initialized = true;
	}

	/**
	 * @return the text size
	 */
	public static float getTextSize() {
		return textSize;
	}

	private static int toPixels(int dip) {
		return UiUtil.dpToPx(dip);
	}

	private static Bitmap loadIconBitmap(int resource, int dip) {
		// Decodes the resource and stretches it to a square of dip converted to pixels, ignoring
		// its aspect ratio; if decoding fails or dip is not positive, the clear drawable is used
		// instead.
		Bitmap bitmap = BitmapFactory.decodeResource(Gl.getAppContext().getResources(), resource);
		if (bitmap != null && dip > 0) {
			Matrix matrix = new Matrix();
			matrix.postScale((float) toPixels(dip) / bitmap.getWidth(), (float) toPixels(dip) / bitmap.getHeight());
			bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
		} else {
			bitmap = ResUtil.decodeRawBitmap(R.drawable.clear);
		}
		return bitmap;
	}

	private static Bitmap loadScaledBitmap(int resource, float scale) {
		// Scales both axes by the same factor; if decoding fails or the scale is not positive, the
		// clear drawable is used instead.
		Bitmap bitmap = BitmapFactory.decodeResource(Gl.getAppContext().getResources(), resource);
		if (bitmap != null && scale > 0) {
			Matrix matrix = new Matrix();
			matrix.postScale(scale, scale);
			bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
		} else {
			bitmap = ResUtil.decodeRawBitmap(R.drawable.clear);
		}
		return bitmap;
	}

	/**
	 * 将数据值换算为相对曲线纵向偏移的y坐标
	 * 
	 * @param value
	 *            数据值
	 * @param animationRatio
	 *            动画百分比
	 * @param type
	 *            曲线类型
	 * @return
	 */
	private static float toScreenY(float value, float animationRatio, TYPE type) {
		// The result is a distance below the curve's top margin, so larger values get smaller y.
		float y;
		// In DAYS_UP, ratio 0 puts every point at the top and the curve drops into place as the
		// ratio grows.
		if (type == TYPE.DAYS_UP) {
			y = (maxValue - value) * animationRatio * yScale;
		} else if(type == TYPE.AQI || type == TYPE.HOUR24) {
			// Here the oneTenth term is a third of the range. At ratio 0 every point starts
			// two-thirds of the way down instead of at the bottom; at ratio 1 the term vanishes.
			float oneTenth = (maxValue - minValue) / 3;
			y = (maxValue - (value - minValue) * animationRatio - minValue - (oneTenth * (1 - animationRatio)))
					* yScale;
		} else {
			// Example: min 10, max 30, yScale 5 and value 20 give 50 at ratio 1, and 75 at ratio
			// 0.5 because the point is still rising from the bottom.
			y = (maxValue - (value - minValue) * animationRatio - minValue) * yScale;
		}

		return y;
	}

	/**
	 * 筛选曲线图中用';'隔开的信息
	 * 
	 * @param from
	 *            待筛选字符串
	 * @param pos
	 *            第几段信息
	 * @return
	 */
	private static String selectSegment(String from, POS pos) {
		// Strings that are empty or contain no ';' come back unchanged. Otherwise the segment at
		// pos's ordinal is returned, or "" when there are too few. Since split drops trailing
		// empty parts, "a;;" with SECOND yields "".
		String ret = from;
		if (!Util.isEmpty(from) && from.contains(";")) {
			if (pos == null) {
				ret = "";
			} else {
				String[] strs = from.split(";");
				switch (pos) {
				case FIRST:
					ret = pos.ordinal() < strs.length ? strs[pos.ordinal()] : "";
					break;
				case SECOND:
					ret = pos.ordinal() < strs.length ? strs[pos.ordinal()] : "";
					break;
				case THIRD:
					ret = pos.ordinal() < strs.length ? strs[pos.ordinal()] : "";
					break;
				case FOUTTH:
					ret = pos.ordinal() < strs.length ? strs[pos.ordinal()] : "";
					break;
				}
			}
		}
		return ret;
	}

	/**
	 * 曲线图Type
	 */
	public enum TYPE {
		/** AQI曲线 */
		AQI,
		/** 24小时曲线 */
		HOUR24,
		/** 高低温曲线 */
		DAYS_UP,
		/** 高低温曲线 */
		DAYS_DOWN,
	}

	/**
	 * bitmap道具类
	 */
	private enum WEATHER_ICON {
	// @formatter:off
		ICON_0, ICON_30, 
		ICON_1, ICON_31,
		ICON_2, ICON_3, ICON_33,
		ICON_4,
		ICON_5,
		ICON_6, 
		ICON_7, 
		ICON_8, 
		ICON_9, 
		ICON_10, 
		ICON_11,
		ICON_13, ICON_34, 
		ICON_14, 
		ICON_15, 
		ICON_16, 
		ICON_17, 
		ICON_18, ICON_32,
		ICON_19, 
		ICON_20,
		ICON_36,
		ICON_21, 
		ICON_29,
		ICON_35, 
		ICON_45, ICON_46, 
		ICON_1001, ICON_1002, ICON_na;
		// @formatter:on
		private Bitmap mBitmap;

		/**
		 * Each constant parses the number after "ICON_". 1001 and 1002 map to the sunrise and
		 * sunset drawables, and other numbers go through the weather-code lookup. ICON_na fails to
		 * parse and loads the na drawable.
		 */
		private WEATHER_ICON() {
			String str = name();
			try {
				int uv = Integer.parseInt(str.substring("ICON_".length()));
				int resource = uv == 1001 ? R.drawable.sunrise : uv == 1002 ? R.drawable.sunset : UiUtil.getWeatherIconByCode(uv);
				mBitmap = loadIconBitmap(resource, iconSize);
			} catch (NumberFormatException e) {
				mBitmap = loadIconBitmap(R.drawable.na, iconSize);
			}
		}

		/**
		 * 获取图标
		 * 
		 * @return
		 */
		public Bitmap getBitmap() {
			return mBitmap;
		}

		/**
		 * 根据weatherId获取图标
		 * 
		 * @param weatherId
		 * @return
		 */
		public static Bitmap getIconById(int weatherId) {
			// Negative ids, and ids with no matching constant, return null; valueOf's exception
			// for an unknown name is swallowed.
			Bitmap bitmap = null;
			if (weatherId >= 0) {
				try{
					WEATHER_ICON wi = WEATHER_ICON.valueOf("ICON_" + weatherId);
					if (wi != null) {
						bitmap = WEATHER_ICON.valueOf("ICON_" + weatherId).getBitmap();
					}
				} catch (Exception e) {
					
				}
			}
			return bitmap;
		}
	}

	/**
	 * 对content进行操作用到的
	 */
	public enum POS {
		/** 第一段文字（以";"进行区分） */
		FIRST,
		/** 第二段文字（以";"进行区分） */
		SECOND,
		/** 第三段文字（以";"进行区分） */
		THIRD,
		/** 第四段文字（以";"进行区分） */
		FOUTTH;
	}
}
