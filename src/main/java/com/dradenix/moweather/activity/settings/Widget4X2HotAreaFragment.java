/*
 * Builds a four-by-two widget preview with four selectable corner areas and binds an app chosen
 * from the list to the selected corner. Each choice is stored in Gl under the "4x2" key. The base
 * class inflates the screen and calls addPreviewLayout, which inflates the preview, wires the
 * clicks and fills each corner's title from the stored slot data. Slots 1 to 4 map to left-top,
 * right-top, right-bottom and left-bottom. Clicking a corner checks only its button and highlights
 * the app stored for that slot. Tapping a list row then writes the name and package for whichever
 * corner is checked.
 */
package com.dradenix.moweather.activity.settings;

import android.annotation.TargetApi;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import com.dradenix.moweather.Gl;
import com.dradenix.moweather.R;
import com.dradenix.moweather.util.Util;
import com.dradenix.moweather.util.log.MojiLog;

@TargetApi(8)
public class Widget4X2HotAreaFragment extends WidgetHotAreaBaseFragment implements View.OnClickListener
{
	private static final String TAG = Widget4X2HotAreaFragment.class.getSimpleName();

	/**
	 * Filled in initPreview and null before it; lets initViews treat the four buttons as one
	 * exclusive group even though they sit in separate parts of the layout.
	 */
	private RadioButton[] radioButtons;
	private RadioButton radioLeftTop;
	private RadioButton radioRightTop;
	private RadioButton radioRightBottom;
	private RadioButton radioLeftBottom;
	private TextView clockTitle;
	private TextView calendarTitle;
	private TextView updateTitle;
	private ImageView lockImage;
	private TextView cityTitle;
	/**
	 * Clicking this image selects no slot; it only shakes lockImage.
	 */
	private ImageView imageLeftCenter;

	@Override
	protected void addPreviewLayout(LinearLayout layout)
	{
		initPreview(layout);
	}

	@Override
	public void showAppList(CharSequence[] appNames)
	{
		super.showAppList(appNames);
		// When the list arrives, slot 1's stored package is highlighted; "default|default" is
		// swapped for "VoiceAlarm|VoiceAlarm" so a row can match, and findItemIndex falls back to
		// row 0 if none does.
		String hotAreaApp = Gl.getHotAreaPackage(1, "4x2");
		if(hotAreaApp.equals("default|default"))
		{
			hotAreaApp = "VoiceAlarm|VoiceAlarm";
		}
		selectItemByName(hotAreaApp);
	}

	/**
	 * 显示预览页面
	 */
	private void initPreview(LinearLayout layout) {
		// Inflating with a null parent drops the root's layout params, so the next line sets them
		// explicitly to fill the container.
		FrameLayout baseLayout = (FrameLayout) LayoutInflater.from(context).inflate(R.layout.hotarea_preview_4x2, null);
		baseLayout.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
		layout.addView(baseLayout);
		
		lockImage = (ImageView) baseLayout.findViewById(R.id.image_4x2_lock_b);
		radioLeftTop = (RadioButton) baseLayout.findViewById(R.id.radio_left_top);
		radioLeftTop.setOnClickListener(this);
		radioRightTop = (RadioButton) baseLayout.findViewById(R.id.radio_right_top);
		radioRightTop.setOnClickListener(this);
		radioRightBottom = (RadioButton) baseLayout.findViewById(R.id.radio_right_bottom);
		radioRightBottom.setOnClickListener(this);
		radioLeftBottom = (RadioButton) baseLayout.findViewById(R.id.radio_left_bottom);
		radioLeftBottom.setOnClickListener(this);
		imageLeftCenter = (ImageView) baseLayout.findViewById(R.id.imageview_left_center);
		imageLeftCenter.setOnClickListener(this);
		
		radioButtons = new RadioButton[] { radioLeftTop, radioRightTop, radioRightBottom, radioLeftBottom };
		
		clockTitle = (TextView)baseLayout.findViewById(R.id.text_left_top);
		calendarTitle = (TextView)baseLayout.findViewById(R.id.text_right_top);
		updateTitle = (TextView)baseLayout.findViewById(R.id.text_right_bottom);
		cityTitle = (TextView)baseLayout.findViewById(R.id.text_left_bottom);

		// Runs after every title view is found; each refresh may also rewrite its slot's stored
		// package and name before showing the title.
		refreshClock();
		refreshCalendar();
		refreshUpdate();
		refreshCity();
	}
	
