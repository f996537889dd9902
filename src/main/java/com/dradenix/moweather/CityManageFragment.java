/*
 * Shows the stored cities in a drag-sortable list and keeps each city's mIndex, current-city flag
 * and stored data in step with what the user does. Drag drops and removals reach dropListener and
 * removeListener, which renumber mIndex across the shared cityInfos list and then refresh the
 * adapter on the UI thread. A long press enters a multi-select mode in which item clicks toggle
 * selection, and the delete button removes the selected rows one by one. Each removal callback
 * starts the next removal until the queue is empty, then the handler rebuilds the main tabs and
 * saves the list. Views are bound in onCreateView, and listeners, animations and the adapter are
 * set up in onActivityCreated, so the handlers that use them depend on that order.
 */
package com.dradenix.moweather;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Interpolator;
import android.view.animation.OvershootInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.mobeta.android.dslv.DragSortController;
import com.mobeta.android.dslv.DragSortListView;
import com.mobeta.android.dslv.DragSortListView.DropListener;
import com.mobeta.android.dslv.DragSortListView.RemoveListener;
import com.dradenix.moweather.data.CityInfo;
import com.dradenix.moweather.data.CityInfoManager;
import com.dradenix.moweather.data.WeatherDataManager;
import com.dradenix.moweather.common.EventManager;
import com.dradenix.moweather.util.log.MojiLog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import com.dradenix.moweather.activity.main.MainActivity;

public class CityManageFragment extends Fragment {
	

    public static final String CITY_ID = "city_id";
    public static final String CITY_NAME = "city_name";
    public static final String REGION = "region";
    public static final String COUNTRY = "country";
    
    private CityManageSubscriber subscriber;
    static final String TAG = CityManageFragment.class.getSimpleName();
    DragSortListView listView;
    CityListAdapter adapter;
    /**
     * True while in selection mode. Item clicks then toggle selection instead of switching the
     * current city.
     */
    public boolean mMultiMode = false;
    TextView titleText;
    ImageView deleteButton;
    public ImageView okButton;
    /**
     * List positions picked in selection mode. They are matched against mIndex elsewhere, so a
     * position is treated as an mIndex value.
     */
    ArrayList<Integer> selectedIndexes = new ArrayList<Integer>();
    /**
     * Set once SettingActivity is started. While it is true, the settings button only clears
     * selection mode.
     */
    public static boolean mIsSettingOpen = false;
    /**
     * Renumbers mIndex on every city instead of reordering the list. For from=3, to=1, the city at
     * 3 becomes 1 and cities at 1 and 2 move to 2 and 3. For from=1, to=3, the city at 1 becomes 3
     * and cities at 2 and 3 move to 1 and 2. A drop onto the same slot changes nothing and skips
     * the refresh.
     */
    private DropListener dropListener = new DropListener() {
        @Override
        public void drop(int from, int to) {
        	MojiLog.d(TAG, "from="+from+",to="+to);
        	long starttime = System.currentTimeMillis();
        	if (from != to) {
        		for (int i = 0; i < cityInfos.size(); i++) {
        			if (from > to) {
        				if (cityInfos.get(i).mIndex == from) {
        					cityInfos.get(i).mIndex = to;
        				} else {
        					if (cityInfos.get(i).mIndex < from && cityInfos.get(i).mIndex >= to) {
        						cityInfos.get(i).mIndex += 1;
        					}
        				}
        			}
        			else if (from < to) {
        				if (cityInfos.get(i).mIndex == from) {
        					cityInfos.get(i).mIndex = to;
        				} else {
        					if (cityInfos.get(i).mIndex <= to && cityInfos.get(i).mIndex > from) {
        						cityInfos.get(i).mIndex -= 1;
        					}
        				}
        			}
        		}
        		
        		for (int i = 0; i < cityInfos.size(); i++) {
        			MojiLog.d(TAG, "name="+cityInfos.get(i).mCityName+",index="+cityInfos.get(i).mIndex);
        		}
        		
        	   // The adapter refresh is posted to the UI thread, so it runs there whichever thread
        	   // delivers the drop.
        	   getActivity().runOnUiThread(new Runnable() {

    				@Override
    				public void run() {
    					adapter.notifyDataSetChanged();	
    				}
            		
            	});
        	}
        	
        	long endtime = System.currentTimeMillis();
        	MojiLog.d(TAG, "drop time length="+(endtime-starttime));
            
        }
    };

