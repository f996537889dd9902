/*
 * Presents a city picker that shows either a single location row or, as the user types, search
 * results fetched from the network, and writes the chosen city into a slot of the global weather
 * data before closing the host activity. Each text change runs afterTextChanged and then
 * performSearch, which either rebuilds the default list or calls searchCityOnline, whose response
 * handler merges results into searchResults. The inner adapter and the item click listener both
 * read that same list. Automatic location runs startLocating and startLocationUpdate, and the
 * WeatherUpdateEvent, the 20-second timeout and the delayed dialog steps all pass through
 * uiHandler messages. The locateFinished flag decides whether a dismiss or a timeout must reset
 * slot 0.
 */
package com.dradenix.moweather.activity.main;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dradenix.moweather.Gl;
import com.dradenix.moweather.R;
import com.dradenix.moweather.activity.BaseFragmentActivity;
import com.dradenix.moweather.data.enumdata.STAT_TAG;
import com.dradenix.moweather.data.event.AddCityEvent;
import com.dradenix.moweather.data.event.WeatherUpdateEvent;
import com.dradenix.moweather.data.weather.CityWeatherInfo;
import com.dradenix.moweather.data.weather.WeatherData;
import com.dradenix.moweather.network.BaseAsynClient;
import com.dradenix.moweather.network.MojiAsynClient;
import com.dradenix.moweather.util.CDialogManager;
import com.dradenix.moweather.util.ResUtil;
import com.dradenix.moweather.util.StatUtil;
import com.dradenix.moweather.util.Util;
import com.dradenix.moweather.util.db.CitySqlite;
import com.dradenix.moweather.util.http.MojiJsonHttpResponseHandler;
import com.dradenix.moweather.util.log.MojiLog;
import com.dradenix.moweather.util.weather.WeatherUpdater;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Lint objects to fragments with a non-default constructor. A fragment the framework re-creates
 * goes through the empty constructor, so autoLocate is then false.
 */
@SuppressLint("ValidFragment")
public class AddCityFragment extends Fragment implements TextWatcher{
	private static final String TAG = "AddCityFragment";
	/**
	 * Static, so it is shared by every instance; startLocating clears it whenever locating begins.
	 */
	public static boolean allowAutoLocate = true;
	/**
	 * Resolved once when the class loads. It names the default row and is compared with city names
	 * in the adapter and in hasLocationCity.
	 */
	private static final String locationLabel = ResUtil
			.getStringById(R.string.location);
	private static final String addLabel = ResUtil.getStringById(R.string.add);
	/**
	 * Set only through the constructor. Together with locateSucceeded it decides whether a click
	 * on a search result adds the city.
	 */
	private boolean autoLocate = false;
	private GridView cityGridView;
	private EditText searchEditText;
	private ImageButton searchButton;
	/**
	 * Set by resetLocationCity. Once true, addCity takes the selectCity path, which restarts
	 * MainActivity, instead of posting an AddCityEvent.
	 */
	private boolean locateFailed;
	private Dialog locatingDialog;
	private boolean locateSucceeded = false;
	private Dialog successDialog;
	private InputMethodManager inputMethodManager;
	private WeatherUpdater weatherUpdater;
	private boolean isLocating;
	/**
	 * Starts true so a dismiss or timeout before any locate leaves slot 0 alone.
	 * startLocationUpdate clears it, and the event handler, the timeout and the dismiss listener
	 * set it again.
	 */
	private boolean locateFinished = true;
	/**
	 * Backs both the adapter and the click listener's position lookup. buildDefaultCityList
	 * replaces it, and search responses append to it.
	 */
	private List<Map<String, Object>> searchResults;
	private CityListAdapter cityAdapter;
	private CitySqlite cityDb;
	private LinearLayout defaultCityLayout;

	/**
	 * Slot in the weather data that addCity writes, read from the "cityindex" intent extra.
	 */
	private int cityIndex;
	private LinearLayout configNutLayout;
	private RelativeLayout airNutLayout;
	private boolean noDisplayLocation;
	private CDialogManager cDialogManager;
	/**
	 * Snapshot of the city ids present when the view was built. It blocks duplicates and marks
	 * rows as selected, and handleLocateResult appends -99 after a successful locate.
	 */
	private ArrayList<Integer> cityIds;
	private Activity activity;

