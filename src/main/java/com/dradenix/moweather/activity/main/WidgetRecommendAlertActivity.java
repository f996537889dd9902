/*
 * Shows a recommendation dialog from widget_recommend_dialog and stores the user's answer as a
 * widget alert state. Dismiss, the underlined detail link and Back store -1, and the next button
 * stores -2. Each choice logs its stat event and finishes, and the detail link also opens
 * SkinHelpActivity. onDestroy then turns any state other than 0 and -2 into -1.
 */
package com.dradenix.moweather.activity.main;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.dradenix.moweather.Gl;
import com.dradenix.moweather.R;
import com.dradenix.moweather.activity.skinshop.SkinHelpActivity;
import com.dradenix.moweather.data.enumdata.STAT_TAG;
import com.dradenix.moweather.util.StatUtil;

public class WidgetRecommendAlertActivity extends Activity
{
    Button dismissButton;
    Button nextButton;
    TextView detailText;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
	super.onCreate(savedInstanceState);
	setContentView(R.layout.widget_recommend_dialog);
	dismissButton = (Button) findViewById(R.id.widget_recommend_dialog_dismiss);
	nextButton = (Button) findViewById(R.id.widget_recommend_dialog_next);
	detailText = (TextView) findViewById(R.id.widget_recommend_dialog_textblue);
	// setFlags replaces all paint flags with the underline flag, so antialiasing has to be
	// switched on again on the next line.
	detailText.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
	detailText.getPaint().setAntiAlias(true);

	StatUtil.logEvent(STAT_TAG.widget_alert_show);

	dismissButton.setOnClickListener(new View.OnClickListener()
	{

	    @Override
	    public void onClick(View view)
	    {
		StatUtil.logEvent(STAT_TAG.widget_alert_known);
		Gl.setWidgetAlertState(-1);

		finish();

	    }
	});

	nextButton.setOnClickListener(new View.OnClickListener()
	{

	    @Override
	    public void onClick(View view)
	    {

		StatUtil.logEvent(STAT_TAG.widget_alert_next);
		Gl.setWidgetAlertState(-2);

		finish();

	    }
	});

	detailText.setOnClickListener(new View.OnClickListener()
	{

	    @Override
	    public void onClick(View view)
	    {
		// The state is set before the help screen starts, so it is already -1 if this activity is
		// destroyed while the help screen is showing.
		Gl.setWidgetAlertState(-1);

		StatUtil.logEvent(STAT_TAG.widget_alert_detail);
		Intent intent = new Intent(WidgetRecommendAlertActivity.this,
			SkinHelpActivity.class);
		startActivity(intent);

		finish();

	    }
	});

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
	if (event.getKeyCode() == KeyEvent.KEYCODE_BACK)
	{

	    // Back counts as the same answer as dismiss, with the same stat event and state.
	    StatUtil.logEvent(STAT_TAG.widget_alert_known);
	    Gl.setWidgetAlertState(-1);
	    finish();
	    return true;
	}
	else
	{
	    return super.onKeyDown(keyCode, event);
	}
    }

    @Override
    protected void onDestroy()
    {

	// For example, a stored 5 becomes -1, while 0 and -2 are kept, so the choice made by the next
	// button survives destruction.
	if (Gl.getWidgetAlertState() != 0
		&& Gl.getWidgetAlertState() != -2)
	{
	    Gl.setWidgetAlertState(-1);
	}

	super.onDestroy();
    }
}
