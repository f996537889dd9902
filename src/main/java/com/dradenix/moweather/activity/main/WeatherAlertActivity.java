/*
 * Shows the current city's weather alerts in a list and lets the user share them. initViews finds
 * the list and share button, and initListeners routes clicks to onClick. initData binds an
 * AlertAdapter to the city's alert list and calls finish when that list is empty. onPostInit puts
 * the city name in the title bar. Sharing saves a screen capture as a private JPEG, then fills a
 * ShareData with the alert text, a title built from the alerts and that picture's path, and passes
 * it to Util.share.
 */
package com.dradenix.moweather.activity.main;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.dradenix.moweather.Gl;
import com.dradenix.moweather.R;
import com.dradenix.moweather.activity.BaseFragmentActivity;
import com.dradenix.moweather.data.ShareData;
import com.dradenix.moweather.data.skin.SkinUtil;
import com.dradenix.moweather.data.weather.CityWeatherInfo;
import com.dradenix.moweather.data.weather.WeatherAlertInfo;
import com.dradenix.moweather.data.weather.WeatherData;
import com.dradenix.moweather.data.weather.WeatherMainInfo;
import com.dradenix.moweather.util.AlertUtil;
import com.dradenix.moweather.util.MojiDateUtil;
import com.dradenix.moweather.util.ResUtil;
import com.dradenix.moweather.util.Util;
import com.dradenix.moweather.util.blogs.ShareMicroBlogUtil;
import com.dradenix.moweather.util.log.MojiLog;

import java.util.Date;

/**
 * 描述: 天气提醒Activity
 */
public class WeatherAlertActivity extends BaseFragmentActivity implements View.OnClickListener {
	
	/**
	 * Static, so it is shared across instances. onDestroy resets it to an empty string.
	 */
	public static String pendingShareText = "";
	
	private Button shareButton;//分享提醒

	private ListView alertList;
	
	private LayoutInflater inflater;
	
