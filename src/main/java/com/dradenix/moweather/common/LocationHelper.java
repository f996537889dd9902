package com.dradenix.moweather.common;

import android.content.Context;
import android.location.Address;
import android.os.Handler;
import android.os.Looper;

import com.dradenix.moweather.network.MojiAsynClient;
import com.dradenix.moweather.util.Util;
import com.dradenix.moweather.util.http.HttpUtil;
import com.dradenix.moweather.util.log.MojiLog;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;

import org.json.JSONObject;

import java.util.Locale;

/**
 * Locating on the map: the place the user taps on the map is looked up on the location server
 * (MojiAsynClient.queryLocation) for the city it lies in, named in English. The callback hears it
 * on the main thread: 0 with the city's Address, 2 when there is no network or the lookup failed,
 * 1 when locating was cancelled meanwhile. After shutDown nothing more is reported.
 */
public class LocationHelper {

	private static final String TAG = "LocationHelper";

	private final Context mContext;
	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private GoogleMap mMap;
	private volatile boolean mCanceled;
	private volatile boolean mShutDown;

	public LocationHelper(Context context) {
		mContext = context;
	}

	public void startEnglishLocating(final LocationCallback callback, GoogleMap map) {
		mMap = map;
		map.setOnMapClickListener(new GoogleMap.OnMapClickListener() {
			@Override
			public void onMapClick(final LatLng point) {
				if (!Util.isNetworkAvailable(mContext)) {
					report(callback, 2, null);
					return;
				}
				new Thread(new Runnable() {
					@Override
					public void run() {
						Address address = queryCity(point);
						report(callback, address == null ? 2 : 0, address);
					}
				}, TAG).start();
			}
		});
	}

	public void setCanceled(boolean canceled) {
		mCanceled = canceled;
	}

	public void shutDown() {
		mShutDown = true;
		if (mMap != null) {
			mMap.setOnMapClickListener(null);
		}
	}

	private void report(final LocationCallback callback, final int statusCode, final Address address) {
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				if (!mShutDown) {
					callback.doCallback(mCanceled ? 1 : statusCode, address);
				}
			}
		});
	}

	/** The city at the point, or null. */
	private static Address queryCity(LatLng point) {
		try {
			JSONObject params = new JSONObject();
			params.put("latitude", point.latitude);
			params.put("longitude", point.longitude);
			HttpUtil.RequestResult result = MojiAsynClient.queryLocation(params);
			if (result == null || result.stream == null) {
				return null;
			}
			JSONObject city = new JSONObject(HttpUtil.readStream(result.stream)).optJSONObject("city");
			if (city == null) {
				return null;
			}
			Address address = new Address(Locale.ENGLISH);
			address.setLatitude(point.latitude);
			address.setLongitude(point.longitude);
			address.setLocality(city.getString("name"));
			address.setAdminArea(city.optString("pname"));
			address.setCountryName(city.optString("counname"));
			return address;
		} catch (Exception e) {
			MojiLog.error(TAG, "location query failed", e);
			return null;
		}
	}
}
