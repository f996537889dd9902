/*
 * Each setter only stores its value and invalidates, and nothing is drawn until setData gives
 * points. onDraw reads the label points for the curve type from CurveDrawer's static vectors, so
 * the labels follow whatever curve was drawn last with that type. setScrollOffset is fed the
 * curve's scroll and only changes the label alpha. getPointX turns a data index into a scroll
 * position, using the step and scroll range that CurveDrawer recorded. setType/setCurveType,
 * setData/setDataPoints and setScrollOffset/updateScroll are pairs that do the same thing.
 */
package com.dradenix.moweather.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.dradenix.moweather.R;
import com.dradenix.moweather.data.draw.DataPoint;
import com.dradenix.moweather.data.draw.FloatPoint;
import com.dradenix.moweather.data.enumdata.ALIGN_TYPE;
import com.dradenix.moweather.util.ResUtil;
import com.dradenix.moweather.util.UiUtil;
import com.dradenix.moweather.util.draw.CurveDrawer;
import com.dradenix.moweather.util.draw.DataPointsConvertor;
import com.dradenix.moweather.util.draw.DrawUtil;

import java.util.Vector;

/**
 * 24小时/AQI曲线的悬浮刻度
 * <p>
 * Lies over a horizontally scrolling curve (Hour24View, or AqiCurveView for TYPE.AQI) and keeps
 * its value labels at the left edge while the curve scrolls. The label heights and the x layout
 * come from the label points CurveDrawer leaves after drawing the curve (hourLabelPoints or
 * aqiLabelPoints); the label values come from this view's own data, using the same value range
 * as the curve. Once the curve scrolls under the labels they are drawn fainter.
 */
public class Hour24FloatView extends View {

	/**
	 * Tags that CurveDrawer puts in the x content of its label points, read back here to find the
	 * margin, the scroll range and the grid lines.
	 */
	private static final String TAG_X_RANGE = "TAG_X_RANGE";
	private static final String TAG_BEGIN_AND_END_X = "TAG_BEGIN_AND_END_X";
	private static final String TAG_YAXIS = "TAG_YAXIS";
	/** Label alpha while the curve lies under the labels. */
	private static final int SCROLLED_ALPHA = 120;

	/**
	 * Chooses both the label vector and the value range; the default matches Hour24View.
	 */
	private CurveDrawer.TYPE curveType = CurveDrawer.TYPE.HOUR24;
	private Vector<DataPoint> data;
	/**
	 * Only the integer part is kept, so scroll changes below one pixel cause no redraw.
	 */
	private int scrollOffset = 0;
	private Paint textPaint;

	public Hour24FloatView(Context context) {
		super(context);
		initPaint();
	}

