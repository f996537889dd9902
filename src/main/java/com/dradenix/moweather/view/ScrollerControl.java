/*
 * Draws two rounded layers: a track over the whole view and a highlight as wide as the view
 * divided by the tab count. The highlight's left edge is kept in offset. Callers either set it in
 * pixels or derive it from a tab index through tabOffset. pendingTab records which of the two was
 * used last, so a later count or size change places the remembered tab again instead of rescaling
 * stale pixels. The many setters are aliases of setCount, setScrollOffset and setPosition.
 */
package com.dradenix.moweather.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.dradenix.moweather.util.UiUtil;

/**
 * 标签页滑块
 * <p>
 * Indicator bar under a row of equally wide tabs: a faint track over the whole width and a
 * highlight one tab wide. Pagers move the highlight to a pixel offset while a page is dragged
 * (setScrollOffset/setScrollPosition/moveTo) or straight to a tab (setPosition/selectPage).
 */
public class ScrollerControl extends View {

	private static final int BAR_COLOR = 0x33FFFFFF;
	private static final int HIGHLIGHT_COLOR = 0xFF3A9BE0;

	private int count = 1;
	/** Left edge of the highlight, in pixels. */
	private int offset = 0;
	/** Tab to highlight once the width is known, or -1 when offset is set directly. */
	private int pendingTab = -1;

	private final Paint barPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint highlightPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF rect = new RectF();
	private float radius;

	public ScrollerControl(Context context) {
		super(context);
		init();
	}

	public ScrollerControl(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public ScrollerControl(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		barPaint.setColor(BAR_COLOR);
		highlightPaint.setColor(HIGHLIGHT_COLOR);
		radius = UiUtil.dpToPx(2);
	}

	/**
	 * @param tabCount number of tabs; the highlight is 1/tabCount of the width
	 */
	public void setCount(int tabCount) {
		// A count of 0 or less becomes 1, so the divisions in tabOffset and onDraw never divide by
		// zero and the highlight then fills the view.
		count = Math.max(1, tabCount);
		if (pendingTab >= 0) {
			offset = tabOffset(pendingTab);
		}
		invalidate();
	}

	public void setTabCount(int tabCount) {
		setCount(tabCount);
	}

	public void setItemCount(int itemCount) {
		setCount(itemCount);
	}

	public void setPageCount(int pageCount) {
		setCount(pageCount);
	}

	public void setNumPages(int pageCount) {
		setCount(pageCount);
	}

	/**
	 * @param x left edge of the highlight, in pixels from the left of this view
	 */
	public void setScrollOffset(int x) {
		// A pixel offset cancels any remembered tab, so later size changes scale this offset
		// rather than snapping back to a tab.
		pendingTab = -1;
		offset = x;
		invalidate();
	}

	public void setScrollPosition(int x) {
		setScrollOffset(x);
	}

	public void moveTo(int x) {
		setScrollOffset(x);
	}

	/**
	 * Highlights the tab at index; before layout the tab is kept and placed once the width is known.
	 */
	public void setPosition(int index) {
		pendingTab = index;
		// Before layout getWidth() is 0, so this gives 0; onSizeChanged recomputes it from
		// pendingTab once the width is known.
		offset = tabOffset(index);
		invalidate();
	}

	public void selectPage(int index) {
		setPosition(index);
	}

	private int tabOffset(int index) {
		// Integer maths: width 300, count 4 and index 3 give 225. An index past count - 1 is
		// clamped later in onDraw.
		return getWidth() * index / count;
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		if (pendingTab >= 0) {
			offset = tabOffset(pendingTab);
		} else if (oldw > 0) {
			// Keeps the highlight at the same fraction of the width: offset 150 at width 300
			// becomes 200 at width 400.
			offset = offset * w / oldw;
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int width = getWidth();
		int height = getHeight();
		if (width <= 0 || height <= 0) {
			return;
		}
		rect.set(0, 0, width, height);
		canvas.drawRoundRect(rect, radius, radius, barPaint);
		int tabWidth = width / count;
		// Clamped so the highlight never leaves the track: width 300 with 4 tabs gives tabWidth 75
		// and left in 0..225.
		int left = Math.max(0, Math.min(offset, width - tabWidth));
		rect.set(left, 0, left + tabWidth, height);
		canvas.drawRoundRect(rect, radius, radius, highlightPaint);
	}
}