	/**
	 * Compares by identity: the clicked button is checked and the other three are unchecked, so
	 * exactly one corner stays active.
	 */
	private void initViews(View view) {
		for (RadioButton radio : radioButtons) {
			if (radio == view) {
				radio.setChecked(true);
			} else {
				radio.setChecked(false);
			}
		}
	}

	@Override
	public void onClick(View v)
	{
		// Each corner case re-reads its own slot and maps "default|default" to a per-slot key (1
		// VoiceAlarm, 2 mobile_calendar, 3 updatenow, 4 changecity) before highlighting it.
		switch (v.getId())
		{
		
			case R.id.radio_left_top:
				initViews(v);
				String leftTopApp = Gl.getHotAreaPackage(1, "4x2");
				if(leftTopApp.equals("default|default"))
				{
					leftTopApp = "VoiceAlarm|VoiceAlarm";
				}
				selectItemByName(leftTopApp);
				break;
			case R.id.radio_right_top:
				initViews(v);
				String rightTopApp = Gl.getHotAreaPackage(2, "4x2");
				if(rightTopApp.equals("default|default"))
				{
					rightTopApp = "mobile_calendar|mobile_calendar";
				}
				MojiLog.debug(TAG, "hotare4X2B = " + rightTopApp);
				selectItemByName(rightTopApp);
				break;
			case R.id.radio_left_bottom:
				initViews(v);
				String leftBottomApp = Gl.getHotAreaPackage(4, "4x2");
				if(leftBottomApp.equals("default|default"))
				{
					leftBottomApp = "changecity|changecity";
				}
				selectItemByName(leftBottomApp);
				break;
			// Leaves radio states unchanged, so the previously checked corner still receives list
			// taps.
			case R.id.imageview_left_center:
				shakeView(lockImage);
				break;
			case R.id.radio_right_bottom:
				initViews(v);
				String rightBottomApp = Gl.getHotAreaPackage(3, "4x2");
				if(rightBottomApp.equals("default|default"))
				{
					rightBottomApp = "updatenow|updatenow";
				}		
				selectItemByName(rightBottomApp);
				break;

		}
	}
	
	/**
	 * A stored "huangli|huangli" is first rewritten to the clock package and label. The title is
	 * then a fixed literal for "default|default", otherwise the stored name. An empty name falls
	 * back to custom_app_clock; for example, package "x|x" with an empty name shows that string.
	 */
	private void refreshClock()
	{
		if (clockTitle != null)
		{
			if(Gl.getHotAreaPackage(1, "4x2").equals("huangli|huangli")){
				Gl.setHotAreaPackage("mobile_clock|mobile_clock", 1, "4x2");
				Gl.setHotAreaName(getString(R.string.custom_app_clock),1,"4x2");
			}
			String clockTitleName = Gl.getHotAreaPackage(1, "4x2").equals("default|default")?
										"MoWeather Voice Broadcast Alarm":Gl.getHotAreaName(1, "4x2");
			if(Util.isEmpty(clockTitleName)){
				clockTitle.setText(getString(R.string.custom_app_clock));
			}else{
				clockTitle.setText(clockTitleName);
			}
		}
	}
	
	/**
	 * Same migration and fallback as refreshClock for slot 2, except that "default|default" shows
	 * the custom_app_calendar string.
	 */
	private  void refreshCalendar()
	{
		if(Gl.getHotAreaPackage(2, "4x2").equals("huangli|huangli")){
			Gl.setHotAreaPackage("mobile_calendar|mobile_calendar", 2, "4x2");
			Gl.setHotAreaName(getString(R.string.custom_app_calendar),2,"4x2");
		}
		String calendarTitleName = Gl.getHotAreaPackage(2, "4x2").equals("default|default")?
								getString(R.string.custom_app_calendar):Gl.getHotAreaName(2, "4x2");
		if(Util.isEmpty(calendarTitleName)){
			this.calendarTitle.setText(getString(R.string.custom_app_calendar));
		}else{
			calendarTitle.setText(calendarTitleName);
		}
	}
	