	public Hour24FloatView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initPaint();
	}

	public Hour24FloatView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initPaint();
	}

	private void initPaint() {
		textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		// Opaque white; onDraw sets the alpha on each draw.
		textPaint.setColor(0xFFFFFFFF);
	}

	public void setType(CurveDrawer.TYPE type) {
		if (type != null) {
			curveType = type;
			invalidate();
		}
	}

	public void setCurveType(CurveDrawer.TYPE type) {
		setType(type);
	}

	/**
	 * @param points the points the curve under this view draws
	 */
	public void setData(Vector<DataPoint> points) {
		data = points;
		invalidate();
	}

	public void setDataPoints(Vector<DataPoint> points) {
		setData(points);
	}

	public Vector<DataPoint> getData() {
		return data;
	}

	/**
	 * @param offset the horizontal scroll of the curve, in pixels
	 */
	public void setScrollOffset(float offset) {
		// Cast first, so a change of less than one pixel is ignored.
		if ((int) offset != scrollOffset) {
			scrollOffset = (int) offset;
			invalidate();
		}
	}

	public void updateScroll(float offset) {
		setScrollOffset(offset);
	}

	public int getScrollOffset() {
		return scrollOffset;
	}

	/**
	 * Scroll position that brings the point at index to where the first point is at scroll 0,
	 * within the curve's scroll range. 0 for an index outside the data or before the curve has
	 * been drawn.
	 */
	public float getPointX(int index) {
		if (data == null || index < 0 || index >= data.size()) {
			return 0;
		}
		float xStep = 0;
		float maxScroll = 0;
		// The step and the scroll range come from the label points of the last curve drawn; with
		// none, both stay 0 and every index gives 0.
		for (DataPoint p : labelPoints()) {
			if (TAG_BEGIN_AND_END_X.equals(p.getXContent())) {
				// CurveDrawer stores half a step as the end margin.
				xStep = 2 * p.getY();
			} else if (TAG_X_RANGE.equals(p.getXContent())) {
				maxScroll = p.getY();
			}
		}
		// E.g. a stored half step of 40 makes xStep 80; the fourth point, three x units after the
		// first, gives 240, which is then held within 0..maxScroll.
		float x = (data.get(index).getX() - data.get(0).getX()) * xStep;
		return Math.max(0, Math.min(x, Math.max(0, maxScroll)));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (data == null || data.size() == 0) {
			return;
		}
		// The same text size the curve uses, or 12dp while CurveDrawer has none.
		float textSize = CurveDrawer.getTextSize();
		textPaint.setTextSize(textSize > 0 ? textSize : UiUtil.dpToPx(12));

		// The curve's first point sits beginX from its left edge; the labels are in that margin
		// until the curve scrolls under them.
		float beginX = 0;
		for (DataPoint p : labelPoints()) {
			if (TAG_BEGIN_AND_END_X.equals(p.getXContent())) {
				beginX = p.getX();
			}
		}
		// The labels fade once the curve has scrolled more than half its left margin: a beginX of
		// 60 fades them above a scroll of 30.
		textPaint.setAlpha(scrollOffset > beginX / 2 ? SCROLLED_ALPHA : 255);

		FloatPoint range = valueRange();
		// CurveDrawer draws four grid lines from the minimum (TAG_YAXIS_0) up to the maximum.
		float step = (range.getY() - range.getX()) / 3;
		int axis = 0;
		float left = UiUtil.dpToPx(4);
		// Each y-axis tag point gives one label at its stored y; the nth tag found gets the nth
		// value up from the minimum.
		for (DataPoint p : labelPoints()) {
			String tag = p.getXContent();
			if (tag == null || !tag.startsWith(TAG_YAXIS)) {
				continue;
			}
			// Truncated to whole numbers, so a step of 2.5 from 10 shows 10, 12, 15, 17.
			int value = (int) (range.getX() + axis * step);
			// Only the 24-hour curve gets the short temperature unit; AQI values are shown as bare
			// numbers.
			String text = curveType == CurveDrawer.TYPE.HOUR24
					? value + ResUtil.getStringById(R.string.tempurature_unit_short) : String.valueOf(value);
			// The text's bottom sits 2dp above its grid line and 4dp from the left edge.
			DrawUtil.drawTextAt(canvas, textPaint, ALIGN_TYPE.LEFT_BOTTOM, left, p.getY() - UiUtil.dpToPx(2), text);
			axis++;
		}
	}

	/**
	 * The same value range the curve under this view is drawn with.
	 */
	private FloatPoint valueRange() {
		if (curveType == CurveDrawer.TYPE.AQI) {
			// AqiCurveView lowers its minimum by half the data range; CurveDrawer widens an empty
			// range by one on each side.
			FloatPoint r = DataPointsConvertor.computeRange(data);
			if (r.getX() == r.getY()) {
				return new FloatPoint(r.getX() - 1, r.getY() + 1);
			}
			// E.g. AQI data from 50 to 150 gives the range 0 to 150, which leaves room below the
			// lowest point.
			return new FloatPoint(r.getX() - (r.getY() - r.getX()) / 2, r.getY());
		}
		// The 24-hour range is taken from Hour24View itself, so any change there reaches these
		// labels too.
		return Hour24View.curveRange(data);
	}

	private Vector<DataPoint> labelPoints() {
		Vector<DataPoint> points = curveType == CurveDrawer.TYPE.AQI ? CurveDrawer.aqiLabelPoints : CurveDrawer.hourLabelPoints;
		// An empty vector while CurveDrawer has stored none, so the loops simply draw nothing.
		return points != null ? points : new Vector<DataPoint>();
	}
}
