/*
 * The one-shot flow crosses three threads. The location listener receives the fix, a worker thread
 * created per fix runs the blocking server lookup, and report posts the result to the main thread.
 * mCanceled and mShutDown are volatile because callers write them and the posted runnable reads
 * them later. Cancellation is applied only when the runnable runs, turning whatever code is
 * waiting into 1.
 */
package com.dradenix.moweather.common;

import android.content.Context;
import android.location.Address;
import android.location.Location;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.dradenix.moweather.network.MojiAsynClient;
import com.dradenix.moweather.util.LocationUtil;
import com.dradenix.moweather.util.Util;
import com.dradenix.moweather.util.http.HttpUtil;
import com.dradenix.moweather.util.log.MojiLog;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;

import org.json.JSONObject;

import java.util.Locale;

/**
 * Locating the device: as soon as startEnglishLocating is called, the device's location comes from
 * the main version's own locating (LocationUtil, the AMap location that WeatherUpdater.locate
 * uses), and its first fix is looked up on the location server (MojiAsynClient.queryLocation) for
 * the city it lies in, named in English. The callback hears it on the main thread: 0 with the
 * city's Address, 2 when there is no fix, no network or the lookup failed, 1 when locating was
 * cancelled meanwhile. After shutDown nothing more is reported.
 */
public class LocationHelper {

	private static final String TAG = "LocationHelper";

	private final Context mContext;
	/**
	 * Bound to the main looper, so every callback runs on the UI thread whichever thread reports.
	 */
	private final Handler mHandler = new Handler(Looper.getMainLooper());
	/**
	 * Kept so shutDown can stop updates that are still waiting for a fix.
	 */
	private AMapLocationListener mListener;
	private volatile boolean mCanceled;
	private volatile boolean mShutDown;

	public LocationHelper(Context context) {
		mContext = context;
	}

	/** The map only shows where the device is; locating needs none of it. */
	public void startEnglishLocating(final LocationCallback callback, GoogleMap map) {
		if (!Util.isNetworkAvailable(mContext)) {
			// Without a network the start fails at once. It still goes through report, so the
			// callback runs later on the main thread, not inside this call.
			report(callback, 2, null);
			return;
		}
		mListener = new AMapLocationListener() {
			@Override
			public void a(AMapLocation location) {
				// Updates stop at the first result, so each start reports once.
				LocationUtil.stopLbsUpdates(this);
				// A null location, or a non-zero error code from a(), counts as no fix.
				if (location == null || location.a().getErrorCode() != 0) {
					report(callback, 2, null);
					return;
				}
				final LatLng point = new LatLng(location.getLatitude(), location.getLongitude());
				// The server lookup blocks, so it runs on its own thread named after TAG rather
				// than on the listener's thread.
				new Thread(new Runnable() {
					@Override
					public void run() {
						Address address = queryCity(point);
						// A null address, from any failure inside queryCity, becomes code 2.
						report(callback, address == null ? 2 : 0, address);
					}
				}, TAG).start();
			}

			@Override
			public void onLocationChanged(Location location) {
			}
		};
		LocationUtil.requestLbsUpdates(mListener);
	}

	public void setCanceled(boolean canceled) {
		// Checked when the posted result runs, not when the fix arrives. A cancel set before
		// delivery therefore turns even a finished lookup into 1.
		mCanceled = canceled;
	}

	public void shutDown() {
		mShutDown = true;
		if (mListener != null) {
			// Stops a locating that is still waiting for a fix. A lookup already on its worker
			// thread still finishes, but its report is dropped by the mShutDown check.
			LocationUtil.stopLbsUpdates(mListener);
		}
	}

	private void report(final LocationCallback callback, final int statusCode, final Address address) {
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				if (!mShutDown) {
					// Cancellation wins over any code, so a cancelled run reports 1 together with
					// whatever address was found.
					callback.doCallback(mCanceled ? 1 : statusCode, address);
				}
			}
		});
	}

	/** The city at the point, or null. */
	private static Address queryCity(LatLng point) {
		try {
			JSONObject params = new JSONObject();
			// The request is a JSON object holding the fix's latitude and longitude in degrees.
			params.put("latitude", point.latitude);
			params.put("longitude", point.longitude);
			HttpUtil.RequestResult result = MojiAsynClient.queryLocation(params);
			// No response or no body counts as failure.
			if (result == null || result.stream == null) {
				return null;
			}
			// The whole body is read as one JSON object. A response without a "city" object gives
			// null.
			JSONObject city = new JSONObject(HttpUtil.readStream(result.stream)).optJSONObject("city");
			if (city == null) {
				return null;
			}
			// Locale.ENGLISH only tags the Address. The names are whatever text the server
			// returns.
			Address address = new Address(Locale.ENGLISH);
			address.setLatitude(point.latitude);
			address.setLongitude(point.longitude);
			// "name" is required: getString throws when it is missing, and the catch turns that
			// into null. "pname" and "counname" may be missing and then become empty strings.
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