    /**
     * Runs once per listView.removeItem call. It also drives the batch delete by removing the next
     * queued position each time, until removeIndex reaches 0.
     */
    private RemoveListener removeListener = new RemoveListener() {
        @Override
        public void remove(int which) {
        	long starttime = System.currentTimeMillis();
        	CityInfo cityInfo = null;
        	// In a single pass, finds the city at the removed slot and shifts every later city
        	// down one. For example, removing 1 from 0..3 turns 2 and 3 into 1 and 2.
        	for (int i = 0; i < cityInfos.size(); i++) {
        		if (cityInfos.get(i).mIndex == which) {
        			cityInfo = cityInfos.get(i);
        		} else if (cityInfos.get(i).mIndex > which) {
        			cityInfos.get(i).mIndex -= 1;
        		}
        	}

        	if (cityInfo != null) {
        		boolean success = CityInfoManager.deleteCityInfo(cityInfo);       	
                WeatherDataManager.deleteWeatherData(cityInfo);
        		// The current flag is reassigned only if the removed city was current and its
        		// delete succeeded. The city now at the same slot is preferred, else the one
        		// before it. If three entries remain and the removed index was 3, then 3 > 3
        		// fails, so index 2 becomes current.
        		if (cityInfos.size() != 0 && cityInfo.mIsCurrentIndex && success) {
        			if (cityInfos.size() > cityInfo.mIndex) {
            			for (int i = 0; i < cityInfos.size(); i++) {
                			if (cityInfos.get(i).mIndex == cityInfo.mIndex) {
                				cityInfos.get(i).mIsCurrentIndex = true;
                			}
                		}
            		} else {
            			for (int i = 0; i < cityInfos.size(); i++) {
                			if (cityInfos.get(i).mIndex == cityInfo.mIndex-1) {
                				cityInfos.get(i).mIsCurrentIndex = true;
                			}
                		}
            		}
        		}	
        	}

    		for (int i = 0; i < cityInfos.size(); i++) {
    			MojiLog.d(TAG, "name="+cityInfos.get(i).mCityName+",cityId="+cityInfos.get(i).mCityId+",index="+cityInfos.get(i).mIndex+",isCurrentIndex="+cityInfos.get(i).mIsCurrentIndex);
    		}
    		
    	   getActivity().runOnUiThread(new Runnable() {

				@Override
				public void run() {
					adapter.notifyDataSetChanged();	
				}
        		
        	});
    		// removeQueue is null for any removal not started by the delete button, so only batch
    		// deletes continue here.
    		if (removeQueue != null) {
    			MojiLog.d(TAG, "lastIndex="+removeIndex);
    	    	// Walks the sorted queue from its end toward 0. With sorted [1,2,4], 4 is removed
    	    	// first, then 2, then 1; a fourth callback finds removeIndex 0 and finishes the
    	    	// batch.
    	    	if (removeIndex > 0) {
        			removeIndex -= 1;
        			int n = removeQueue[removeIndex];
        			listView.removeItem(n, 400);
        			MojiLog.d(TAG, "remove index="+n);
        		} else {
        			removeQueue = null;
        			MojiLog.d(TAG, "indexs="+removeQueue);
        			// Message -1 reaches the handler 500 ms after the last removal of the batch.
        			handler.sendEmptyMessageDelayed(-1, 500);

        		}
    		}
    		
        	long endtime = System.currentTimeMillis();
        	MojiLog.d(TAG, "remove time length="+(endtime-starttime));
            
        }
    };
    
    public DragSortController getController() {
        return dragController;
    }

    /**
     * Read only by buildController, so changing these after onCreateView does not affect the
     * controller already built.
     */
    public int dragStartMode = 1;
    public int removeMode = 0;
    DragSortController dragController;
    
    protected int getLayoutId() {
        return R.layout.city_manage_fragment;
    }
   
    public static CityManageFragment newInstance() {
    	CityManageFragment f = new CityManageFragment();
        return f;
    }
    
    /**
     * Shared by every listener in this class. It is replaced by setListAdapter and changeCity.
     */
    List<CityInfo> cityInfos; 
    
    /**
     * Needs listView, so it can only run after onCreateView.
     */
    public void setListAdapter() {
    	cityInfos = CityInfoManager.getAllCityInfos();
    	adapter = new CityListAdapter(this);
    	listView.setAdapter(adapter);
    }
    
