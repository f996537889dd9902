/*
 * Pairs a FeedBackData list with a page cursor string; both start null.
 */
package com.dradenix.moweather.data.liveview;

import java.util.List;

public class FeedBackList {
	public String page_cursor;
	public List<FeedBackData> list;
}