	private LinearLayout container;
	private AlertAdapter alertAdapter;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MojiLog.info(this, "onCreate");
	}
	
	@Override
	protected void onPostInit() {
		initTitleBar();
		// The city is looked up by the current city index, the same lookup initData and shareAlert
		// use.
		CityWeatherInfo cityInfo = WeatherData.getCityInfo(Gl.getCurrentCityIndex());
		WeatherMainInfo mainInfo = cityInfo.mWeatherMainInfo;
		titleNameView.setText(mainInfo.mCityName);
		
		titleBar.setBackgroundResource(R.drawable.clear);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		MojiLog.info(this, "onDestroy");
		pendingShareText = "";
	}
	
	/**
	 * 描述：初始化初始属性： 界面资源
	 */
	@Override
	protected void initAttributes() {

		setContentView(R.layout.layout_weather_alert);
		Util.initActivity(this);
	}

	@Override
	protected void initViews() {
		inflater = LayoutInflater.from(this);
		alertList = (ListView) findViewById(R.id.listView_daily_detail);
		container = new LinearLayout(this);
		container.setOrientation(LinearLayout.VERTICAL);
		// -1 and -2 are MATCH_PARENT and WRAP_CONTENT: full width, height fitted to content.
		container.setLayoutParams(new AbsListView.LayoutParams(-1, -2));
		shareButton = (Button)findViewById(R.id.alert_tell_friends);
	}

	@Override
	protected void initListeners() {
		
		shareButton.setOnClickListener(this);
	}

	@Override
	protected void initData() {
		CityWeatherInfo cityInfo = WeatherData.getCityInfo(Gl.getCurrentCityIndex());
		if(cityInfo.mWeatherAlertInfoList.size() == 0) {
			finish();
		}
		// A cache colour hint of 0 (transparent) stops the list from painting its default solid
		// fill behind rows while scrolling.
		alertList.setCacheColorHint(0);
		alertAdapter = new AlertAdapter(cityInfo);
		alertList.setAdapter(alertAdapter);
	}

	@Override
	public void onClick(View v) {
		// The click is ignored whenever Util.canClick returns false.
		if (false == Util.canClick()) {
			return;
		}

		int i = v.getId();

		switch (i) {
		case R.id.btn_share:
		// Any exception from sharing is caught and logged, so a failed share does not end the
		// activity.
		case R.id.alert_tell_friends:
			try {
				shareAlert();
			} catch (Exception e) {
				MojiLog.logException(this, "", e);
			}
			break;

		default:
			break;
		}
	}	
	
	private void shareAlert() throws Exception {
		// The picture is written only when a bitmap comes back. The blog picture path set below
		// points to the same file name in the app's files directory.
		Bitmap bitmap = captureScreen();
		if (bitmap != null) {
			
			SkinUtil.saveBitmapToPrivateDirForJPG(this,
					"picture_to_share_warning.jpg", bitmap);
		}

		CityWeatherInfo cityInfo = WeatherData.getCityInfo(Gl
				.getCurrentCityIndex());
		if (cityInfo.m_cityID == -99) {
			int cityId = cityInfo.mWeatherMainInfo.mCityId;
		}
		
		final ShareData mShareData = new ShareData();
		
		String content = ShareMicroBlogUtil.getWarningShareText(cityInfo);
		String url = "";
		if (cityInfo.mWeatherAlertInfoList.size() > 0) {
		}
		
		
		MojiLog.debug("qqq", "alert share url =" + url);
		
		String title = "";
		// With one alert, the title is the city name plus that alert's description. With several,
		// it is the city name plus two resource strings. With none, it stays empty.
		if (cityInfo.mWeatherAlertInfoList.size() > 0) {
			String cityName = cityInfo.mCityName;
			if (cityInfo.mWeatherAlertInfoList.size() == 1) {
				title = cityName + " " + cityInfo.mWeatherAlertInfoList.get(0).mAlertDescription;
			} else {
				title = cityName + " " + ResUtil.getString(R.string.have_more_alerts)+ ResUtil.getString(R.string.alert);
			}
		}
		
		mShareData.setActionBarTitle(ResUtil.getString(R.string.share_alert));
		mShareData.setContent(content);
		
		mShareData.setQq_title(title);
		mShareData.setQq_summary(ShareMicroBlogUtil.getWarningSummaryText(cityInfo));
		mShareData.setQq_targetUrl(url);
		
		mShareData.setWx_title(title);
		// The WeChat text reuses the summary already set for QQ.
		mShareData.setWx_content(mShareData.getQq_summary());
		mShareData.setWx_link_url(url);
		mShareData.setBlog_content(content);
		mShareData.setBlog_pic_url(Gl.getAppContext().getFilesDir().getPath() + "/picture_to_share_warning.jpg");

		mShareData.setWx_timeline_only_pic(1);
		// The share type is sent as the enum's ordinal, so reordering ShareActivityType changes
		// the value passed.
		mShareData.setShare_act_type(ShareMicroBlogUtil.ShareActivityType.WeatherAlertAct.ordinal());
		Util.share(this, mShareData);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		
	}
	
	/**
	 * Reads straight from the city's alert list on every call, so the row count follows that
	 * list's current size.
	 */
	public class AlertAdapter extends BaseAdapter {

		private CityWeatherInfo cityInfo;
		
		public AlertAdapter(CityWeatherInfo cityInfo) {
			this.cityInfo = cityInfo;
		}
		
		@Override
		public int getCount() {
			return cityInfo.mWeatherAlertInfoList.size();
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			
			// A new row view is inflated on every call, and convertView is not reused.
			return createItemView(position);
		}
		
		private View createItemView(int position){
			View layout = inflater.inflate(R.layout.layout_weather_alert_item, null);
			ImageView iconLayout = (ImageView) layout.findViewById(R.id.icon_layout);
			ImageView alertIcon = (ImageView) layout.findViewById(R.id.iv_alert_icon);
			TextView publishTime = (TextView) layout.findViewById(R.id.tv_alert_publish_time);
			TextView publishDate = (TextView) layout.findViewById(R.id.tv_alert_publish_date);
			TextView alertName = (TextView) layout.findViewById(R.id.tv_alert_name);
			TextView alertContent = (TextView) layout.findViewById(R.id.tv_alert_content);
			WeatherAlertInfo alertInfo = cityInfo.mWeatherAlertInfoList.get(position);
			int iconId = 0;
			// A non-numeric or missing icon id leaves iconId at 0, which is then used for both the
			// icon and its background.
			try {
				iconId = Integer.parseInt(alertInfo.mAlertIconId);
			} catch (Exception e) {
			}
			alertIcon.setImageResource(AlertUtil.getAlertIcon(iconId));
			iconLayout.setImageResource(AlertUtil.getAlertBackground(iconId));
			alertName.setText(alertInfo.mAlertDescription);
			alertContent.setText(alertInfo.mAlertDetailInfo);
			// mPublicTime is passed to the Date constructor as milliseconds since the epoch. It is
			// formatted with dateTimeFormat, converted by Util.convertDateText, and shown after
			// the publishing sector.
			publishTime.setText(alertInfo.mPublishSector + " " + Util.convertDateText( MojiDateUtil.dateTimeFormat.format(new Date(alertInfo.mPublicTime))));
			return layout;
		}
	}
}
