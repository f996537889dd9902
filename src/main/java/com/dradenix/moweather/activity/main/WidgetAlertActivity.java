/*
 * Shows a dialog-style screen from widget_system_dialog with two buttons, and logs a show event
 * each time it is created. Dismiss just closes it. The other button logs a second event, opens
 * SkinHelpActivity and closes, and Back is consumed to close as well.
 */
package com.dradenix.moweather.activity.main;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;

import com.dradenix.moweather.R;
import com.dradenix.moweather.activity.skinshop.SkinHelpActivity;
import com.dradenix.moweather.data.enumdata.STAT_TAG;
import com.dradenix.moweather.util.StatUtil;

public class WidgetAlertActivity extends Activity
{
    Button dismissButton;
    Button openWebButton;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
	super.onCreate(savedInstanceState);
	setContentView(R.layout.widget_system_dialog);
	dismissButton = (Button) findViewById(R.id.widget_dialog_dismiss);
	openWebButton = (Button) findViewById(R.id.widget_dialog_openweb);

	StatUtil.logEvent(STAT_TAG.skin_alert_show);

	dismissButton.setOnClickListener(new View.OnClickListener()
	{

	    @Override
	    public void onClick(View view)
	    {
		finish();
	    }
	});

	openWebButton.setOnClickListener(new View.OnClickListener()
	{

	    @Override
	    public void onClick(View view)
	    {

		StatUtil.logEvent(STAT_TAG.skin_alert_more);
		Intent intent = new Intent(WidgetAlertActivity.this,
			SkinHelpActivity.class);
		startActivity(intent);
		// Finishing after startActivity keeps the alert from staying under the help screen when
		// the user returns.
		finish();

	    }
	});

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
	// Checks the event's own key code rather than the keyCode parameter; any key other than Back
	// gets the default handling.
	if (event.getKeyCode() == KeyEvent.KEYCODE_BACK)
	{

	    finish();
	    return true;
	}
	else
	{
	    return super.onKeyDown(keyCode, event);
	}
    }
}