	/**
	 * Slot 3 version: "huangli|huangli" becomes "updatenow|updatenow", and default or empty names
	 * show custom_app_update_weather.
	 */
	private void refreshUpdate()
	{
		if(Gl.getHotAreaPackage(3, "4x2").equals("huangli|huangli")){
			Gl.setHotAreaPackage("updatenow|updatenow", 3, "4x2");
			Gl.setHotAreaName(getString(R.string.custom_app_update_weather),3,"4x2");
		}		
		String updateTitleName = Gl.getHotAreaPackage(3, "4x2").equals("default|default")?
								getString(R.string.custom_app_update_weather):Gl.getHotAreaName(3, "4x2");
		if(Util.isEmpty(updateTitleName)){
			this.updateTitle.setText(getString(R.string.custom_app_update_weather));
		}else{
			updateTitle.setText(updateTitleName);
		}
	}
	
	/**
	 * Slot 4 version: "huangli|huangli" becomes "changecity|changecity", and default or empty
	 * names show custom_app_change_city.
	 */
	private void refreshCity()
	{
		if(Gl.getHotAreaPackage(4, "4x2").equals("huangli|huangli")){
			Gl.setHotAreaPackage("changecity|changecity", 4, "4x2");
			Gl.setHotAreaName(getString(R.string.custom_app_change_city),4,"4x2");
		}
		String cityTitleName = Gl.getHotAreaPackage(4, "4x2").equals("default|default")?
							getString(R.string.custom_app_change_city):Gl.getHotAreaName(4, "4x2");
		cityTitle.setText(cityTitleName);
		if(Util.isEmpty(cityTitleName)){
			this.cityTitle.setText(getString(R.string.custom_app_change_city));
		}else{
			cityTitle.setText(cityTitleName);
		}
	}

	/**
	 * Gives the preview weight 3 and the app list weight 4 within their shared parent.
	 */
	@TargetApi(8)
	@Override
	protected void setPreviewWeights(LinearLayout previewLayout, LinearLayout listLayout) {
		previewLayout.setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, 3f));
		listLayout.setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, 4f));
	}

	/**
	 * Only the first checked corner in the order left-top, right-top, right-bottom, left-bottom is
	 * updated. If no corner is checked, as before any corner click, the tap saves nothing.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id)
	{
		// Row position indexes both host arrays, so names and packages must share order and
		// length. The trim only affects the name that is compared and saved.
		String appName = settingActivity.getAppNames()[position].toString().trim();
		String appPackage = (String) settingActivity.getPackageNames()[position];
		if (radioLeftTop.isChecked())
		{
			// The list's default entry is saved under the slot's own label, while its package is
			// stored as given.
			if(appName.equals(getString(R.string.custom_app_default)))
			{
				appName = getString(R.string.custom_app_clock);			
			}
			clockTitle.setText(appName);
			Gl.setHotAreaName(appName, 1, "4x2");
			Gl.setHotAreaPackage(appPackage, 1, "4x2");			
		}
		else if (radioRightTop.isChecked())
		{
			if(appName.equals(getString(R.string.custom_app_default)))
			{
				appName = getString(R.string.custom_app_calendar);	
			}
			calendarTitle.setText(appName);
			Gl.setHotAreaName(appName, 2, "4x2");
			Gl.setHotAreaPackage(appPackage, 2, "4x2");
		}
		else if (radioRightBottom.isChecked())
		{
			if(appName.equals(getString(R.string.custom_app_default)))
			{
				appName = getString(R.string.custom_app_update_weather);		
			}
			updateTitle.setText(appName);
			Gl.setHotAreaName(appName, 3, "4x2");
			Gl.setHotAreaPackage(appPackage, 3, "4x2");
		}
		else if (radioLeftBottom.isChecked())
		{		
			if(appName.equals(getString(R.string.custom_app_default)))
			{
				appName = getString(R.string.custom_app_change_city);
			}
			cityTitle.setText(appName);
			Gl.setHotAreaName(appName, 4, "4x2");
			Gl.setHotAreaPackage(appPackage, 4, "4x2");
		}
	}
}
