/*
 * Screen for managing the saved cities held in WeatherData's nine slots. It lists the filled
 * slots, picks one as the current city and closes, and in edit mode lets rows be dragged to
 * reorder or marked for removal. mCityList is a snapshot rebuilt from the slots by loadCityList
 * after most changes, and CityAdapter reads that field on every call, so reassigning it and
 * notifying the adapter is how the list refreshes. Reordering is saved as soon as a row is
 * dropped. Removals only collect positions until exitEditMode compacts the slots, persists the
 * survivors and hands the removed cities to RemoveCitiesTask for file cleanup off the main thread.
 * SectionController limits where drags may start and keeps the floating row on its side of a
 * divider position, and EventBus events reload the list or redraw rows.
 */
package com.dradenix.moweather.activity.main;

import android.content.Intent;
import android.graphics.Point;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.RotateAnimation;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mobeta.android.dslv.DragSortController;
import com.mobeta.android.dslv.DragSortListView;
import com.mobeta.android.dslv.DragSortListView.DropListener;
import com.mobeta.android.dslv.DragSortListView.RemoveListener;
import com.dradenix.moweather.Gl;
import com.dradenix.moweather.R;
import com.dradenix.moweather.activity.BaseFragmentActivity;
import com.dradenix.moweather.data.enumdata.ALIGN_TYPE;
import com.dradenix.moweather.data.enumdata.ITEM_TYPE;
import com.dradenix.moweather.data.enumdata.STAT_TAG;
import com.dradenix.moweather.data.event.AddCityEvent;
import com.dradenix.moweather.data.event.ChangeCityEvent;
import com.dradenix.moweather.data.event.MessageEvent;
import com.dradenix.moweather.data.event.MessageEvent.TYPE;
import com.dradenix.moweather.data.event.WeatherUpdateEvent;
import com.dradenix.moweather.data.weather.CityWeatherInfo;
import com.dradenix.moweather.data.weather.CityWeatherInfo.ShowType;
import com.dradenix.moweather.data.weather.WeatherData;
import com.dradenix.moweather.util.ResProvider;
import com.dradenix.moweather.util.ResUtil;
import com.dradenix.moweather.util.StatUtil;
import com.dradenix.moweather.util.UiUtil;
import com.dradenix.moweather.util.Util;
import com.dradenix.moweather.util.log.MojiLog;
import com.dradenix.moweather.util.weather.WeatherUpdater;
import com.dradenix.moweather.view.BadgeLayout;
import com.dradenix.moweather.view.liveview.RoundImageView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

/**
 * Handles clicks on the add and edit buttons through onClick; list rows get their own listeners in
 * initListeners.
 */
public class CityManageActivity extends BaseFragmentActivity implements OnClickListener {
	private static final String TAG = CityManageActivity.class.getSimpleName();

	/**
	 * List positions here differ from slot indices whenever a slot below a filled one is empty,
	 * because loadCityList skips empty slots.
	 */
	private List<CityWeatherInfo> mCityList;
	CityAdapter mAdapter;
	/**
	 * Decides how rows are padded and whether their handles show in the adapter, and whether a row
	 * click selects a city or ends editing.
	 */
	public boolean mEditMode = false;
	private DragSortListView mListView;
	private ImageView mAddButton, mEditButton;
	/**
	 * Tag of the row whose delete button is currently expanded, or null when none is; the remove
	 * listener ignores removals while it is null.
	 */
	private ListviewItemTag mLastItemTag;
	private SectionController mFloatViewManager;
	/**
	 * Positions in the city list marked for deletion during one edit session. exitEditMode
	 * resolves them against a freshly loaded list, so they must still be valid indices into it
	 * when editing ends.
	 */
	private ArrayList<Integer> mRemovePositions = new ArrayList<Integer>();
	private ArrayList<Integer> mSelectedPositions = new ArrayList<Integer>();
	public static boolean sEditFlag = false;
	public static boolean sDefaultFlag = Util.getDefaultFlag();
	/**
	 * Same controller object that createSectionController returns into mFloatViewManager.
	 */
	private SectionController mSectionController;
	private DisplayImageOptions mImageOptions;

	/**
	 * DragSortListView calls drop with the start and end row positions once a dragged row is
	 * released. toDataPosition leaves positions below the city count unchanged, so here they are
	 * plain list indices. Example: for [A, B, C], drop(0, 2) removes A giving [B, C], then inserts
	 * it at 2 giving [B, C, A].
	 */
	private DropListener mDropListener = new DropListener() {

		@Override
		public void drop(int from, int to) {
			MojiLog.debug(TAG, "位置" + from + ":" + to);
			if (from < mCityList.size() && to < mCityList.size()) {
				if (from != to) {
					CityWeatherInfo item = mCityList.remove(mAdapter
							.toDataPosition(from));
					mCityList.add(mAdapter.toDataPosition(to), item);
					// The new order is saved at once (slot i holds row i), and the current city
					// stays current at its new slot; the main pager is rebuilt in that order.
					CityWeatherInfo current = WeatherData.getCityInfo(Gl.getCurrentCityIndex());
					for (int i = 0; i < mCityList.size(); i++) {
						Gl.saveCity(i, mCityList.get(i));
					}
					// indexOf gives -1 if the old current city is not in the list, and Math.max
					// turns that into slot 0.
					Gl.setCurrentCityIndex(Math.max(0, mCityList.indexOf(current)));
					if (MainFragment.instance != null && MainFragment.instance.pagerAdapter != null) {
						MainFragment.instance.clearPages();
						MainFragment.instance.mainPager.setCurrentItem(Gl.getCurrentCityIndex());
					}
					mAdapter.notifyDataSetChanged();
				}
			}
		}
	};
	/**
	 * Called by DragSortListView when a row's delete button (the click-remove id set in
	 * createSectionController) is used. Only the position is recorded; the city stays until
	 * exitEditMode. When the marked count reaches the city count, e.g. the third mark among three
	 * cities, the add-city screen opens, and openAddCity first ends edit mode so the removals are
	 * applied.
	 */
	private RemoveListener mRemoveListener = new RemoveListener() {

		public void remove(int which) {
			if (mLastItemTag == null) {
				return;
			}
			MojiLog.debug(TAG, "mLastItemTag.id:" + mLastItemTag.getId()
					+ ",mLastItemTag.name:" + mLastItemTag.getText());
			if (which < mCityList.size()) {
				StatUtil.reportTag(STAT_TAG.city_delete);
				mRemovePositions.add(which);
				if (mRemovePositions.size() == mCityList.size()) {
					openAddCity();
				}
			}
		}
	};

