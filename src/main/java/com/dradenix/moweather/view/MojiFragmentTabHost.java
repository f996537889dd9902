package com.dradenix.moweather.view;

import android.content.Context;
import android.support.v4.app.FragmentTabHost;
import android.util.AttributeSet;

/**
 * 主界面的Tab容器
 * <p>
 * The tab host of the main screen (android:id/tabhost in activity_main). MainActivity sets it up
 * with its support fragment manager and the realtabcontent container, then adds the weather tab;
 * the support FragmentTabHost creates that tab's MainFragment under the tab tag "tab_weather",
 * which is how MainActivity finds the fragment again.
 */
public class MojiFragmentTabHost extends FragmentTabHost {

	public MojiFragmentTabHost(Context context) {
		super(context);
	}

	public MojiFragmentTabHost(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
