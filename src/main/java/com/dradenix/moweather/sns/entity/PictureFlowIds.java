/*
 * A plain holder with public fields that its parser fills and callers read; it does no checking of
 * its own.
 */
package com.dradenix.moweather.sns.entity;

/**
 * One page of picture ids of a city waterfall: the ids (comma list) to fetch with
 * SnsApi.getPictureFlow, and the cursors of the page.
 */
public class PictureFlowIds {
	/** The city has no picture at all. */
	public boolean noPhoto;
	public String ids;
	/** Lowest id of the page: the cursor of the next (older) page. */
	public int start;
	/** Highest id of the page. */
	public int end;
}