    /**
     * Dragging starts from the drag_handle view. Removal and sorting are switched off in the
     * controller, so rows leave the list only through listView.removeItem calls.
     */
    public DragSortController buildController(DragSortListView dslv) {
        DragSortController controller = new DragSortController(dslv);
        controller.setDragHandleId(R.id.drag_handle);
        controller.setClickRemoveId(R.id.cancel);
        controller.setRemoveEnabled(false);
        controller.setSortEnabled(false);
        controller.setDragInitMode(dragStartMode);
        controller.setRemoveMode(removeMode);
        return controller;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, 
            Bundle savedInstanceState) 
    {
        View v = inflater.inflate(getLayoutId(), container, false);
        listView = (DragSortListView) v.findViewById(android.R.id.list);
        deleteButton = (ImageView) v.findViewById(R.id.delete_button);
        okButton = (ImageView) v.findViewById(R.id.ok_button);
        titleText = (TextView) v.findViewById(R.id.title);
        View settingButton = v.findViewById(R.id.choose_button);
        settingButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				clearSelectMode();
				if(!mIsSettingOpen) {
					Intent intent = new Intent(getActivity(), SettingActivity.class);
		  		    startActivity(intent);
		  		  mIsSettingOpen = true;
				}	
			}
		});

        dragController = buildController(listView);

        // The same controller creates the floating view and handles touches, so drags start from
        // the handle.
        listView.setFloatViewManager(dragController);
        listView.setOnTouchListener(dragController);
        listView.setDragEnabled(true);

        LinearLayout addFoot =  createFooterView();
        listView.addFooterView(addFoot);
        return v;
    }

	/**
	 * Sizes are given in dp and scaled by screen density. At density 2, the row is 90 px tall and
	 * each child has a 22 px left margin.
	 */
	private LinearLayout createFooterView(){
    	float density = getResources().getDisplayMetrics().density;
        LinearLayout addFoot = new LinearLayout(getActivity());
        AbsListView.LayoutParams params = new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,(int)(45 * density));
        addFoot.setLayoutParams(params);
        addFoot.setOrientation(LinearLayout.HORIZONTAL);
        ImageView addIcon = new ImageView(getActivity());
        LinearLayout.LayoutParams addIconParam = new LinearLayout.LayoutParams(
        		ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        addIconParam.gravity = Gravity.CENTER_VERTICAL;
        addIconParam.leftMargin = (int) (11 * density);
        addIcon.setLayoutParams(addIconParam);
        addIcon.setImageResource(R.drawable.ic_add_location);
        addFoot.addView(addIcon);
        
        TextView addText = new TextView(getActivity());
        LinearLayout.LayoutParams addTextParam = new LinearLayout.LayoutParams(
        		ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        addTextParam.gravity = Gravity.CENTER_VERTICAL;
        addTextParam.leftMargin = (int) (11 * density);
        addText.setLayoutParams(addTextParam);
        addText.setText(R.string.add_city);
        addText.setTextColor(0xffdddcdc);
        addText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 17);
        addFoot.addView(addText);
        addFoot.setBackgroundResource(R.drawable.addlocation_btn);
        addFoot.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				clearSelectMode();
				// Opens AddLocationActivity only while the stored list holds 8 or fewer cities.
				// Otherwise it shows the max_city toast.
				int citys = CityInfoManager.getAllCityInfos().size();
			  	if (citys <= 8) {
		  		    Intent intent = new Intent(getActivity(), AddLocationActivity.class);
		  		    startActivity(intent);
			  	} else {
			  		Toast.makeText(getActivity(), getString(R.string.max_city), Toast.LENGTH_LONG).show();
			  	}
			}
		});
        return addFoot;
    }
    
    /**
     * These stay null until initAnimations runs in onActivityCreated. The long-click and button
     * handlers rely on them.
     */
    TranslateAnimation slideInFromLeft = null;
    TranslateAnimation slideInFromRight = null;
    TranslateAnimation slideOutToLeft = null;
    TranslateAnimation slideOutToRight = null;
    private void initAnimations() {
    	slideInFromLeft = new TranslateAnimation(Animation.RELATIVE_TO_SELF, -1.0f, Animation.RELATIVE_TO_SELF, 0.0f,
    			Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f);
    	slideInFromLeft.setDuration(300);
    	// With fill-after set, the views stay at their end offset once an animation finishes.
    	// clearSelectMode clears them back.
    	slideInFromLeft.setFillEnabled(true);
    	slideInFromLeft.setFillAfter(true);

    	slideInFromRight = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 1.0f, Animation.RELATIVE_TO_SELF, 0.0f,
    			Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f);
    	slideInFromRight.setDuration(300);
    	slideInFromRight.setFillEnabled(true);
    	slideInFromRight.setFillAfter(true);
    	
    	Interpolator overshoot = new OvershootInterpolator();
    	slideInFromLeft.setInterpolator(overshoot);
    	slideInFromRight.setInterpolator(overshoot);

    	slideOutToLeft = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, -1.0f,
    			Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f);
    	slideOutToRight = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 1.0f,
    			Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f);
    	
    	Interpolator accelerator = new AccelerateInterpolator();
    	slideOutToLeft.setInterpolator(accelerator);
    	slideOutToLeft.setDuration(300);
    	slideOutToLeft.setFillEnabled(true);
    	slideOutToLeft.setFillAfter(true);
    	
    	slideOutToRight.setInterpolator(accelerator);
    	slideOutToRight.setDuration(300);
    	slideOutToRight.setFillEnabled(true);
    	slideOutToRight.setFillAfter(true);
    	
    	// Both slide-out animations share this listener, so leaving selection mode finishes with
    	// clearSelectMode hiding the buttons and resetting state.
    	AnimationListener l = new AnimationListener() {
			
			@Override
			public void onAnimationStart(Animation a) {
			}
			
			@Override
			public void onAnimationRepeat(Animation a) {
			}
			
			@Override
			public void onAnimationEnd(Animation a) {
				clearSelectMode();
			}
		};
		
		slideOutToLeft.setAnimationListener(l);
		slideOutToRight.setAnimationListener(l);
    }
    
    @SuppressWarnings("deprecation")
	@Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (subscriber == null)
            subscriber = new CityManageSubscriber(this);
        // Unsubscribing first keeps a repeated onActivityCreated from registering the same
        // subscriber a second time.
        EventManager.getInstance().unSubscribe(subscriber);
        EventManager.getInstance().subscribe(subscriber);
        listView.setDropListener(dropListener);
        listView.setRemoveListener(removeListener);
        
        initAnimations();
        // Animations and the adapter are created before the click listeners below, which use both.
        setListAdapter();
        
        listView.setOnItemClickListener(new OnItemClickListener(){

    		@Override
    		public void onItemClick(AdapterView<?> parent, View itemView, int position,
    				long id) {
    			// In normal mode a tap makes that row's city current and then calls toggle on the
    			// host, which must be a MainActivity.
    			if (!mMultiMode) {
    				long starttime = System.currentTimeMillis();
    				changeCity(position);
        			((MainActivity)getActivity()).toggle();
        			long endtime = System.currentTimeMillis();
        			MojiLog.d(TAG, "item click time length="+(endtime-starttime));
    			} else {
    				if (!selectedIndexes.contains(position)) {
    					selectedIndexes.add(position);
    					MojiLog.d(TAG, "按下"+position);
    					itemView.findViewById(R.id.drag_handle).setBackgroundResource(R.drawable.manage_select_drag_handle_press);
    				} else {
    					selectedIndexes.remove((Integer)position);
    					CityInfo cityInfo = null;
    			    	// Finds the city whose mIndex equals the tapped position; if several
    			    	// match, the last one wins. Its current flag decides which unselected
    			    	// handle background is restored.
    			    	for (int i = 0; i < cityInfos.size(); i++) {
    			    		cityInfo = (cityInfos.get(i).mIndex == position) ? cityInfos.get(i) : cityInfo;
    			    	}
    					if (cityInfo.mIsCurrentIndex) {
    						MojiLog.d(TAG, "取消"+position+",为当前城市");
    						itemView.findViewById(R.id.drag_handle).setBackgroundResource(R.drawable.manage_select_drag_handle_current_normal);
    					} else {
    						MojiLog.d(TAG, "取消"+position+",不是当前城市");
    						itemView.findViewById(R.id.drag_handle).setBackgroundResource(R.drawable.manage_select_drag_handle_normal);
    					}
    					
    				}
    			}
    			
    		}
    	});

        listView.setOnItemLongClickListener(new OnItemLongClickListener() {

    		@Override
    		public boolean onItemLongClick(AdapterView<?> cityList, View cityItem,
    				int index, long cityItemIndex) {
				// Selection mode is entered only once; further long presses while in it change
				// nothing. Returning false leaves the long press unconsumed.
				if (!mMultiMode) {
					mMultiMode = true;
					deleteButton.setVisibility(View.VISIBLE);
					okButton.setVisibility(View.VISIBLE);
					titleText.startAnimation(slideInFromLeft);
					okButton.startAnimation(slideInFromLeft);
					deleteButton.startAnimation(slideInFromRight);
					
				}
    			return false;
    		}
    	});
        
        deleteButton.setOnClickListener(new View.OnClickListener() {

    		@Override
    		public void onClick(View v) {
    			// Positions are sorted ascending and removed from the highest down, so each
    			// removal leaves the lower queued positions where they were. Only the first
    			// removal starts here; removeListener chains the rest.
    			if (selectedIndexes.size() > 0) {
    				Integer[] indexs = new Integer[selectedIndexes.size()];
    				selectedIndexes.toArray(indexs);
    				Arrays.sort(indexs);
    				removeQueue = indexs;
    				removeIndex = removeQueue.length-1;
    				int first = removeQueue[removeIndex];
    				listView.removeItem(first, 400);
    				
    			}
    			// Selection mode ends at once, while the queued removals keep running through the
    			// remove callbacks.
    			deleteButton.startAnimation(slideOutToRight);
    			titleText.startAnimation(slideOutToLeft);
    			okButton.startAnimation(slideOutToLeft);
    			selectedIndexes.clear();
				mMultiMode = false;
				
    		}
    	});
        
        okButton.setOnClickListener(new View.OnClickListener() {

    		@Override
    		public void onClick(View v) {
    			deleteButton.startAnimation(slideOutToRight);
    			titleText.startAnimation(slideOutToLeft);
    			okButton.startAnimation(slideOutToLeft);
    			selectedIndexes.clear();
				mMultiMode = false;
				// The refresh redraws the rows so selected handle backgrounds return to normal.
				adapter.notifyDataSetChanged();
    		}
    	});

    }
    
    // Sorted positions of a batch delete; removeIndex points at the one removed last.
    Integer[] removeQueue;
    /**
     * Counts down from the last queue slot to 0, once per finished removal.
     */
    int removeIndex ;
    
    Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			// Sent once a batch delete has finished: rebuild the tabs and store the new city list.
			if (msg.what == -1) {
				// The tabs are rebuilt only when the main activity and its tabs adapter exist. The
				// city list is saved either way.
				if (MainActivity.instance != null && MainActivity.instance.mTabsAdapter != null) {
					MainActivity.instance.reCreateAdapter();
				}
				CityInfoManager.saveAllCityInfoToDB();
			}
		};
	};
  
    
    /**
     * Reloads the list from CityInfoManager and marks as current every city whose mIndex equals
     * index, clearing the flag on all others. The null check allows calls before setListAdapter
     * has created the adapter.
     */
    public void changeCity(int index) {
    	cityInfos = CityInfoManager.getAllCityInfos();
    	for (int i = 0; i < cityInfos.size(); i++) {
    		if (cityInfos.get(i).mIndex == index) {
    			cityInfos.get(i).mIsCurrentIndex = true;
    		} else {
    			cityInfos.get(i).mIsCurrentIndex = false;
    		}
    	}
    	if (adapter != null) {
    		adapter.notifyDataSetChanged();
    	}
    }
    
	/**
	 * Clearing the animations drops their fill-after offsets. The delete and ok buttons are
	 * hidden, while the title stays visible. This needs the views from onCreateView and the
	 * adapter from onActivityCreated.
	 */
	public void clearSelectMode() {
		deleteButton.clearAnimation();
		titleText.clearAnimation();
		okButton.clearAnimation();
		deleteButton.setVisibility(ImageView.GONE);
		okButton.setVisibility(ImageView.GONE);
		selectedIndexes.clear();
		mMultiMode = false;
		adapter.notifyDataSetChanged();
    }
    
    @Override
    public void onResume() {
    	// Relies on onActivityCreated having created the adapter before the first resume.
    	adapter.notifyDataSetChanged();
    	super.onResume();
    }
    
    @Override
    public void onDestroy()
    {
        // Removes the registration made in onActivityCreated, so the subscriber holds no reference
        // after destruction.
        if (subscriber != null)
            EventManager.getInstance().unSubscribe(subscriber);
        super.onDestroy();
    }
}