	/**
	 * Stays 0 until the first onPause, so onResume retries locating only after a real pause and
	 * never repeats a locate that onCreateView already started.
	 */
	private int wasPaused = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		MojiLog.verbose(TAG, "onCreate");
		// Raised here and lowered again in onDestroy, so the flag holds only while this fragment
		// lives.
		if (MainActivity.instance != null) {
			MainActivity.instance.showOverflowHelp = true;
		}
		super.onCreate(savedInstanceState);
	}
	public AddCityFragment(){
		
	}
	public AddCityFragment(boolean autoLocate){
		this.autoLocate = autoLocate;
	}
	/**
	 * Focuses the search field and asks the input service to show the soft keyboard. uiHandler
	 * runs it one second after initViews, and again after the duplicate-city toast.
	 */
	protected void showKeyboard() {
		if (searchEditText != null) {
			searchEditText.setFocusable(true);
			searchEditText.setFocusableInTouchMode(true);
			searchEditText.requestFocus();

			InputMethodManager inputManager = (InputMethodManager) searchEditText.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
			
			inputManager.showSoftInput(searchEditText, 0);

		}
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		 View addPlaceView = inflater.inflate(R.layout.addcity, container, false);
		MojiLog.verbose(TAG, "onCreatView");
		// Database, extras and ids must be ready before initViews, because the adapter's getView
		// calls containsCityId. setListeners must come after initViews because it uses the views.
		cityDb = new CitySqlite(getActivity());
		loadIntentExtras();
		loadCityIds();
		initViews(addPlaceView);
		setListeners();
		// Auto-locate starts only when the current slot has id 0, the global auto-location setting
		// is on and this instance was built with autoLocate true.
		if (WeatherData.getCityInfo(Gl.getCurrentCityIndex()).m_cityID == 0) {
			if (Gl.isAutoLocationOn() && autoLocate) {
				startLocating();
			}
		}
		return addPlaceView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		MojiLog.verbose(TAG, "onActivityCreate====" + autoLocate);
	}

	/**
	 * The host intent must carry an extras bundle. Absent keys read as 0 and false.
	 */
	private void loadIntentExtras() {
		Bundle extras = getActivity().getIntent().getExtras();
		cityIndex = extras.getInt("cityindex");
		noDisplayLocation = extras.getBoolean("isNoDisplayLocation");
	}

	private void initViews(View contentView) {
		LinearLayout ll_add_city = (LinearLayout) contentView.findViewById(R.id.ll_add_city);
		searchButton = (ImageButton) contentView.findViewById(R.id.ImageButton01);
		cityGridView = (GridView) contentView.findViewById(R.id.GridDefaultCity);
		configNutLayout = (LinearLayout) contentView.findViewById(R.id.ll_config_nut);
		searchEditText = (EditText) contentView.findViewById(R.id.EditText01);
		defaultCityLayout = (LinearLayout) contentView.findViewById(R.id.TextDefaultCity);
		    inputMethodManager = (InputMethodManager) getActivity()
		            .getSystemService(Activity.INPUT_METHOD_SERVICE);

		// Registering this fragment as the TextWatcher makes every edit of the field run a search.
		searchEditText.addTextChangedListener(this);
		cityAdapter = new CityListAdapter(getActivity());
		// Mode 1 is the only mode in which the adapter writes row text.
		cityAdapter.setDisplayMode(1);
		cityAdapter.setCities(buildDefaultCityList());
		cityGridView.setAdapter(cityAdapter);
		cityGridView.setNumColumns(1);
		cityAdapter.notifyDataSetChanged();

		View emptyView = contentView.findViewById(R.id.emptyView);
		// The empty view shows whenever the list is empty, for example after performSearch clears
		// old results and before a response arrives.
		cityGridView.setEmptyView(emptyView);
		airNutLayout = (RelativeLayout)contentView.findViewById(R.id.rl_add_air_nut);
		uiHandler.sendMessageDelayed(uiHandler.obtainMessage(SHOW_KEYBOARD), 1000);
	}

	/**
	 * Runs one second after the success dialog appears. On success it refreshes the notification
	 * and widgets, reopens MainActivity and finishes. On failure it clears slot 0 and lets the
	 * user pick by hand.
	 */
	private void handleUpdateResult(WeatherUpdater.Result result) {
		Intent intent = new Intent(getActivity(), MainActivity.class);
		if (WeatherUpdater.isSuccessResult(result)) {
			Util.updateNotification(getActivity());
			Util.updateWidgets(getActivity());
			startActivity(intent);
			successDialog.dismiss();
			getActivity()
					.overridePendingTransition(R.anim.fade, R.anim.hold);
			finishActivity();
		} else {
			resetLocationCity();
			locateFinished = true;
			successDialog.dismiss();
			Toast.makeText(getActivity(), R.string.dialog_no_cityinfo,
					Toast.LENGTH_SHORT).show();
		}
		// Both paths end here to stop the updater and unregister from the EventBus.
		cancelWeatherUpdate(null, false);
	}

	/**
	 * Message codes for uiHandler. onDestroy removes UPDATE_RESULT and onPause removes
	 * ON_LOCATE_TIMEOUT.
	 */
	private static final int UPDATE_RESULT = 0;
	private static final int SHOW_TOAST = 112;
	private static final int SHOW_AUTO_LOCATE_TOAST = 113;
	private static final int ON_LOCATE_RESULT = 110;
	private static final int ON_LOCATE_TIMEOUT = 111;
	private static final int SHOW_KEYBOARD = 114;
	/**
	 * Created on the thread that builds the fragment, so dialogs and toasts are all handled on
	 * that thread's looper.
	 */
	Handler uiHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case UPDATE_RESULT:
				isLocating = false;
				handleUpdateResult((WeatherUpdater.Result) msg.obj);
				break;
			case SHOW_TOAST:
				Toast.makeText(getActivity(), R.string.msg_city_same_city,
						Toast.LENGTH_SHORT).show();
				// falls through: the keyboard is shown again after the toast
			case SHOW_KEYBOARD:
				showKeyboard();
				break;
			case SHOW_AUTO_LOCATE_TOAST:
				Toast.makeText(getActivity(), R.string.msg_city_same_city_auto_locate,
						Toast.LENGTH_SHORT).show();
				break;
			case ON_LOCATE_RESULT:
				handleLocateResult((WeatherUpdater.Result) msg.obj);
				break;
			case ON_LOCATE_TIMEOUT:
				onLocateTimeout();
				break;
			default:
				break;
			}
		}
	};

	/**
	 * The delay is in milliseconds; startLocationUpdate passes 20000.
	 */
	private void scheduleLocateTimeout(long duration) {
		uiHandler.sendEmptyMessageDelayed(ON_LOCATE_TIMEOUT, duration);
	}

	/**
	 * Closes the locating dialog first, which also fires its dismiss listener. On success the city
	 * name comes from slot 0, which the updater filled.
	 */
	private void handleLocateResult(WeatherUpdater.Result result) {
		dismissLocatingDialog();
		if (WeatherUpdater.isSuccessResult(result)) {
			// After this the default location row shows as selected and can no longer be picked
			// again.
			cityIds.add(-99);
			locateSucceeded = true;
			View view = View.inflate(getActivity(), R.layout.pop_firstrun_succeed_location, null);
			successDialog = new Dialog(getActivity(), R.style.myDialogTheme);
			successDialog.setContentView(view);
			successDialog.setCanceledOnTouchOutside(false);
			// The dialog is 200 dp square; with a density of 2.0 that is 400 by 400 pixels.
			successDialog.getWindow().getAttributes().height = (int) (200 * ResUtil.getDensity());
			successDialog.getWindow().getAttributes().width = (int) (200 * ResUtil.getDensity());
			
			
			TextView tv_location_success = (TextView) view.findViewById(R.id.tv_location_success);
			TextView tv_locating_city_name_success = (TextView) view.findViewById(R.id.tv_locating_city_name_success);
			tv_locating_city_name_success.setText(WeatherData.getCityInfo(0).mCityName);
			tv_locating_city_name_success.setVisibility(View.VISIBLE);
			tv_location_success.setText(getResources().getString(R.string.locating_success_to) + WeatherData.getCityInfo(0).mCityName);
			
			Message msg = new Message();
			msg.what = UPDATE_RESULT;
			msg.obj = result;
			successDialog.show();
			// The same result goes to handleUpdateResult after 1000 ms, which keeps the success
			// dialog on screen for a second.
			uiHandler.sendMessageDelayed(msg, 1000);
			cityAdapter.notifyDataSetChanged();
		} else {
			resetLocationCity();
			Toast.makeText(getActivity(), R.string.network_exception,
					Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Returns slot 0 to an unset state with id 0 and an empty name, saves it and makes slot 0
	 * current. It also sets locateFailed, which changes how addCity behaves afterwards.
	 */
	private void resetLocationCity() {
		dismissLocatingDialog();
		// A new manager is built on each reset; selectCity dismisses it when a duplicate is
		// picked.
		cDialogManager = new CDialogManager(getActivity(), uiHandler);
		locateFailed = true;
		CityWeatherInfo cityWeatherInfo = WeatherData.getCityInfo(0);
		cityWeatherInfo.Clean();
		cityWeatherInfo.m_cityID = 0;
		cityWeatherInfo.mCityName = "";
		cityWeatherInfo.mShowType = CityWeatherInfo.ShowType.ST_NOSET;
		cityWeatherInfo.mWeatherMainInfo.mWeatherDescription = "";
		Gl.saveCityInfo(0, cityWeatherInfo);
		Gl.setCurrentCityIndex(0);
		cityAdapter.notifyDataSetChanged();
	}

	
	/**
	 * Fires 20 s after locating starts. It does nothing if the result event already set
	 * locateFinished.
	 */
	private void onLocateTimeout() {
		if (!locateFinished) {
			locateFinished = true;
			resetLocationCity();
			cancelWeatherUpdate(null, false);
			Toast.makeText(getActivity(), R.string.dialog_locating_timeout,
					Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * A null info means the current slot. A slot left in ST_UPDATING becomes ST_NEED_BE_UPDATE
	 * when it was never updated (timestamp 0 or less) and ST_OK otherwise.
	 */
	public void cancelWeatherUpdate(CityWeatherInfo info, boolean toBeNotify) {
		if (info == null) {
			info = WeatherData.getCityInfo(Gl.getCurrentCityIndex());
		}
		if (weatherUpdater != null) {
			weatherUpdater.cancelLocating();
		}
		EventBus.getDefault().unregister(this);
		if (info.mShowType == CityWeatherInfo.ShowType.ST_UPDATING) {
			if (info.mLastUpdateTimeStamp <= 0) {
				info.mShowType = CityWeatherInfo.ShowType.ST_NEED_BE_UPDATE;
			} else {
				info.mShowType = CityWeatherInfo.ShowType.ST_OK;
			}
		}
		if (toBeNotify) {
			Toast.makeText(getActivity(), R.string.weather_update_cancelled,
					Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Slot 0 is prepared only when its name is empty, so a name already there is kept. The id -99
	 * matches the id of the default location row.
	 */
	private void startLocating() {
		allowAutoLocate = false;
		CityWeatherInfo cityWeatherInfo = WeatherData.getCityInfo(0);
		if (cityWeatherInfo.mCityName == null || cityWeatherInfo.mCityName.equals("")) {
			cityWeatherInfo.Clean();
			cityWeatherInfo.m_cityID = -99;
			cityWeatherInfo.mCityName = ResUtil.getStringById(R.string.now_location);
			cityWeatherInfo.mShowType = CityWeatherInfo.ShowType.ST_NEED_BE_UPDATE;
			cityWeatherInfo.mWeatherMainInfo.mWeatherDescription = "";
			Gl.saveCityInfo(
					0, cityWeatherInfo);
			Gl.setCurrentCityIndex(0);
		}
		showLocatingDialog();
		startLocationUpdate();
	}

	private void startLocationUpdate() {
		// Registering comes before the update starts, so the result event cannot arrive before
		// this fragment listens for it.
		EventBus.getDefault().register(this);
		if (weatherUpdater == null) {
			weatherUpdater = WeatherUpdater.create();
		}
		// The timeout is armed only when the network is available. Without a network slot 0 is
		// reset at once, and the widgets refresh either way.
		if (Util.isNetworkAvailable(getActivity())) {
			locateFinished = false;
			scheduleLocateTimeout(20000);
			weatherUpdater.updateCity(Gl.getCurrentCityIndex());
		} else {
			Toast.makeText(getActivity(), R.string.network_exception,
					Toast.LENGTH_SHORT).show();
			resetLocationCity();
		}
		Util.updateWidgets(getActivity());
	}

	/**
	 * EventBus delivers WeatherUpdateEvent here on the main thread while the fragment is
	 * registered. Setting locateFinished first turns a pending timeout into a no-op, and the
	 * result is handled 10 ms later through uiHandler.
	 */
	public void onEventMainThread(WeatherUpdateEvent event) {
		Message msg = new Message();
		msg.what = ON_LOCATE_RESULT;
		msg.obj = event.getResult();
		locateFinished = true;
		uiHandler.sendMessageDelayed(msg, 10);
	}

	/**
	 * Builds and shows the animated locating dialog.
	 */
	private void showLocatingDialog() {
		View view = View.inflate(getActivity(), R.layout.pop_firstrun_auto_location, null);
		isLocating = true;
		locatingDialog = new Dialog(getActivity(), R.style.myDialogTheme);
		locatingDialog.setContentView(view);
		locatingDialog.getWindow().getAttributes().width = (int) (ResUtil.getDensity() * 210);
		
		TextView tv_loacting_cancle = (TextView)view.findViewById(R.id.pop_cancle);
		ImageView iv_loacting = (ImageView) view.findViewById(R.id.locating_icon);
		// Keeps the moving icon drawn above the two pulsing images.
		iv_loacting.bringToFront();
		ImageView iv_location_big = (ImageView) view.findViewById(R.id.iv_location_big);
		ImageView iv_location_small = (ImageView) view.findViewById(R.id.iv_location_small);
		startLocatingAnimation(iv_loacting, iv_location_big, iv_location_small);
		tv_loacting_cancle.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismissLocatingDialog();
				Toast.makeText(Gl.getAppContext(), R.string.cancle_locating, Toast.LENGTH_SHORT).show();
			}
		});

		// Runs on every dismissal: the cancel text, handleLocateResult and onPause. It resets slot
		// 0 only while locating is unfinished, and it always stops the update and unregisters.
		locatingDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				if (!locateFinished) {
					resetLocationCity();
				}
				cancelWeatherUpdate(null, false);
				locateFinished = true;
			}
		});
		locatingDialog.setCanceledOnTouchOutside(false);
		locatingDialog.show();
	}
	/**
	 * The icon moves between y offsets 10 and 0.1 over 600 ms and reverses. The big image pulses
	 * between alpha 0.4 and 1.0 over 550 ms, and the small one fades from 0.8 to 0.1 over 1200 ms
	 * and restarts. A repeat count of Integer.MAX_VALUE keeps them going while the dialog is up.
	 */
	private void startLocatingAnimation(ImageView iv_loacting, ImageView iv_location_big, ImageView iv_location_small){
		TranslateAnimation translateAnimation = new TranslateAnimation(0, 0, 10, 0.1f);
		translateAnimation.setDuration(600);
		iv_loacting.setAnimation(translateAnimation);
		iv_loacting.startAnimation(translateAnimation);
		translateAnimation.setRepeatCount(Integer.MAX_VALUE);
		translateAnimation.setRepeatMode(Animation.REVERSE);
		
		AlphaAnimation alphaAnimation = new AlphaAnimation(0.4f, 1.0f);
		alphaAnimation.setDuration(600 - 50);
		alphaAnimation.setRepeatCount(Integer.MAX_VALUE);
		alphaAnimation.setRepeatMode(Animation.REVERSE);
		iv_location_big.setAnimation(alphaAnimation);
		iv_location_big.startAnimation(alphaAnimation);
		
		AlphaAnimation alphaAnimation2 = new AlphaAnimation(0.8f, 0.1f);
		alphaAnimation2.setDuration(600 * 2);
		alphaAnimation2.setRepeatCount(Integer.MAX_VALUE);
		alphaAnimation2.setRepeatMode(Animation.RESTART);
		iv_location_small.setAnimation(alphaAnimation2);
		iv_location_small.startAnimation(alphaAnimation2);
		
		alphaAnimation.startNow();
		alphaAnimation2.startNow();
		translateAnimation.startNow();
	}

	/**
	 * Dismissing fires the dialog's dismiss listener, so every caller also gets its cancel and
	 * reset steps.
	 */
	private void dismissLocatingDialog() {
		if (locatingDialog != null) {
			isLocating = false;
			locatingDialog.dismiss();
		}
	}
	@Override 
	public void onAttach(Activity activity){
		super.onAttach(activity);
		// Kept for selectCity, finishActivity and the search response handler.
		this.activity = activity;
	}
	/**
	 * Writes the city into slot pos, makes that slot current, saves the city list and reopens
	 * MainActivity with a fade before finishing. When slot 0 already holds the same id a toast is
	 * shown; id -1 selects the auto-locate wording. The write still goes ahead either way.
	 */
	public void selectCity(int pos, int cityId, String cityName) {
		
		Intent intent = new Intent(activity, MainActivity.class);
		if (WeatherData.getCityInfo(0).m_cityID == cityId) {
			if (cDialogManager != null) {
				cDialogManager.dismiss();
			}
			if (cityId != -1) {
				Toast.makeText(getActivity(), R.string.msg_city_same_city,
						Toast.LENGTH_LONG).show();
			}else{
				Toast.makeText(getActivity(), R.string.msg_city_same_city_auto_locate,
						Toast.LENGTH_LONG).show();
			}
		}
		CityWeatherInfo cityWeatherInfo = WeatherData.getCityInfo(pos);
		cityWeatherInfo.Clean();
		cityWeatherInfo.m_cityID = cityId;
		cityWeatherInfo.mCityName = cityName;
		cityWeatherInfo.mShowType = CityWeatherInfo.ShowType.ST_NEED_BE_UPDATE;
		cityWeatherInfo.mWeatherMainInfo.mWeatherDescription = "";
		Gl.saveCityInfo(pos, cityWeatherInfo);
		Gl.setCurrentCityIndex(pos);
		Util.saveCityList(activity);
		activity.startActivity(intent);
		getActivity().overridePendingTransition(R.anim.fade, R.anim.hold);
		finishActivity();
	}


	/**
	 * Unless locating has failed, it only fills the slot, saves the list and posts an
	 * AddCityEvent; the current index is left as it is.
	 */
	private void addCity(int pos, int cityId, String cityName) {
		if (locateFailed) {
			selectCity(pos, cityId, cityName);
		} else {
			MojiLog.debug(this, "poi = " + pos + ";cityName = "+cityName);
			
			CityWeatherInfo cityWeatherInfo = WeatherData.getCityInfo(pos);
			cityWeatherInfo.Clean();
			cityWeatherInfo.m_cityID = cityId;
			cityWeatherInfo.mCityName = cityName;
			cityWeatherInfo.mShowType = CityWeatherInfo.ShowType.ST_NEED_BE_UPDATE;
			cityWeatherInfo.mWeatherMainInfo.mWeatherDescription = "";
			// A zero timestamp makes cancelWeatherUpdate treat this slot as never updated.
			cityWeatherInfo.mLastUpdateTimeStamp = 0;
			Gl.saveCityInfo(pos, cityWeatherInfo);
			Util.saveCityList(getActivity());
			EventBus.getDefault().post(new AddCityEvent(pos, cityId, cityName));
		}
	}

	private void setListeners() {
		cityGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position,
					long id) {
				// The add is refused once nine or more cities exist.
				if (WeatherData.getCityCount() >= 9) {
					Toast.makeText(Gl.getAppContext(),
							getString(R.string.beyond_max_city_size),
							Toast.LENGTH_LONG).show();

					return;
				}
				// The position indexes searchResults, the same list the adapter is drawing.
				Map<String, Object> cityMap = searchResults.get(position);
				String cityName = (String) cityMap.get("cityName");
				int cityId = (Integer) cityMap.get("cityid");
				MojiLog.debug("AddCityFragment", "cityName = "+cityName+",cityId=" + cityId);

				// A row counts as a duplicate when it is the location row while a -99 city exists,
				// or when its id is already in cityIds. Removing a queued toast first means rapid
				// taps show only one.
				if (hasLocationCity(cityName) || containsCityId(cityId)) {
					uiHandler.removeMessages(SHOW_TOAST);
					uiHandler.sendMessage(uiHandler.obtainMessage(SHOW_TOAST));
					return;
				} else if (TextUtils.isEmpty(searchEditText.getText())) {
					if (noDisplayLocation) {
						if (position == 0) {
							StatUtil.reportTag(STAT_TAG.city_add_locate);
							addCity(cityIndex, cityId, cityName);
						} else {
							StatUtil.reportTag(STAT_TAG.city_add);
							addCity(cityIndex, cityId, cityName);
						}
					} else {
						StatUtil.reportTag(STAT_TAG.city_add);
						addCity(cityIndex, cityId, cityName);
					}
					
					finishActivity();
				} else if (!autoLocate || !locateSucceeded) {
					try {
						StatUtil.reportTag(STAT_TAG.city_add);
						addCity(cityIndex, cityId, cityName);
						finishActivity();
					} catch (Exception e) {
						MojiLog.error(TAG, "", e);
					}
				}
			}
		});
		searchButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Applies the same normalisation as afterTextChanged: the text is lowercased, and
				// an apostrophe or percent sign replaces the whole word with "?", so "o'hare"
				// becomes "?".
				String searchWord = searchEditText.getEditableText().toString()
						.toLowerCase();
				if (searchWord.contains("'") || searchWord.contains("%")) {
					searchWord = "?";
				}
				MojiLog.verbose(TAG, "----afterTextChanged");
				performSearch(searchWord, 1);
			}
		});
	}

	/**
	 * Old results are cleared before anything else, so the empty view shows while a search runs. A
	 * blank word restores the default list; any other word goes online.
	 */
	public void performSearch(String searchWord, int columnNum) {
		if (searchResults != null && !searchResults.isEmpty()) {
			searchResults.clear();
			cityAdapter.notifyDataSetChanged();
		}
		cityGridView.setNumColumns(columnNum);
		cityAdapter.setDisplayMode(1);
		if (TextUtils.isEmpty(searchWord) || Util.isBlank(searchWord)) {
			defaultCityLayout.setVisibility(View.GONE);
			cityAdapter.setCities(buildDefaultCityList());
			cityAdapter.notifyDataSetChanged();
		} else {
			defaultCityLayout.setVisibility(View.GONE);
			searchCityOnline(searchWord);
		}
	}
	
	/**
	 * Replaces searchResults with a new one-row list whose id is -99 and whose name is
	 * locationLabel, and returns that same list so the adapter and the click listener share it.
	 */
	public List<Map<String, Object>> buildDefaultCityList() {
		searchResults = new ArrayList<Map<String, Object>>(1);
		Map<String, Object> cityMap = new HashMap<String, Object>();
		cityMap.put("cityid", -99);
		cityMap.put("cityName", locationLabel);
		searchResults.add(0, cityMap);
		return searchResults;
	}
    

	/**
	 * Hides the soft keyboard before finishing the activity saved in onAttach.
	 */
	public void finishActivity() {
		if (null == inputMethodManager) {
			 inputMethodManager = (InputMethodManager) getActivity()
                     .getSystemService(Activity.INPUT_METHOD_SERVICE);
		}
		if (inputMethodManager.isActive()) {
			if (searchEditText != null) {
				inputMethodManager.hideSoftInputFromWindow(
						searchEditText.getApplicationWindowToken(), 0);
				
			}
		}
		activity.finish();
	}

	@Override
	public void onDestroy() {
		cityDb.close();
		wasPaused = 0;
		MojiLog.verbose(TAG, "onDestroy()");
		// Dropping a pending UPDATE_RESULT keeps handleUpdateResult from running after the
		// fragment is destroyed.
		this.uiHandler.removeMessages(UPDATE_RESULT);
		MojiLog.debug("devtag", "添加完成");
		if (MainActivity.instance != null) {
			MainActivity.instance.showOverflowHelp = false;
		}
		super.onDestroy();
	}

	@Override
	public void onResume() {
		// Retries locating after a pause when the current slot still has id 0 and auto-location is
		// on. Unlike onCreateView, it does not check autoLocate.
		if (wasPaused == 1) {
			if (WeatherData.getCityInfo(Gl.getCurrentCityIndex()).m_cityID == 0) {
				if (Gl.isAutoLocationOn()) {
					startLocating();
				}
			}
		}
		super.onResume();
	}

	@Override
	public void onPause() {
		// The timeout is removed so it cannot fire while paused. Dismissing the dialog resets slot
		// 0 if locating was unfinished, which lets onResume start over.
		uiHandler.removeMessages(ON_LOCATE_TIMEOUT);
		wasPaused = 1;
		MojiLog.verbose(TAG, "onPause()");

		dismissLocatingDialog();
		
		inputMethodManager.hideSoftInputFromWindow(
				searchEditText.getApplicationWindowToken(), 0);
		super.onPause();
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {

	}

	/**
	 * Latest normalised input. The search response handler applies only results whose word equals
	 * this value.
	 */
	private String lastSearchWord = "";

	@Override
	public void afterTextChanged(Editable s) {
		// Lowercases the text; an apostrophe or percent sign turns the whole word into "?".
		String searchWord = s.toString().toLowerCase();
		if (searchWord.contains("'") || searchWord.contains("%")) {
			searchWord = "?";
		}
		MojiLog.verbose(TAG, "----afterTextChanged");
		if (TextUtils.isEmpty(searchWord)) {
			lastSearchWord = "";
			performSearch(searchWord, 1);
		} else {
			lastSearchWord = searchWord;
			performSearch(searchWord, 1);
		}
	}

	/**
	 * Taken once when the view is created; later additions elsewhere are not reflected, apart from
	 * the -99 added by handleLocateResult.
	 */
	private void loadCityIds() {
		cityIds = new ArrayList<Integer>();
		
		 for (int pos = 0; pos < WeatherData.getCityCount(); pos++) {
			 cityIds.add(WeatherData.getCityInfo(pos).m_cityID);
		}
	}

	private boolean containsCityId(int cityId) {
		return cityIds.contains(cityId);
	}

	/**
	 * True only when the normalised name equals locationLabel and some slot already has id -99.
	 */
	private boolean hasLocationCity(String cityname) {
		boolean flag = false;
		if (Util.normalizeCityName(cityname).equals(locationLabel)) {
			for (int i = 0; i < WeatherData.getCityCount(); i++) {
				if (WeatherData.getCityInfo(i).m_cityID == -99) {
					flag = true;
					break;
				}
			}
		}
		return flag;
	}

	/**
	 * Shows the status strip with the given text, and the spinner only when useProgress is true. A
	 * negative resource is ignored, and nothing happens before the views exist.
	 */
	private void setLoadingState(int resource, boolean useProgress) {
		if (configNutLayout != null && airNutLayout != null) {
			if (resource < 0) {
				return;
			}
			configNutLayout.setVisibility(View.VISIBLE);
			airNutLayout.setVisibility(View.VISIBLE);
			int resid;
			if (useProgress) {
				resid = View.VISIBLE;
			} else {
				resid = View.GONE;
			}
			View pbProgress = airNutLayout
					.findViewById(android.R.id.progress);

			pbProgress.setVisibility(resid);
			TextView tvText = (TextView) airNutLayout
					.findViewById(android.R.id.text1);
			tvText.setText(resource);
		}
	}

	private void searchCityOnline(final String searchWord) {
		try {
			// Offline, only the no-network text is shown and no request is sent.
			if (!Util.isNetworkConnected()) {
				setLoadingState(R.string.no_net, false);
				return;
			}

			setLoadingState(R.string.searching_from_net, true);
			JSONObject reqObject = new JSONObject();
			// The request body is a JSON object whose single field is the search word.
			reqObject.put("search_word", searchWord);

			MojiAsynClient.searchCity(getActivity(), reqObject,
					new MojiJsonHttpResponseHandler(getActivity()) {

						@Override
						protected void handleData(JSONObject response)
								throws Exception {
							// The status strip is hidden as soon as data arrives, then shown again
							// with the no-results text if the array is empty.
							configNutLayout.setVisibility(View.GONE);
							airNutLayout.setVisibility(View.GONE);
							if (response != null) {
								JSONArray cityArray = response
										.optJSONArray("city_list");
								ArrayList<Map<String, Object>> tmpResults = new ArrayList<Map<String, Object>>();
								if (cityArray != null) {
									for (int i = 0; i < cityArray.length(); i++) {
										JSONObject cityItem = cityArray
												.optJSONObject(i);
										String cityName = cityItem
												.optString("name");
										// Province and country are joined with a comma; "X" and
										// "Y" give "X, Y".
										String cityProvince = cityItem
												.optString("pname")
												+ ", "
												+ cityItem
														.optString("counname");
										int cityid = cityItem.optInt("id");
										Map<String, Object> cityMap = new HashMap<String, Object>();
										cityMap.put("cityProvince",
												cityProvince);
										cityMap.put("cityName", cityName);
										cityMap.put("cityid", cityid);
										tmpResults.add(cityMap);
									}
									if (cityArray.length() == 0) {
										setLoadingState(
												R.string.search_no_results,
												false);
									}
								}

								// only apply results that match the current input
								if (searchWord.equals(lastSearchWord)) {

									if (searchResults == null) {
										searchResults = new ArrayList<Map<String, Object>>();
									}


									// Any new entry whose cityid is already in searchResults is
									// dropped. With ids 5 and 7 present and a response of 7 and 9,
									// only 9 is appended.
									List<Map<String, Object>> duplicates = new ArrayList<Map<String, Object>>();
									for (int i = 0; i < searchResults.size(); i++) {
										Map<String, Object> old = searchResults
												.get(i);
										for (int j = 0; j < tmpResults.size(); j++) {
											Map<String, Object> newMap = tmpResults
													.get(j);
											if (((Integer) newMap.get("cityid"))
													.intValue() == ((Integer) old
													.get("cityid")).intValue()) {
												duplicates.add(newMap);
												break;
											}
										}
									}
									tmpResults.removeAll(duplicates);
									searchResults.addAll(tmpResults);

									if (cityAdapter != null) {
										cityAdapter.setCities(searchResults);
										cityAdapter.notifyDataSetChanged();
									}
								}

							} else {
								setLoadingState(R.string.search_no_results,
										false);
							}
						}

						// Shows the prompt from errorResponse.rc.p when it can be read; otherwise
						// it falls back to the generic network message.
						@Override
						public void onFailure(int statusCode, Header[] headers,
								Throwable throwable, JSONObject errorResponse) {
							MojiLog.error(TAG, "",throwable);
							boolean handled = false;
							if (errorResponse != null) {
								try {
									MojiLog.debug(TAG, "response = "+errorResponse);
									JSONObject errorRC = errorResponse
											.getJSONObject("rc");
									String errorPrompt = errorRC
											.optString("p");
									showToast(errorPrompt);
									setLoadingState(R.string.no_net, false);
									handled = true;
								} catch (Exception e) {
									MojiLog.error(TAG, "", throwable);
								}
							}
							if (!handled) {
								showErrorResource(R.string.network_exception);
								setLoadingState(R.string.no_net, false);
							}
						}

						@Override
						public void showNetworkError() {
							super.showNetworkError();
							setLoadingState(R.string.no_net, false);
						}

						// Only an rc.c of "0" leads to handleData. Any other code shows rc.p and
						// the no-network text, and a response without an rc object throws and
						// lands in the catch.
						@Override
						public void onSuccess(int statusCode, Header[] headers,
								JSONObject response) {
							try {
								MojiLog.debug(TAG, "response = "+response);
								JSONObject rc = response.getJSONObject("rc");
								String errorCode = rc.optString("c");
								String errorPrompt = rc.optString("p");
								if ("0".equals(errorCode)) {
									handleData(response);
									if (!isActivityGone(activity)) {
										if (activity instanceof BaseFragmentActivity) {
											((BaseFragmentActivity) activity)
													.dismissLoadingDialog();
										}
									}
								} else {
									// Code "5001" also calls BaseAsynClient.resetState before the
									// same toast.
									if("5001".equals(errorCode)) {
										BaseAsynClient.resetState();
										showToast(errorPrompt);
										setLoadingState(R.string.no_net, false);
									}else{
										showToast(errorPrompt);
										setLoadingState(R.string.no_net, false);
									}
									
									MojiLog.debug("devtag", "错误信息：" + errorPrompt);
								}
							} catch (Exception e) {
								MojiLog.error(TAG, "", e);
								showErrorResource(R.string.network_exception);
								setLoadingState(R.string.no_net, false);
							}
						}
					});
		} catch (Exception e1) {
			e1.printStackTrace();
		}
	}


	/**
	 * Draws rows from the list given to setCities; that list is shared, not copied. setCities must
	 * be called before getCount, which initViews does.
	 */
	class CityListAdapter extends BaseAdapter {

		private List<Map<String, Object>> cities;
		private LayoutInflater inflater;
		/**
		 * Starts at 3, a mode that getView ignores, so rows stay blank until setDisplayMode(1).
		 */
		private int displayMode = 3;
		private static final int MODE_DEFAULT = 1;

		public CityListAdapter(Context context) {
			inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		@Override
		public int getCount() {
			return cities.size();
		}

		@Override
		public Object getItem(int position) {
			// Returns the position itself, not the row's map.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		public void setCities(List<Map<String, Object>> cities) {
			this.cities = cities;
		}

		public void setDisplayMode(int mode) {
			this.displayMode = mode;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			// A fresh row is inflated on every call; convertView is not used.
			LinearLayout view = (LinearLayout) inflater.inflate(R.layout.griditem_city, null);
			TextView cityTextView = (TextView) view
					.findViewById(R.id.griditem_city_name);
			Map<String, Object> cityMap = cities.get(position);
			int cityId = (Integer) cityMap.get("cityid");
			String cityName = (String) cityMap.get("cityName");
			// The location row reads as addLabel, a space, then locationLabel.
			if (locationLabel.equals(cityName)) {
				cityName = addLabel + " " + locationLabel;
			}

			String cityProv = (String) cityMap.get("cityProvince");
			if (cityProv == null)
				cityProv = "";

			switch (displayMode) {
			case MODE_DEFAULT:
				// With a province the row reads "Name, Province"; a blank province leaves only the
				// name.
				if (Util.isBlank(cityProv.trim())) {
					cityTextView.setText(cityName);
				} else {
					cityTextView.setText(cityName + ", " + cityProv.trim());
				}
				// Rows whose id is in cityIds get the selected drawable on their right.
				if (containsCityId(cityId)) {
					cityTextView.setCompoundDrawablesWithIntrinsicBounds(0, 0,
							R.drawable.selected_city, 0);
				}
				break;
			default:
				break;
			}
			return view;
		}
	}

}
