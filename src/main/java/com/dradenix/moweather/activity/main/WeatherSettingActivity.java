/*
 * Shows the settings screen and opens a separate settings screen for each tapped row. initViews
 * looks up the rows and labels. initListeners routes every row to one onClick, and initData hides
 * rows by channel, so those two must run after initViews. Each onResume rewrites the on/off labels
 * so changes made in the sub-screens show on return. Registration with EventBus lasts from
 * onCreate to onDestroy, and while registered a posted CloseEvent finishes the screen. The version
 * row sends an update request, and its callback shows either an update dialog or a plain message
 * dialog.
 */
package com.dradenix.moweather.activity.main;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dradenix.moweather.Gl;
import com.dradenix.moweather.R;
import com.dradenix.moweather.activity.BaseFragmentActivity;
import com.dradenix.moweather.activity.appstore.AppStoreSelectorActivity;
import com.dradenix.moweather.activity.settings.AutoShareSettingActivity;
import com.dradenix.moweather.activity.settings.AutoUpdateSettingActivity;
import com.dradenix.moweather.activity.settings.MojiAboutActivity;
import com.dradenix.moweather.activity.settings.NotifySettingActivity;
import com.dradenix.moweather.activity.settings.UnitActivity;
import com.dradenix.moweather.activity.settings.VoiceSettingActivity;
import com.dradenix.moweather.activity.skinshop.SkinSettingActivity;
import com.dradenix.moweather.data.enumdata.STAT_TAG;
import com.dradenix.moweather.data.event.CloseEvent;
import com.dradenix.moweather.data.weather.VersionDataJson;
import com.dradenix.moweather.network.UserAsynClient;
import com.dradenix.moweather.util.CDialogManager;
import com.dradenix.moweather.util.JsonUtils;
import com.dradenix.moweather.util.StatUtil;
import com.dradenix.moweather.util.Util;
import com.dradenix.moweather.util.http.MojiJsonHttpResponseHandler;
import com.dradenix.moweather.util.http.MojiRequestParams;
import com.dradenix.moweather.util.log.MojiLog;

import de.greenrobot.event.EventBus;

import org.json.JSONObject;

public class WeatherSettingActivity extends BaseFragmentActivity implements View.OnClickListener
{
	private RelativeLayout clockLayout;
	private RelativeLayout appStoreLayout;
	private ImageView appStoreDivider;
	private RelativeLayout autoShareLayout;
	private RelativeLayout widgetSettingLayout;
	private RelativeLayout updateLayout;
	private RelativeLayout notifySettingLayout;
	private RelativeLayout checkVersionLayout;
	private ImageView updateDivider;
	private RelativeLayout aboutLayout;
	private LinearLayout unitsLayout;
	private TextView autoShareText;
	private TextView updateText;
	private TextView notifyText;
	private TextView versionText;

	/**
	 * Created in onCreate so it exists before any version-check callback tries to show a dialog.
	 */
	private CDialogManager dialogManager;

	/**
	 * Taken from the launching intent's feedBackNum extra, and 0 when the extra or the intent is
	 * missing.
	 */
	private int feedBackNum;

