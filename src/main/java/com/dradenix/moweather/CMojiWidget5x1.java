/*
 * A 5x1 home-screen widget built on AbstractWidget that reports the size tag "5x1" and reacts to
 * two hot areas. The right-bottom area logs stats and opens the main activity; the left-bottom
 * area logs a stat and runs the shared left-button handler only when Util.isWidgetButtonHandled
 * returns false.
 */
package com.dradenix.moweather;

import android.content.Context;
import android.content.Intent;

import com.dradenix.moweather.data.enumdata.STAT_TAG;
import com.dradenix.moweather.util.StatUtil;
import com.dradenix.moweather.util.Util;
import com.dradenix.moweather.util.log.MojiLog;
import com.dradenix.moweather.widget.AbstractWidget;

public class CMojiWidget5x1 extends AbstractWidget {

	public CMojiWidget5x1() {
		super();
		MojiLog.debug("CMojiWidget5x1", "constructed");
	}

	@Override
	protected String getSizeTag() {
		return "5x1";
	}

	/**
	 * Areas are matched by exact string equality, so area must not be null; an unrecognised area
	 * does nothing.
	 */
	@Override
	protected void onHotArea(Context context, String area) {
		MojiLog.debug("CMojiWidget5x1", "onHotArea: " + area);

		if (area.equals("com.dradenix.moweather.widget.RIGHT_BOTTOM_BITMAP_BUTTON")) {
			StatUtil.onEvent("widget_cilick_4*1_right");
			Intent intent = new Intent(context, Gl.getMainActivityClass());
			intent.setAction(Intent.ACTION_MAIN);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
			intent.putExtra("isNeedCheckNotify", false);
			StatUtil.onEvent(STAT_TAG.widget_open, "CMojiWidget5x1");
			context.startActivity(intent);
		}

		if (area.equals("com.dradenix.moweather.widget.LEFT_BOTTOM_BITMAP_BUTTON")) {
			StatUtil.onEvent("widget_cilick_4*1_left");
			boolean isRunning = Util.isWidgetButtonHandled(context, 2, "4x1");
			if (!isRunning) {
				Util.handleWidgetLeftButton(context,isRunning);
			}
		}
	}

}
