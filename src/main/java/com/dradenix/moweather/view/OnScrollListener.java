/*
 * Called in this order for each page scroll: the start gets the target page and the end the page
 * reached.
 */
package com.dradenix.moweather.view;

/**
 * Callback of HorizontalSlidingView: a page scroll starts towards a page, moves a frame, ends on
 * a page (0 or 1).
 */
public interface OnScrollListener {

	void onScrollStart(int screenIndex);

	void onScrolling();

	void onScrollEnd(int screenIndex);
}
