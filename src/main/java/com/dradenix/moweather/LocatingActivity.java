/*
 * Finds the device's location and shows the result, either on a map or in text layouts when Play
 * services are unavailable. onCreate subscribes a LocationSubscriber to CallbackManager, checks
 * Play services, and starts LocationHelper with a callback keyed by status code. Status 0 passes
 * the address to the handler, which shows it and reports it. Status 2 publishes a failure
 * CityMessage and closes, and status 1 closes with a toast. Back key publishes a code 3 message.
 * onDestroy unsubscribes and shuts the helper down.
 */
package com.dradenix.moweather;

import android.location.Address;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.flurry.android.FlurryAgent;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.dradenix.moweather.data.weather.CityWeatherInfo;
import com.dradenix.moweather.common.CallbackManager;
import com.dradenix.moweather.common.CityMessage;
import com.dradenix.moweather.common.LocationCallback;
import com.dradenix.moweather.common.LocationHelper;
import com.dradenix.moweather.common.LocationReporter;
import com.dradenix.moweather.common.StatusBarUtil;
import com.dradenix.moweather.util.DeviceUtil;
import com.dradenix.moweather.activity.main.MainActivity;

public class LocatingActivity extends FragmentActivity 
{
	private static final String TAG = LocatingActivity.class.getSimpleName();
	/**
	 * These layouts are toggled between the map, locating, failed and located states.
	 */
	LinearLayout mMapLayout;
	LinearLayout mLocatingLayout;
	LinearLayout mFailedLayout;
	LinearLayout mLocatedLayout;
	
	private FrameLayout mMapContainer;
	private LinearLayout mNoMapLayout;
	
	private SupportMapFragment mMapFragment; 
	
	GoogleMap mMap;
	private LocationHelper mLocationHelper;
	
	/**
	 * Set once in onCreate. The handler and the callback both branch on it.
	 */
	int mPlayServicesStatus;
	
	/**
	 * Message 0 shows and reports the found Address in obj. Message 100 closes the screen.
	 */
	Handler mHandler = new Handler()
	{
		private final LocatingActivity mActivity = LocatingActivity.this;
		@Override
		public void handleMessage(Message msg) 
		{
			if(msg.what == 0)
			{
				Address a = (Address)msg.obj;
				if(mActivity.mPlayServicesStatus == ConnectionResult.SUCCESS)
				{
					mActivity.mMapLayout.setVisibility(View.GONE);
					mActivity.mLocatingLayout.setVisibility(View.VISIBLE);
					CameraPosition position = new CameraPosition.Builder()
		                .target(new LatLng(a.getLatitude(), a.getLongitude()))
		                .zoom(11)
		                .bearing(0)//方向
		                .tilt(0)//角度
		                .build();
					TextView addressView = (TextView)mActivity.mLocatingLayout.findViewById(android.R.id.text2);
					// The address parts are joined with no separator. For example, a null
					// sub-locality, locality "Springfield", thoroughfare "Main St" and
					// sub-thoroughfare "12" give "SpringfieldMain St12".
					final String address = (a.getSubLocality() == null ? a.getLocality() : a.getSubLocality()) +
							(a.getThoroughfare() == null ? "" : a.getThoroughfare()) +
							(a.getSubThoroughfare() == null ? "" : a.getSubThoroughfare()) ;
					addressView.setText(address);
					mMap.addMarker(new MarkerOptions()
			        .position(new LatLng(a.getLatitude(), a.getLongitude()))
			        .title(address));
					// The camera moves to zoom 11, north up with no tilt. The int argument is the
					// duration in milliseconds.
					mMap.animateCamera(CameraUpdateFactory
							.newCameraPosition(position), 2, null);
				}
				else
				{
					mActivity.mFailedLayout.setVisibility(View.GONE);
					mActivity.mLocatedLayout.setVisibility(View.VISIBLE);
					final String address = (a.getSubLocality() == null ? a.getLocality() : a.getSubLocality()) +
							(a.getThoroughfare() == null ? "" : a.getThoroughfare()) +
							(a.getSubThoroughfare() == null ? "" : a.getSubThoroughfare()) ;
					((TextView)mActivity.mLocatedLayout.findViewById(android.R.id.text2)).setText(address);
				}
				// Reporting happens in both the map and the text branch.
				LocationReporter reporter = new LocationReporter();
				reporter.locationUpdate(a);
				
			}
			else if(msg.what == 100)
			{
				// Posted 650 ms after a failure in map mode, so the failure text is seen briefly
				// before closing.
				finish();
			}
		}
	};
	
	@Override
	protected void onDestroy() {
		// Unsubscribes before shutting the helper down. The subscriber was created in onCreate.
		if(mLocationSubscriber != null)
		{
			CallbackManager.getInstance().unSubscribe(mLocationSubscriber);
		}
		mLocationHelper.shutDown();
		super.onDestroy();
	}
	
