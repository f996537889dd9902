/*
 * Single callback telling the listener which page the slider stopped on.
 */
package com.dradenix.moweather.view;

/**
 * Callback of VerticalSlidingView: the slider has settled on a page (0 top panel, 1 lower panel).
 */
public interface VerticalScrollListener {

	void onScrollEnd(int page);
}