	private boolean flag = false;
	private int counter = 0;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		dialogManager = new CDialogManager(this);
		// The static flag on MainActivity is cleared only when a MainActivity instance is present.
		if (MainActivity.instance != null) {
			MainActivity.sShowSplashOnResume = false;
		}
		// Pairs with the unregister in onDestroy; without it onEventMainThread would never receive
		// CloseEvent.
		EventBus.getDefault().register(this);
	}

	@Override
	protected void initAttributes()
	{
		setContentView(R.layout.layout_setting);
		Intent intent = getIntent();
		if (intent != null)
		{
			feedBackNum = intent.getIntExtra("feedBackNum", 0);
		}
		else
		{
			feedBackNum = 0;
		}
	}

	@Override
	protected void onPostInit()
	{
		initTitleBar();
		titleNameView.setText(R.string.settings);
	}

	@Override
	protected void onResume()
	{
		// Runs on every resume, before the base class, so toggles changed in the sub-screens are
		// reflected when the user comes back.
		refreshSwitchState();
		super.onResume();
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		EventBus.getDefault().unregister(this);
	}
	
	/**
	 * EventBus finds this by its method name and calls it on the main thread, so any part of the
	 * app can close this screen by posting a CloseEvent.
	 */
	public void onEventMainThread(CloseEvent event){
		finish();
	}

	@Override
	protected void onPause()
	{
		super.onPause();
	}

	@Override
	protected void onRestart()
	{
		super.onRestart();
	}

	@Override
	protected void initViews()
	{
		// The casts must match the view types in layout_setting; the units row is a LinearLayout,
		// and the other rows are RelativeLayouts.
		clockLayout = (RelativeLayout) findViewById(R.id.rl_clock);
		appStoreLayout = (RelativeLayout) findViewById(R.id.rl_appstore);
		appStoreDivider = (ImageView) findViewById(R.id.iv_div_appstore);
		autoShareLayout = (RelativeLayout) findViewById(R.id.rl_auto_share);
		widgetSettingLayout = (RelativeLayout) findViewById(R.id.rl_widget_setting);
		updateLayout = (RelativeLayout) findViewById(R.id.rl_update);
		notifySettingLayout = (RelativeLayout) findViewById(R.id.rl_notify_setting);
		checkVersionLayout = (RelativeLayout) findViewById(R.id.rl_check_version);
		updateDivider = (ImageView) findViewById(R.id.iv_update_divider);
		aboutLayout = (RelativeLayout) findViewById(R.id.rl_about);
		unitsLayout = (LinearLayout) findViewById(R.id.rl_setup_units);
		autoShareText = (TextView) findViewById(R.id.setting_auto_share_tv);
		updateText = (TextView) findViewById(R.id.setting_update_tv);
		notifyText = (TextView) findViewById(R.id.setting_notify_tv);
		versionText = (TextView) findViewById(R.id.setting_version_tv);
	}

	@Override
	protected void initListeners()
	{
		// All rows share this activity as their listener, and onClick tells them apart by view id.
		clockLayout.setOnClickListener(this);
		appStoreLayout.setOnClickListener(this);
		widgetSettingLayout.setOnClickListener(this);
		autoShareLayout.setOnClickListener(this);
		updateLayout.setOnClickListener(this);
		notifySettingLayout.setOnClickListener(this);
		checkVersionLayout.setOnClickListener(this);
		aboutLayout.setOnClickListener(this);
		unitsLayout.setOnClickListener(this);
	}

	@Override
	protected void initData()
	{
		// The app-store row and its divider are hidden on every channel.
		appStoreLayout.setVisibility(View.GONE);
		appStoreDivider.setVisibility(View.GONE);

		// The constant-first equals returns false instead of throwing when the channel id is null;
		// channel "8001" also loses the check-version row and its divider.
		if ("8001".equals(Gl.getChannelId()))
		{
			checkVersionLayout.setVisibility(View.GONE);
			updateDivider.setVisibility(View.GONE);
		}
	}

	@Override
	public void onClick(View v)
	{
		// Util.canClick gates every row, so a rejected click does nothing, not even the stat
		// event.
		if (Util.canClick())
		{
			switch (v.getId())
			{
			case R.id.rl_appstore:
				startActivity(new Intent(this, AppStoreSelectorActivity.class));
				break;
			case R.id.rl_widget_setting:
				startActivity(new Intent(this, SkinSettingActivity.class));
				break;
			case R.id.rl_clock:
				StatUtil.logEvent(STAT_TAG.set_alarm);
				startActivity(new Intent(this, VoiceSettingActivity.class));
				break;
			case R.id.rl_update:
				StatUtil.logEventByKey("settings_autoupdate_weather_click");
				startActivity(new Intent(this, AutoUpdateSettingActivity.class));
				break;
			case R.id.rl_auto_share:
				StatUtil.logEventByKey("settings_automatic_share_click");
				startActivity(new Intent(this, AutoShareSettingActivity.class));
				break;
			case R.id.rl_notify_setting:
				StatUtil.logEventByKey("settings_notification_bar_sitting");
				startActivity(new Intent(this, NotifySettingActivity.class));
				break;
			case R.id.rl_setup_units:
				StatUtil.logEvent(STAT_TAG.set_unit);
				startActivity(new Intent(this, UnitActivity.class));
				break;
			case R.id.rl_check_version:
				StatUtil.logEvent(STAT_TAG.set_check);
				// The stat event is logged either way; with no network a toast is shown instead of
				// starting the request.
				if (!Util.isNetworkAvailable(this))
					Toast.makeText(this, R.string.network_exception,
							Toast.LENGTH_SHORT).show();
				else
				{
					checkVersion();
				}
				break;
			case R.id.rl_about:
				StatUtil.logEvent(STAT_TAG.set_aboutus);
				startActivity(new Intent(this, MojiAboutActivity.class));
				break;
			}
		}
	}

	/**
	 * Sends an empty request through UserAsynClient, and the reply is handled later in handleData.
	 * An exception thrown while starting the request is only logged, so the user sees nothing.
	 */
	private void checkVersion()
	{
		try
		{
			MojiRequestParams requestParams = new MojiRequestParams();
			UserAsynClient.checkAppUpdate(requestParams,
					new MojiJsonHttpResponseHandler(this)
					{

						@Override
						protected void handleData(JSONObject response)
								throws Exception
						{
							VersionDataJson json = JsonUtils.fromJson(
									response.toString(),
									VersionDataJson.class);
							// A failed parse or a reply without an android section shows no dialog
							// at all.
							if (json != null && json.android != null)
							{
								// Compares against the fixed number 81015002: a code of 81015003
								// opens the update dialog, while 81015002 or lower shows the
								// message dialog.
								if (json.android.code > 81015002)
								{
									dialogManager.showUpdateDialog(json.android);
								}
								else
								{
									dialogManager.showMessageDialog(
											R.string.ok,
											null);
								}
							}
						}
					});

		}
		catch (Exception e)
		{
			MojiLog.error(this, e);
		}
	}

	/**
	 * Each of the three labels gets the localized on or off string from its own boolean check, and
	 * then the notification summary is rebuilt.
	 */
	public void refreshSwitchState()
	{
		String onStr = getString(R.string.on);
		String offStr = getString(R.string.off);
		if (Gl.isAutoUpdateEnabled())
		{
			updateText.setText(onStr);
		}
		else
		{
			updateText.setText(offStr);
		}
		if (Gl.isNotificationEnabled())
		{
			notifyText.setText(onStr);
		}
		else
		{
			notifyText.setText(offStr);
		}
		if (Gl.isAutoShareEnabled())
		{
			autoShareText.setText(onStr);
		}
		else
		{
			autoShareText.setText(offStr);
		}

		refreshNotifySummary();
	}

	// Builds the notification summary text; the result is not shown anywhere.
	private void refreshNotifySummary()
	{
		// Items are appended in the order notification, alert, AQI, with "+" placed only before a
		// non-first item; for example, notification and AQI on with alert off gives the
		// notification text, then "+", then the AQI text.
		String negativePart = "";
		String notification = getString(R.string.Setting_notice_notification);
		String aqi = getString(R.string.Setting_notice_aqi);
		String dailyIndex = getString(R.string.alert);
		if (Gl.isNoticeNotificationEnabled())
		{
			negativePart = negativePart
					+ (TextUtils.isEmpty(negativePart) ? ""
							: "+")
					+ notification;
		}
		if (Gl.isNoticeAlertEnabled())
		{
			negativePart = negativePart
					+ (TextUtils.isEmpty(negativePart) ? ""
							: "+")
					+ dailyIndex;
		}
		if (Gl.isNoticeAqiEnabled())
		{
			negativePart = negativePart
					+ (TextUtils.isEmpty(negativePart) ? ""
							: "+")
					+ aqi;
		}
	}

}