	 @Override
	 protected void onCreate(Bundle savedInstanceState) 
	 {
		 super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_locating);
		mMapContainer = (FrameLayout)findViewById(R.id.map_container);
		mNoMapLayout = (LinearLayout)findViewById(R.id.no_map_layout);
		mMapLayout = (LinearLayout)findViewById(R.id.map_layout);
		mLocatingLayout = (LinearLayout)findViewById(R.id.locating_layout);
		mFailedLayout = (LinearLayout)findViewById(R.id.failed_layout);
		mLocatedLayout = (LinearLayout)findViewById(R.id.located_layout);
		// Subscribed before locating starts, so messages published from the callbacks below can
		// reach it.
		mLocationSubscriber = new LocationSubscriber(this);
		CallbackManager.getInstance().subscribe(mLocationSubscriber);
		FragmentManager fm = getSupportFragmentManager();
		mMapFragment = (SupportMapFragment)fm.findFragmentById(R.id.map_fragment);
		mMap = mMapFragment.getMap();
		mPlayServicesStatus = GooglePlayServicesUtil.isGooglePlayServicesAvailable(this);
		if(mPlayServicesStatus == ConnectionResult.SUCCESS)
		{
			mMapLayout.setVisibility(View.VISIBLE);
			 mMap.setMyLocationEnabled(true);
			 mMap.getUiSettings().setMyLocationButtonEnabled(true);
			 mMap.getUiSettings().setZoomControlsEnabled(false);
		}
		else
		{
			mMapContainer.setVisibility(View.GONE);
			mNoMapLayout.setVisibility(View.VISIBLE);
			mFailedLayout.setVisibility(View.VISIBLE);
			// Without Play services the map fragment is hidden and the no-map and failed layouts
			// are shown instead.
			getSupportFragmentManager().beginTransaction().hide(mMapFragment).commit();
		}
		mLocationHelper = new LocationHelper(this);
		// The callback codes are 1 for cancelled, 0 for found with an address, and 2 for failed.
		mLocationHelper.startEnglishLocating(new LocationCallback() 
		{
			private final LocatingActivity mActivity = LocatingActivity.this;
			
			@Override
			public void doCallback(int statusCode, Address address) 
			{
				if(statusCode == 1)
				{
					Toast.makeText(mActivity, R.string.cancel_location, Toast.LENGTH_LONG).show();
					mActivity.finish();
				}
				else if(statusCode == 0)
				{
					// Only a first locating inside the United States switches both units and
					// clears the first-locating flag. A first fix elsewhere leaves the flag set
					// for the next attempt.
					if(StatusBarUtil.getIsFirstLocating() && "United States".equalsIgnoreCase(address.getCountryName()))
					{
						StatusBarUtil.saveIsFirstLocation(false);
						StatusBarUtil.setUnit("unit_distance", true);
						StatusBarUtil.setUnit("unit_degree", true);
					}
					// UI updates go through the handler instead of running inside the callback.
					Message msg = mActivity.mHandler.obtainMessage(0, address);
					mActivity.mHandler.sendMessage(msg);
				}
				else if(statusCode == 2)
				{
					// Failure is published with code 2 and a city whose id is -99.
					final CityMessage message = new CityMessage();
					final CityWeatherInfo currentCity = new CityWeatherInfo();
					currentCity.m_cityID = -99;
					message.city = currentCity;
					message.code = 2;
					CallbackManager.getInstance().publish(message);
					if(mActivity.mPlayServicesStatus == ConnectionResult.SUCCESS)
					{
						((TextView)mActivity.mMapLayout.findViewById(android.R.id.text1)).setText(R.string.location_failed);
						mActivity.mHandler.sendEmptyMessageDelayed(100, 650);
					}
					else
					{
						((TextView)mActivity.mFailedLayout.findViewById(android.R.id.text1)).setText(R.string.location_failed);
						if(!DeviceUtil.isConnectInternet(mActivity))
						{
							// The no-connection toast uses MainActivity.instance as its context,
							// not this activity.
							Toast.makeText(MainActivity.instance, mActivity.getString(R.string.no_connect_hint), Toast.LENGTH_LONG).show();
						}
						else 
						{
							Toast.makeText(mActivity, R.string.location_failed, Toast.LENGTH_LONG).show();
						}
						mActivity.finish();
					}
					
					
				}
			}
		}, mMap);
	 }
	 
	 @Override
	 public boolean onKeyUp(int keyCode, KeyEvent event) 
	 {
		// Handled on key up: it cancels the helper and publishes code 3 with the -99 city, then
		// super handles the key as usual.
		if(keyCode == KeyEvent.KEYCODE_BACK)
		{
			mLocationHelper.setCanceled(true);
			final CityMessage message = new CityMessage();
			final CityWeatherInfo currentCity = new CityWeatherInfo();
			currentCity.m_cityID = -99;
			message.city = currentCity;
			message.code = 3;
			CallbackManager.getInstance().publish(message);
		}
		return super.onKeyUp(keyCode, event);
	 }
	 
	 @Override
	protected void onStart() {
		super.onStart();
		// The analytics session is opened in onStart and closed in onStop.
		FlurryAgent.onStartSession(this, "YOUR_FLURRY_API_KEY");
	}
	 
	 @Override
	protected void onStop() 
	{
		super.onStop();
		FlurryAgent.onEndSession(this);
	}

	/**
	 * Assigned in onCreate and read in onDestroy.
	 */
	private LocationSubscriber mLocationSubscriber;
	
}
