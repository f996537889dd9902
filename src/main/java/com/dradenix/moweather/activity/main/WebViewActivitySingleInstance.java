/*
 * Opens the same web screen as WebViewActivity, but logs the skin_solve_show stat event before the
 * parent's creation runs.
 */
package com.dradenix.moweather.activity.main;

import android.os.Bundle;

import com.dradenix.moweather.data.enumdata.STAT_TAG;
import com.dradenix.moweather.util.StatUtil;

public class WebViewActivitySingleInstance extends WebViewActivity
{
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
	StatUtil.logEvent(STAT_TAG.skin_solve_show);

	super.onCreate(savedInstanceState);
    }
}