	/**
	 * Read only inside createSectionController, so changing either after setupListView does not
	 * reach the controller.
	 */
	public int mDragInitMode = 0;
	public int mRemoveMode = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Keeps the soft keyboard hidden on entry and pans the window instead of resizing it.
		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN
						| WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
	}

	@Override
	protected void onPostInit() {
		initTitleBar();
	}

	/**
	 * The list reloads only when a result exists with code 0; a null result or any other code
	 * leaves the rows as they are.
	 */
	public void onEventMainThread(WeatherUpdateEvent event) {
		WeatherUpdater.Result result = event.getResult();

		if (result != null && result.code == 0) {
			this.mCityList = loadCityList();
			mAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * selectCity then makes the new city current and finishes, so adding a city returns straight
	 * to the previous screen. event.position is used as an index into the reloaded list, so it
	 * must be below its size.
	 */
	public void onEventMainThread(AddCityEvent event) {
		this.mCityList = loadCityList();
		mAdapter.notifyDataSetChanged();
		selectCity(event.position);
	}

	/**
	 * Only the two new-alarm message types redraw the rows; invalidation makes the list rebuild
	 * every row view.
	 */
	public void onEventMainThread(MessageEvent messageEvent) {
		if (messageEvent.getType() == TYPE.MESSAGE_AIRNUT_NEW_ALARM
				|| messageEvent.getType() == TYPE.MESSAGE_FORCAST_NEW_ALARM)
			mAdapter.notifyDataSetInvalidated();
	}

	/**
	 * Leaving edit mode always goes through exitEditMode so pending removals are applied; entering
	 * swaps the icon to the OK image, unlocks dragging and redraws so handles appear.
	 */
	private void toggleEditMode() {
		if (mEditMode) {
			exitEditMode();
		} else {
			mEditButton.setBackgroundResource(R.drawable.common_ok_selector);
			mEditMode = true;
			// Rows only move up and down while sorting is on; exitEditMode turns it off again.
			getFloatViewManager().setSortEnabled(true);
			getFloatViewManager().setRemoveEnabled(true);
			getListView().setDragEnabled(true);
			mAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * Edit mode is ended first so marked cities are removed before the count is taken. The extra
	 * "cityindex" is the number of filled slots, e.g. 4 with four cities.
	 */
	public void openAddCity() {
		if (mEditMode) {
			exitEditMode();
		}
		Intent intent = new Intent(CityManageActivity.this,
				AddCityFragmentActivity.class);
		Bundle bundle = new Bundle();
		bundle.putInt("cityindex", loadCityList().size());
		bundle.putBoolean("isNoDisplayLocation", true);
		intent.putExtras(bundle);
		startActivity(intent);
	}

	public SectionController getFloatViewManager() {
		return mFloatViewManager;
	}

	public DragSortListView getListView() {
		return mListView;
	}

	/**
	 * The adapter must exist before createSectionController, because the controller's constructor
	 * reads the city count from it for the divider position. The controller serves as both float
	 * view manager and touch listener, and dragging stays off until edit mode.
	 */
	public void setupListView() {
		this.mCityList = loadCityList();
		mAdapter = new CityAdapter();
		mFloatViewManager = createSectionController(mListView);
		mListView.setFloatViewManager(mFloatViewManager);
		mListView.setOnTouchListener(mFloatViewManager);
		mListView.setDragEnabled(false);
		mListView.setAdapter(mAdapter);
	}

	/**
	 * Scans slots 0 to 8 in order and skips those with ST_NOSET or city id 0. Example: slots 0 and
	 * 2 filled gives a list of two, where list index 1 is slot 2.
	 */
	public List<CityWeatherInfo> loadCityList() {
		List<CityWeatherInfo> cityList = new ArrayList<CityWeatherInfo>();
		for (int i = 0; i < 9; i++) {
			if (WeatherData.getCityInfo(i).mShowType == ShowType.ST_NOSET
					|| WeatherData.getCityInfo(i).m_cityID == 0) {
				continue;
			}
			cityList.add(WeatherData.getCityInfo(i));
		}
		return cityList;
	}

	/**
	 * Also stores the controller in mSectionController. Sorting and removal start disabled and are
	 * switched on by toggleEditMode.
	 */
	public SectionController createSectionController(
			DragSortListView listView) {
		mSectionController = new SectionController(listView, mAdapter);
		mSectionController.setClickRemoveId(R.id.item_delete_button);
		mSectionController.setRemoveEnabled(false);
		mSectionController.setSortEnabled(false);
		mSectionController.setDragInitMode(mDragInitMode);
		mSectionController.setRemoveMode(mRemoveMode);
		return mSectionController;
	}

	@Override
	protected void initAttributes() {
		setContentView(R.layout.fragment_city_manage);
	}

	@Override
	protected void initViews() {
		mImageOptions = getImageOptionsBuilder().showImageOnLoading(
				R.drawable.city_mgr_default_face).build();

		// Drop and remove listeners are set before setupListView attaches the adapter and
		// controller.
		mListView = (DragSortListView) findViewById(android.R.id.list);
		mListView.setDropListener(mDropListener);
		mListView.setRemoveListener(mRemoveListener);
		setupListView();
		mAddButton = (ImageView) findViewById(R.id.iv_add);
		mAddButton.setOnClickListener(this);
		mEditButton = (ImageView) findViewById(R.id.iv_edit);
		mEditButton.setOnClickListener(this);
		// Registered only after setupListView has created mAdapter, which the event handlers use;
		// onDestroy unregisters.
		EventBus.getDefault().register(this);
	}

	@Override
	protected void initListeners() {
		// Outside edit mode a tap on a city row selects it and closes the screen; positions at or
		// past the city count are ignored. In edit mode any tap ends editing and applies removals.
		mListView.setOnItemClickListener(new OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				if (!mEditMode) {
					if (position < mCityList.size()) {
						selectCity(position);
					}
				} else {
					exitEditMode();
				}
			}
		});
		// Returning true consumes the long press, so the tap listener does not also run for it.
		mListView.setOnItemLongClickListener(new OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					int position, long id) {
				StatUtil.reportTag(STAT_TAG.city_hold);
				if (!mEditMode) {
					toggleEditMode();
				}
				return true;
			}
		});

	}

	@Override
	protected void initData() {
	}

	/**
	 * The new-alarm count for this city is reset and the title message posted only when it was
	 * nonzero. The tag is built from mCityList, so position must be a valid list index.
	 */
	private void selectCity(int position) {
		Gl.setCurrentCityIndex(position);
		ListviewItemTag itemTag = createItemTag(ITEM_TYPE.SECTION_CITY, position);
		if (Gl.getNewAlarmCount(itemTag) != 0) {
			Gl.setNewAlarmCount(itemTag, 0);
			EventBus.getDefault().post(
					new MessageEvent(TYPE.MESSAGE_TITLE_NEW_ALARM));
		}
		notifyCityChanged(position);
		finish();
	}

	/**
	 * The divider moves to the new city count, one past the last city row; getFloatViewManager
	 * must already be set by setupListView.
	 */
	public void notifyCityChanged(int position) {
		mCityList = loadCityList();
		if (mAdapter != null)
			mAdapter.notifyDataSetChanged();

		getFloatViewManager().setDividerPosition(mCityList.size());

		EventBus.getDefault().post(new ChangeCityEvent(position));
	}

	/**
	 * City tags use the city id and name, so expanded state and alarm counts follow the city
	 * rather than its row. Divider tags use the position and the text "divider"; SECTION_AIRNUT
	 * and a null type give null.
	 */
	private ListviewItemTag createItemTag(ITEM_TYPE type, int position) {
		ListviewItemTag result = null;
		if (type != null) {
			switch (type) {
			case SECTION_DIV:
				result = new ListviewItemTag(type, position, "divider");
				break;
			case SECTION_CITY:
				CityWeatherInfo cwinfo = mCityList.get(position);
				result = new ListviewItemTag(type, cwinfo.m_cityID,
						cwinfo.mCityName);
				break;
			case SECTION_AIRNUT:
				break;
			}
		}
		return result;
	}

	/**
	 * With removals pending, the marked cities are cleared from their slots, the remaining cities
	 * are packed into slots 0 onward and saved, the current city is restored, and the main pager
	 * is rebuilt. In every case editing is then switched off and the list is reloaded from the
	 * slots.
	 */
	public void exitEditMode() {
		mEditButton.setBackgroundResource(R.drawable.common_edit_selector);
		long start = System.currentTimeMillis();
		// 清空page缓存
		if (!mRemovePositions.isEmpty()) {
			// 要删除的城市
			mCityList = loadCityList();
			// Taken before the slots are rebuilt, because the rebuild moves cities to new slots
			// and the index would then point elsewhere.
			CityWeatherInfo city = WeatherData.getCityInfo(Gl.getCurrentCityIndex());
			ArrayList<CityWeatherInfo> cities = new ArrayList<CityWeatherInfo>();
			// Each marked position indexes the list just loaded.
			for (int i = 0; i < mRemovePositions.size(); i++) {
				cities.add(mCityList.get(mRemovePositions.get(i)));
			}
			long start2 = System.currentTimeMillis();
			MojiLog.debug(this, "clearSelectMode start2 = " + (start2 - start));
			// 清理WeatherData
			for (int jj = 0; jj < cities.size(); jj++) {
				CityWeatherInfo city_temp = cities.get(jj);
				// Every slot holding the removed city id is emptied, not just the first match. The
				// slot gets a new empty entry, so the removed city keeps its id for RemoveCitiesTask.
				for (int j = 0; j < 9; j++) {
					if (WeatherData.getCityInfo(j).m_cityID == city_temp.m_cityID) {
						if (WeatherData.getCityInfo(j).mShowType != CityWeatherInfo.ShowType.ST_NOSET) {
							WeatherData.createCityInfo(j);
						}
					}
				}
			}
			long start3 = System.currentTimeMillis();
			MojiLog.debug(this, "clearSelectMode start3 = " + (start3 - start2));
			//删除后的城市和空的城市
			ArrayList<CityWeatherInfo> showCities = new ArrayList<CityWeatherInfo>();
			// Copies each filled slot in slot order and resets every slot to a fresh entry.
			// Example: slots [A, emptied B, C] give showCities [A, C].
			for (int jj = 0; jj < 9; jj++) {
				if (WeatherData.getCityInfo(jj).mShowType != CityWeatherInfo.ShowType.ST_NOSET) {
					showCities.add(WeatherData.getCityInfo(jj));
				}
				WeatherData.createCityInfo(jj);
			}
			// Survivors go into slots 0 onward and are saved one by one; a failed save is only
			// logged. The slots after them are cleared. Continuing the example, A goes to slot 0,
			// C to slot 1, and slots 2 to 8 are cleared.
			for (int newposition = 0; newposition < 9; newposition++) {
				if (newposition < showCities.size()) {
					WeatherData.setCityInfo(newposition,
							showCities.get(newposition));
					try {
						Util.saveCityInfo(showCities.get(newposition), newposition);
					} catch (Exception e) {
						MojiLog.debug(this, "", e);
					}
				} else {
					Util.clearCityInfo(newposition);
				}
			}
			long start4 = System.currentTimeMillis();
			MojiLog.debug(this, "clearSelectMode start4 = " + (start4 - start3));
			mCityList.removeAll(cities);
			// The background task deletes the removed cities' files and re-saves the slot list
			// from mCityList.
			new RemoveCitiesTask(cities).execute();

			// 恢复当前城市
			boolean contains = false;
			// Matched by city id; the loop does not stop at the first match, so with a repeated id
			// the last match sets the index.
			for (int i = 0; i < mCityList.size(); i++) {
				if (city.m_cityID == mCityList.get(i).m_cityID) {
					contains = true;
					Gl.setCurrentCityIndex(i);
				}
			}
			long start5 = System.currentTimeMillis();
			MojiLog.debug(this, "clearSelectMode start5 = " + (start5 - start4));
			// If the current city was removed, the last remaining city becomes current. Example:
			// current C removed from [A, B, C] leaves [A, B], so the index is 1. An empty list
			// gives 0.
			if (!contains) {
				if (mCityList.size() > 0) {
					Gl.setCurrentCityIndex(mCityList.size() - 1);
				} else {
					Gl.setCurrentCityIndex(0);
				}
			}
			MojiLog.debug(this, "clearSelectMode start6 = " + (System.currentTimeMillis() - start5));
			MojiLog.debug(this, "clearSelectMode = " + (System.currentTimeMillis() - start));

			// The pager is rebuilt only when the main fragment and its adapter exist; with no
			// cities left the title is blanked instead of refreshed.
			if (MainFragment.instance != null && MainFragment.instance.pagerAdapter != null) {
				MainFragment.instance.clearPages();
				MainFragment.instance.mainPager.setCurrentItem(Gl.getCurrentCityIndex());
				if (mCityList.size() == 0) {
					MainFragment.instance.titleNameView.setText("");
				} else {
					MainFragment.instance.refreshCurrentCity(Gl.getCurrentCityIndex());
				}
			}
		}

		// Reached whether or not anything was removed, so a reorder alone also reports a changed
		// city list.
		Util.notifyCityListChanged(this);
		mSelectedPositions.clear();
		mRemovePositions.clear();
		mEditMode = false;
		getFloatViewManager().setSortEnabled(false);
		getFloatViewManager().setRemoveEnabled(false);
		getListView().setDragEnabled(false);
		mCityList = loadCityList();
		mAdapter.notifyDataSetChanged();
	}

	@Override
	public void onClick(View v) {
		// The edit button toggles edit mode; the add button opens the add-city screen, ending edit
		// mode first.
		switch (v.getId()) {
		case R.id.iv_edit:
			StatUtil.reportTag(STAT_TAG.city_edit_click);
			toggleEditMode();
			break;
		case R.id.iv_add:
			openAddCity();
			break;
		default:
			break;
		}
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	/**
	 * Unregistering stops EventBus from delivering events to a destroyed activity.
	 */
	@Override
	public void onDestroy() {
		EventBus.getDefault().unregister(this);
		super.onDestroy();
	}

	/**
	 * finish only requests closing, so exitEditMode still runs afterwards and applies pending
	 * edits when the screen is left while editing.
	 */
	@Override
	public void finish() {
		super.finish();
		if (mEditMode) {
			exitEditMode();
		}
	}

	/**
	 * Drag controller that uses R.id.text as the drag handle and refuses drags on the divider row.
	 * It keeps the dragged row on its own side of the divider.
	 */
	public class SectionController extends DragSortController {
		private CityAdapter mAdapter;
		private int mDragPosition;
		/**
		 * Row index of the divider. It starts at the adapter's city count and is updated by
		 * notifyCityChanged.
		 */
		private int mDividerPosition;
		/**
		 * -1 until the first drag measures the floating view; the measured height is then kept for
		 * later drags.
		 */
		private int mFloatHeight = -1;
		DragSortListView mListView;

		public SectionController(DragSortListView dslv, CityAdapter adapter) {
			super(dslv, R.id.text, 0, 0);
			setRemoveEnabled(false);
			this.mListView = dslv;
			this.mAdapter = adapter;
			mDividerPosition = adapter.getCityCount();
		}

		public void setDividerPosition(int dividerPosition) {
			this.mDividerPosition = dividerPosition;
		}

		/**
		 * The base class's handle hit test gives the row under the touch, or a negative value. The
		 * divider row is refused, and only touches in the left third of the list start a drag.
		 * Example: width 900 means x below 300. Returning -1 means no drag.
		 */
		@Override
		public int startDragPosition(MotionEvent ev) {
			int res = super.dragHandleHitPosition(ev);
			// 分割线不支持移动
			if (res == mDividerPosition) {
				res = -1;
			}
			int width = mListView.getWidth();
			if ((int) ev.getX() < width / 3) {
				return res;
			}
			return -1;
		}

		/**
		 * Records the dragged position, which onDragFloatView uses to choose which side of the
		 * divider to clamp to. The background depends on whether the row is above the divider.
		 */
		@Override
		public View onCreateFloatView(int position) {
			mDragPosition = position;
			View v = mAdapter.getView(position, null, mListView);
			if (position < mDividerPosition) {
				v.setBackgroundResource(R.drawable.bg_handle_section2);
			} else {
				v.setBackgroundResource(R.drawable.bg_handle_section1);
			}
			v.getBackground().setLevel(10000);
			return super.onCreateFloatView(position);
		}

		/**
		 * Moving the finger right of the middle stretches the floating row by val = (x - w/2) /
		 * (w/5), never below its first height. Example: w = 1000 and x = 800 give 300 / 200 = 1.5,
		 * so 1.5 times the height; x = 600 gives 0.5 and the height stays.
		 */
		@Override
		public void onDragFloatView(View floatView, Point floatPoint,
				Point touchPoint) {

			final int first = mListView.getFirstVisiblePosition();
			final int lvDivHeight = mListView.getDividerHeight();

			if (mFloatHeight == -1) {
				mFloatHeight = floatView.getHeight();
			}

			// getChildAt takes an index among visible children, so the divider's position is
			// offset by the first visible row; it is null when the divider is off screen, and then
			// no clamping happens.
			View div = mListView.getChildAt(mDividerPosition - first);

			if (touchPoint.x > mListView.getWidth() / 2) {
				float val = (float) (touchPoint.x - mListView.getWidth() / 2)
						/ (float) (mListView.getWidth() / 5);

				// 设置高度
				ViewGroup.LayoutParams lp = floatView.getLayoutParams();
				lp.height = Math.max(mFloatHeight, (int) (val * mFloatHeight));
				Log.d("mobeta", "setting height " + lp.height);

				floatView.setLayoutParams(lp);
			}

			// 分割线越过限制
			if (div != null) {
				// Rows dragged from below the divider stop just under its bottom edge. Other rows
				// stop where their bottom meets its top, with the list divider height as the gap
				// in both cases.
				if (mDragPosition > mDividerPosition) {
					// don't allow floating View to go above
					// section divider
					final int limit = div.getBottom() + lvDivHeight;
					if (floatPoint.y < limit) {
						floatPoint.y = limit;
					}
				} else {
					// don't allow floating View to go below
					// section divider
					final int limit = div.getTop() - lvDivHeight
							- floatView.getHeight();
					if (floatPoint.y > limit) {
						floatPoint.y = limit;
					}
				}
			}
		}

		@Override
		public void onDestroyFloatView(View floatView) {
			// do nothing
		}

		/**
		 * Null motion events are reported as handled and never reach the base class.
		 */
		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2,
				float distanceX, float distanceY) {
			return e1 == null || e2 == null ? true : (super.onScroll(e1, e2,
					distanceX, distanceY));
		}

	}

	/**
	 * Row views for the city list. Row types are chosen by position against the city count: below
	 * it is a city, equal to it is the divider, above it is another type. Delete-button expansion
	 * per city is kept here across view recycling.
	 */
	class CityAdapter extends BaseAdapter {
		/**
		 * Keys are the tag id joined with its text; values say whether that row's delete button is
		 * expanded.
		 */
		private Hashtable<String, Boolean> mExpandedStates = new Hashtable<String, Boolean>();
		/**
		 * Animation objects are shared by all rows. expandItemView and resetItemView set a new
		 * listener on them before each start.
		 */
		RotateAnimation mRotateShow = new RotateAnimation(0, 90,
				Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
				0.5f);
		AlphaAnimation mFadeIn, mFadeOut;
		RotateAnimation mRotateBack, mRotateOut;

		class ViewHolder {
			public RelativeLayout itemLayout;
			public ImageView weatherIconInView;
			public ImageView weatherIconView;
			private LinearLayout addNutLayout;
			private LinearLayout addLayout;
			public RoundImageView cityImage;
			private LinearLayout extraLayout;
			public LinearLayout nameLayout;
			public ImageView handleView;
			public TextView cityNameView;
			public TextView tempRangeView;
			public TextView deleteButton;
			public BadgeLayout badgeLayout;
		}

		public CityAdapter() {
			mRotateShow.setFillEnabled(true);
			mRotateShow.setFillAfter(true);
			mRotateShow.setDuration(300);

			mFadeIn = new AlphaAnimation(0, 1);
			mFadeIn.setFillEnabled(true);
			mFadeIn.setFillAfter(true);
			mFadeIn.setDuration(300);

			mRotateBack = new RotateAnimation(90, 0, Animation.RELATIVE_TO_SELF,
					0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
			mRotateBack.setFillEnabled(true);
			mRotateBack.setFillBefore(true);
			mRotateBack.setFillAfter(true);
			mRotateBack.setDuration(300);

			mRotateOut = new RotateAnimation(0, -90,
					Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
					0.5f);
			mRotateOut.setFillEnabled(true);
			mRotateOut.setFillBefore(true);
			mRotateOut.setFillAfter(true);
			mRotateOut.setDuration(300);

			mFadeOut = new AlphaAnimation(1, 0);
			mFadeOut.setFillEnabled(true);
			mFadeOut.setFillAfter(true);
			mFadeOut.setDuration(300);

		}

		public int getCityCount() {
			return mCityList.size();
		}

		/**
		 * Positions above the city count are shifted back by count + 1; others are unchanged.
		 * Example: with 3 cities, position 5 maps to 1, and positions 0 to 3 map to themselves.
		 */
		private int toDataPosition(int position) {
			return position > mCityList.size() ? position - 1
					- mCityList.size() : position;
		}

		@Override
		public int getCount() {
			return mCityList.size();
		}

		/**
		 * Positions past the city list give null instead of throwing.
		 */
		@Override
		public Object getItem(int i) {
			if (i < mCityList.size()) {
				return mCityList.get(i);
			} else {
				return null;
			}
		}

		@Override
		public long getItemId(int i) {
			return i;
		}

		@Override
		public int getItemViewType(int position) {
			if (position == mCityList.size()) {
				return ITEM_TYPE.SECTION_DIV.ordinal();
			} else if (position < mCityList.size()) {
				return ITEM_TYPE.SECTION_CITY.ordinal();
			} else {
				return ITEM_TYPE.SECTION_AIRNUT.ordinal();
			}
		}

		@Override
		public int getViewTypeCount() {
			return 3;
		}

		/**
		 * The view type comes from getItemViewType, with the divider type kept if the ordinal has
		 * no ITEM_TYPE. The holder is stored under the R.id.item_city_name_handle key because the
		 * plain tag slot holds the row's ListviewItemTag.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			ITEM_TYPE itemType = ITEM_TYPE.SECTION_DIV;
			try {
				itemType = ITEM_TYPE.values()[getItemViewType(position)];
			} catch (Exception e) {
			}

			if (convertView == null) {
				holder = new ViewHolder();
				if (itemType == ITEM_TYPE.SECTION_CITY) {
					convertView = View.inflate(CityManageActivity.this,
							R.layout.list_item_city, null);
					holder.itemLayout = (RelativeLayout) convertView;
					holder.nameLayout = (LinearLayout) convertView
							.findViewById(R.id.item_city_name_layout);
					holder.handleView = (ImageView) convertView
							.findViewById(R.id.item_city_name_handle);
					holder.deleteButton = (TextView) convertView
							.findViewById(R.id.item_delete_button);
					holder.cityNameView = (TextView) convertView
							.findViewById(R.id.item_city_name);
					holder.tempRangeView = (TextView) convertView
							.findViewById(R.id.item_temp_range);
					holder.weatherIconView = (ImageView) convertView
							.findViewById(R.id.item_weather_icon);
					holder.weatherIconInView = (ImageView) convertView
							.findViewById(R.id.item_weather_icon_in);
					holder.badgeLayout = (BadgeLayout) convertView.findViewById(R.id.bl_item_city);
				} else {
					convertView = View.inflate(CityManageActivity.this,
							R.layout.section_div, null);
					holder.addNutLayout = (LinearLayout) convertView
							.findViewById(R.id.ll_div_add_nut);
					holder.addLayout = (LinearLayout) convertView
							.findViewById(R.id.ll_div_add);
				}

				convertView.setTag(R.id.item_city_name_handle, holder);
			} else {
				holder = (ViewHolder) convertView
						.getTag(R.id.item_city_name_handle);
				if(holder.cityImage != null){
					holder.cityImage.setImageResource(R.drawable.city_mgr_default_face);
				}
			}

			// The plain tag is rewritten on every bind so a recycled view carries the identity of
			// the row it now shows.
			ListviewItemTag tag = createItemTag(itemType, position);
			convertView.setTag(tag);
			// Divider rows are always stored as collapsed, with their add layout hidden and their
			// add-nut layout not clickable.
			if (itemType == ITEM_TYPE.SECTION_DIV) {
				setExpanded(tag, false);
				holder.addLayout.setVisibility(View.GONE);
				holder.addNutLayout.setClickable(false);
			} else {
				// Links the handle back to its row view so the handle's click listener can read
				// the row's tag.
				holder.handleView.setTag(R.id.item_delete_button, convertView);

				bindItemView(tag, holder);
				holder.badgeLayout.setAlign(ALIGN_TYPE.RIGHT_CENTER);
				holder.badgeLayout.hideBadge();
				if (itemType == ITEM_TYPE.SECTION_CITY) {
					CityWeatherInfo cwInfo = mCityList.get(position);
					// Cleared first because a recycled row may still show a drawable from another
					// city; a city id of -99 then gets city_item_location before the name.
					holder.cityNameView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
					if (cwInfo != null) {
						if (cwInfo.m_cityID == -99){
							holder.cityNameView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.city_item_location, 0, 0, 0);
						}
							
						if (!mEditMode) {
							// Padding is converted from dp with the screen density, e.g. 16 at
							// density 2 gives 32 pixels; edit mode uses 6 to leave room for the
							// handle.
							holder.nameLayout.setPadding(Math.round(16 * ResUtil.getDensity()), 0, 0, 0);
							// Only outside edit mode is the row at the current city index given
							// the selected background.
							if (Gl.getCurrentCityIndex() == position) {
								holder.itemLayout
										.setBackgroundResource(R.drawable.city_selected_bkg);
							} else {
								holder.itemLayout
										.setBackgroundResource(R.drawable.city_normal_bkg);
							}
						} else {
							holder.nameLayout.setPadding(Math.round(6 * ResUtil.getDensity()), 0, 0, 0);
						}
						holder.cityNameView.setText(cwInfo.mCityName);
						// Each value stays "--" unless it differs from its own check value (-274,
						// 100 and -100). Both limits give "max/min" followed by the degree unit,
						// else the current value is used, else the no-data text.
						String tempMax = "--";
						String tempMin = "--";
						String tempCur = "--";

						try {
							if (cwInfo.mShowType != ShowType.ST_NOSET) {
								boolean isDayTime = UiUtil
										.isDaytime(WeatherData
												.getCityInfo(position));
								holder.weatherIconInView
										.setImageResource(UiUtil.getWeatherIcon(
												cwInfo.mWeatherMainInfo.mWeatherId,
												isDayTime));
								if (cwInfo.mWeatherMainInfo.mLowTemperature != -274) {
									tempMin = ""
											+ ResProvider.formatUnitValue(
													"unit_degree",
													cwInfo.mWeatherMainInfo.mLowTemperature);
								}
								if (cwInfo.mWeatherMainInfo.mHighTemperature != 100) {
									tempMax = ""
											+ ResProvider.formatUnitValue(
													"unit_degree",
													cwInfo.mWeatherMainInfo.mHighTemperature);
								}
								if (cwInfo.mWeatherMainInfo.mCurrentTemperature != -100) {
									tempCur = ""
											+ ResProvider.formatUnitValue(
													"unit_degree",
													cwInfo.mWeatherMainInfo.mCurrentTemperature);
								}

								if (!tempMin.equals("--")
										&& !tempMax.equals("--")) {
									holder.tempRangeView
											.setText(tempMax
													+ "/"
													+ tempMin
													+ ResProvider.getUnitValue("unit_degree"));
								} else if (!tempCur.equals("--")) {
									holder.tempRangeView
											.setText(tempCur
													+ ResProvider.getUnitValue("unit_degree"));
								} else {
									holder.tempRangeView.setText(ResUtil
											.getStringById(R.string.nut_card_no_data));
								}
							} else {
								// Unset slots, and any exception while filling the row below, show
								// the icon for code 999 with the no-data text.
								holder.weatherIconInView
										.setImageResource(UiUtil
												.getWeatherIcon(
														999,
														true));
								holder.tempRangeView.setText(ResUtil
										.getStringById(R.string.nut_card_no_data));
							}
						} catch (Exception e) {
							e.printStackTrace();
							holder.weatherIconInView.setImageResource(UiUtil
									.getWeatherIcon(
											999,
											true));
							holder.tempRangeView.setText(ResUtil
									.getStringById(R.string.nut_card_no_data));
						}
					}
				}
			}
			return convertView;
		}

		/**
		 * Restores the stored expansion, showing the delete button and rotated handle or hiding
		 * them, and installs the handle's toggle listener. Outside edit mode it then forces the
		 * row collapsed and records that, so expansion never outlives edit mode.
		 */
		protected void bindItemView(ListviewItemTag tag, final ViewHolder holder) {

			Boolean isExpanded = isExpanded(tag);
			if (isExpanded != null && isExpanded.booleanValue()) {
				RotateAnimation mRotateShow = new RotateAnimation(0, 90,
						Animation.RELATIVE_TO_SELF, 0.5f,
						Animation.RELATIVE_TO_SELF, 0.5f);
				mRotateShow.setFillEnabled(true);
				mRotateShow.setFillAfter(true);
				mRotateShow.setDuration(0);

				holder.deleteButton.setVisibility(View.VISIBLE);
				holder.handleView.setVisibility(View.VISIBLE);

				if (holder.extraLayout != null)
					holder.extraLayout.setVisibility(View.INVISIBLE);
				if (holder.tempRangeView != null) {
					holder.tempRangeView.setVisibility(View.INVISIBLE);
				}
				holder.handleView
						.setImageResource(R.drawable.city_delete_rotate);
			} else {
				if (holder.extraLayout != null)
					holder.extraLayout.setVisibility(View.VISIBLE);
				if (holder.tempRangeView != null)
					holder.tempRangeView.setVisibility(View.VISIBLE);
				holder.deleteButton.setVisibility(View.GONE);
				holder.handleView.setVisibility(View.GONE);
				holder.handleView
						.setImageResource(R.drawable.city_delete_normal);
			}

			// Expanding a row first collapses the previously expanded one, so at most one delete
			// button is open; mLastItemTag follows the open row. Errors here are logged and
			// ignored.
			holder.handleView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					try {
						View view = (View) v.getTag(R.id.item_delete_button);
						ListviewItemTag tag = (ListviewItemTag) view.getTag();
						Boolean isExpanded = isExpanded(tag);
						if (isExpanded != null && isExpanded.booleanValue()) {
							resetItemView(view);
							mLastItemTag = null;
						} else {
							resetOtherItems(mLastItemTag);
							expandItemView(view);
							mLastItemTag = tag;
						}
					} catch (Exception e) {
						MojiLog.error(TAG, "", e);
					}
				}
			});

			// Clears animations a recycled view may still hold, so a fill-after transform from
			// another row does not stay on screen.
			holder.handleView.clearAnimation();
			holder.deleteButton.clearAnimation();

			// 非编辑模式不显示按钮
			if (!mEditMode) {
				holder.handleView.setVisibility(View.GONE);
				holder.deleteButton.setVisibility(View.GONE);
				if (holder.extraLayout != null)
					holder.extraLayout.setVisibility(View.VISIBLE);
				if (holder.tempRangeView != null)
					holder.tempRangeView.setVisibility(View.VISIBLE);
				setExpanded(tag, false);
			} else {
				holder.handleView.setVisibility(View.VISIBLE);
			}
		}

		/**
		 * Marks the given row collapsed even if it is off screen. Each visible child is read as a
		 * container whose first child's tag is compared, and a matching visible row is animated
		 * closed; getChildAt gives null past the visible children, and those are skipped.
		 */
		protected void resetOtherItems(ListviewItemTag tag) {
			if (tag != null) {
				setExpanded(tag, false);
				for (int i = 0; i < mListView.getCount(); i++) {
					ViewGroup item = (ViewGroup) mListView.getChildAt(i);
					if (item == null || item.getChildCount() == 0) {
						continue;
					}
					View viewTag = item.getChildAt(0);
					if (viewTag != null && viewTag.getTag() != null
							&& viewTag.getTag() instanceof ListviewItemTag) {
						if (tag.isSameItem((ListviewItemTag) viewTag.getTag())) {
							resetItemView(viewTag);
						}
					}
				}
			}
		}

		/**
		 * Acts only when the delete button is visible. The temperature shows again at once; the
		 * button fades out and becomes GONE when the fade ends, and the handle rotates back and
		 * then gets the normal icon.
		 */
		protected void resetItemView(View view) {
			if (view != null) {
				final ImageView handleView = (ImageView) view
						.findViewById(R.id.item_city_name_handle);
				final View deleteButton = view
						.findViewById(R.id.item_delete_button);
				final ListviewItemTag tag = (ListviewItemTag) view.getTag();
				View aibi = null, temRange = null;
				if (tag.getItemType() == ITEM_TYPE.SECTION_AIRNUT) {
				}
				if (tag.getItemType() == ITEM_TYPE.SECTION_CITY) {
					temRange = view.findViewById(R.id.item_temp_range);
				}
				if (deleteButton != null
						&& deleteButton.getVisibility() == View.VISIBLE) {
					if (aibi != null)
						aibi.setVisibility(View.VISIBLE);
					if (temRange != null)
						temRange.setVisibility(View.VISIBLE);
					mFadeOut.setAnimationListener(new AnimationListener() {

						@Override
						public void onAnimationStart(Animation animation) {
						}

						@Override
						public void onAnimationRepeat(Animation animation) {
						}

						@Override
						public void onAnimationEnd(Animation animation) {
							deleteButton.setVisibility(View.GONE);
							deleteButton.clearAnimation();
						}
					});
					mRotateOut.setAnimationListener(new AnimationListener() {

						@Override
						public void onAnimationStart(Animation animation) {
						}

						@Override
						public void onAnimationRepeat(Animation animation) {
						}

						@Override
						public void onAnimationEnd(Animation animation) {
							handleView.clearAnimation();
							handleView
									.setImageResource(R.drawable.city_delete_normal);
						}
					});

					handleView.startAnimation(mRotateOut);
					deleteButton.startAnimation(mFadeOut);
					setExpanded(tag, false);
				}
			}
		}

		/**
		 * Acts only when the delete button is GONE. The button is shown and the temperature hidden
		 * at once; the handle rotates 90 degrees and gets the rotated icon when the animation
		 * ends, and the row is recorded as expanded.
		 */
		protected void expandItemView(View view) {
			if (view != null) {
				final ImageView handleView = (ImageView) view
						.findViewById(R.id.item_city_name_handle);
				final View deleteButton = view
						.findViewById(R.id.item_delete_button);
				final ListviewItemTag tag = (ListviewItemTag) view.getTag();
				View aibi = null, temRange = null;
				if (tag.getItemType() == ITEM_TYPE.SECTION_AIRNUT) {
				}
				if (tag.getItemType() == ITEM_TYPE.SECTION_CITY) {
					temRange = view.findViewById(R.id.item_temp_range);
				}
				if (deleteButton != null
						&& deleteButton.getVisibility() == View.GONE) {
					deleteButton.setVisibility(View.VISIBLE);
					if (aibi != null)
						aibi.setVisibility(View.INVISIBLE);
					if (temRange != null)
						temRange.setVisibility(View.INVISIBLE);
					mFadeIn.setAnimationListener(new AnimationListener() {

						@Override
						public void onAnimationStart(Animation animation) {
						}

						@Override
						public void onAnimationRepeat(Animation animation) {
						}

						@Override
						public void onAnimationEnd(Animation animation) {
							deleteButton.clearAnimation();
						}
					});
					mRotateShow.setAnimationListener(new AnimationListener() {

						@Override
						public void onAnimationStart(Animation animation) {
						}

						@Override
						public void onAnimationRepeat(Animation animation) {
						}

						@Override
						public void onAnimationEnd(Animation animation) {
							handleView.clearAnimation();
							handleView
									.setImageResource(R.drawable.city_delete_rotate);
						}
					});

					handleView.startAnimation(mRotateShow);
					deleteButton.startAnimation(mFadeIn);
					setExpanded(tag, true);
				}
			}
		}

		/**
		 * A null tag is ignored. Example: id 101 with text "Name" is stored under "101Name".
		 */
		protected void setExpanded(ListviewItemTag tag, boolean value) {
			if (tag != null) {
				mExpandedStates.put(tag.getId() + tag.getText(), value);
			}
		}

		/**
		 * Returns null for a key never stored and false for a null tag, so callers test for null
		 * before unboxing.
		 */
		protected Boolean isExpanded(ListviewItemTag tag) {
			if (tag == null) {
				return false;
			}
			return mExpandedStates.get(tag.getId() + tag.getText());
		}
	}

	/**
	 * Runs off the main thread after exitEditMode: deletes the stored file for each removed city
	 * by id, then rewrites the saved city slots from mCityList.
	 */
	private class RemoveCitiesTask extends AsyncTask<Void, Void, Void> {
		private ArrayList<CityWeatherInfo> cities;

		public RemoveCitiesTask(ArrayList<CityWeatherInfo> cities) {
			this.cities = cities;
		}

		@Override
		protected Void doInBackground(Void... params) {
			MojiLog.debug(TAG, "要删除城市的列表大小" + cities.size());
			for (int i = 0; i < cities.size(); i++) {

				CityWeatherInfo cityInfo = cities.get(i);
				WeatherData.removeSerFile(cityInfo.m_cityID);
				MojiLog.debug(TAG, "删除的城市是=" + cityInfo.mCityName + ",城市id="
						+ cityInfo.m_cityID);
			}
			// The clear covers the old count, remaining plus removed, capped at the nine slots.
			// This way no stale entries are left above the new end before the survivors are
			// re-saved.
			// Held on WeatherData's lock, so that the main thread (list, main pager) never reads
			// the slots while they are cleared and not yet saved again.
			synchronized (WeatherData.class) {
				// Example: 3 remaining and 2 removed cities clear slots 0 to 4; 8 remaining and 3
				// removed stop at slot 8.
				for (int i = 0; i < mCityList.size() + cities.size()
						&& i < 9; i++) {
					Gl.clearSavedCity(i);
				}
				for (int i = 0; i < mCityList.size(); i++) {
					Gl.saveCity(i, mCityList.get(i));
				}
			}
			return null;
		}
	}

}
