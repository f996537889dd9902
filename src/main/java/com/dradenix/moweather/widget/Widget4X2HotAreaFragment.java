/*
 * Settings page for the four hot areas of the 4x2 widget, stored as slots 1 to 4 under the "4x2"
 * key. Four radio buttons act as a hand-managed group. Tapping one checks only that radio and
 * moves the list check to that slot's stored package, using a built-in package per slot when
 * storage holds "default|default". A list tap then saves the name and package for whichever radio
 * is checked and updates that slot's title. updateItems refills all four titles from storage
 * through getAreaName.
 */
package com.dradenix.moweather.widget;

import android.annotation.TargetApi;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import com.dradenix.moweather.R;
import com.dradenix.moweather.common.Logger;
import com.dradenix.moweather.common.StatusBarUtil;

@TargetApi(8)
public class Widget4X2HotAreaFragment extends WidgetHotAreaBaseFragment
		implements View.OnClickListener{

	private static final String TAG = Widget4X2HotAreaFragment.class.getSimpleName();
	
	private RadioButton firtRadioButton;
	private RadioButton secondRadioButton;
	private RadioButton thirdRadioButton;
	private RadioButton fourthRadioButton;
	private TextView firtTitle;
	private TextView secondTitle;
	private TextView thirdTitle;
	private TextView fourthTitle;
	/**
	 * Holds the four radios in slot order so initView can uncheck every radio except the one
	 * tapped.
	 */
	private RadioButton[] radioArray;
	
	private ImageView shakeImage;
	private ImageView shakeButton;

	/**
	 * Inflates the 4x2 layout into the container from the base class, routes the four radios and
	 * the shake button to this listener, and keeps the title views that onItemClick and
	 * updateItems write. It must run before onClick or onItemClick, which read these fields.
	 */
	private void initLayout(LinearLayout relativeLayout) {

		@SuppressWarnings("deprecation")
		FrameLayout viewLayout = (FrameLayout) LayoutInflater.from(context)
				.inflate(R.layout.widget_hot_area_grid_navi_4x2, null);
		viewLayout.setLayoutParams(new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.FILL_PARENT,
				FrameLayout.LayoutParams.FILL_PARENT));
		relativeLayout.addView(viewLayout);

		shakeImage = (ImageView) viewLayout.findViewById(R.id.shakeimage_top);
		
		firtRadioButton = (RadioButton) viewLayout
				.findViewById(R.id.first_radio);
		firtRadioButton.setOnClickListener(this);
		
		secondRadioButton = (RadioButton) viewLayout
				.findViewById(R.id.second_radio);
		secondRadioButton.setOnClickListener(this);
		
		thirdRadioButton = (RadioButton) viewLayout
				.findViewById(R.id.third_radio);
		thirdRadioButton.setOnClickListener(this);
		
		fourthRadioButton = (RadioButton) viewLayout
				.findViewById(R.id.fourth_radio);
		fourthRadioButton.setOnClickListener(this);
		
		shakeButton = (ImageView) viewLayout.findViewById(R.id.shakebutton_top);
		shakeButton.setOnClickListener(this);
		
		// The array is built only after all four radios are found; a radio left out of it would
		// never be unchecked by initView.
		radioArray = new RadioButton[] {firtRadioButton, secondRadioButton, thirdRadioButton,
			fourthRadioButton};

		firtTitle = (TextView) viewLayout.findViewById(R.id.title_first);
		
		secondTitle = (TextView) viewLayout.findViewById(R.id.title_second);
		
		thirdTitle = (TextView) viewLayout.findViewById(R.id.title_third);
		
		fourthTitle = (TextView) viewLayout.findViewById(R.id.title_fourth);
	}

	@Override
	protected void inflateLayout(LinearLayout relativeLayout) {
		initLayout(relativeLayout);
	}
	
	@Override
	public void setAdapter(CharSequence[] appNameList) {
		super.setAdapter(appNameList);
		// When the adapter is set, the list check follows slot 1's stored package, not whichever
		// radio is checked.
		String packageStr = StatusBarUtil.getHotAreaCustomLoaderValue(1, "4x2");
		setListChecked(packageStr);
	}
	
	/**
	 * 只选中被点击的按钮，其余取消选中
	 */
	private void initView(View view) {
		// The comparison is by reference with the clicked view: that radio is checked and every
		// other radio in radioArray is unchecked.
		for (RadioButton radioButton : radioArray) {
			if (radioButton == view) {
				radioButton.setChecked(true);
			} else {
				radioButton.setChecked(false);
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.first_radio:
			initView(v);
			String hotAreaPackage4X2A = 
				StatusBarUtil.getHotAreaCustomLoaderValue(1, "4x2");
			// "default|default" marks a slot with no user choice. It is replaced by slot 1's
			// built-in package so the matching row is checked. If that package is also absent,
			// getIndexOfList returns 0 and the first row is checked.
			if (hotAreaPackage4X2A.equals("default|default")) {
				hotAreaPackage4X2A = "phone_clock|phone_clock";
			}
			setListChecked(hotAreaPackage4X2A);
 			break;

		case R.id.second_radio:
			initView(v);
			String hotAreaPackage4X2B = 
				StatusBarUtil.getHotAreaCustomLoaderValue(2, "4x2");
			if (hotAreaPackage4X2B.equals("default|default")) {
				hotAreaPackage4X2B = "phone_calendar|phone_calendar";
			}
			// Of the four slots, only slot 2 logs its resolved package.
			Logger.d(TAG, "hotare4X2B = " + hotAreaPackage4X2B);
			setListChecked(hotAreaPackage4X2B);
			break;

		// The cases are out of slot order; this has no effect because each case ends with break.
		case R.id.fourth_radio:
			initView(v);
			String hotAreaPackage4X2D = 
					StatusBarUtil.getHotAreaCustomLoaderValue(4, "4x2");
			if (hotAreaPackage4X2D.equals("default|default")) {
				hotAreaPackage4X2D = "changecity|changecity";
			}
			setListChecked(hotAreaPackage4X2D);
			break;

		case R.id.third_radio:
			initView(v);
			String hotAreaPackage4X2C = 
					StatusBarUtil.getHotAreaCustomLoaderValue(3, "4x2");
			if (hotAreaPackage4X2C.equals("default|default")) {
				hotAreaPackage4X2C = "updatenow|updatenow";
			}
			setListChecked(hotAreaPackage4X2C);
			break;
	
		case R.id.shakebutton_top:
			shakeAnim(shakeImage);
			break;
			
		default:
			break;
		}
	}

	/**
	 * Returns the list name whose package matches the slot's stored package, or else the name
	 * saved for that slot. Unlike the 4x1 page, it does not replace the app's own name with a
	 * label.
	 */
	private String getAreaName(int section, String configM) {
		String name;
		String packageName = StatusBarUtil.getHotAreaCustomLoaderValue(section, configM);
		int position = -1;
		CharSequence[] packages = setting.getAppPackageList();
		for (int i = 0; i < packages.length; i++) {
			if (packages[i].equals(packageName)) {
				position = i;
				break;
			}
		}
		if (position != -1) {
			name = setting.getAppNameList()[position].toString();
		} else {
			name = StatusBarUtil.getHotAreaCustomLoaderName(section, configM);
		}
		return name;
	}
	
	@TargetApi(8)
	@Override
	protected void setLayoutWeights(LinearLayout listLayout, LinearLayout linearLayout) {
		// Weights here are 3 for the list and 4 for the other panel, against 2 and 1 on the 4x1
		// page.
		listLayout.setLayoutParams(new LinearLayout.LayoutParams(
			LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, 3f));
		linearLayout.setLayoutParams(new LinearLayout.LayoutParams(
			LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, 4f));
	}
	
	@Override
	public void onItemClick(AdapterView<?> adapterView, View view,
			int position, long id) {
		//先获得Name
		String name = setting.getAppNameList()[position].toString().trim();
		Logger.d("tonglei", "name tong:" + name);
		//获得pacakage
		String packageStr = (String) setting.getAppPackageList()[position];
		Logger.d("tonglei", "packageStr:" + packageStr);

		// Only the first checked radio in slot order receives the choice; if no radio is checked,
		// nothing is shown or saved.
		if(firtRadioButton.isChecked()){
			// Each slot shows a different label in place of the app's own name: down_weather,
			// day_weather, hangout_weather and moji_calendar for slots 1 to 4.
			if (name.equals(getString(R.string.moji_weather))) {
				name = getString(R.string.down_weather);
			}
			firtTitle.setText(name) ;
			
			StatusBarUtil.saveHotAreaCustomLoaderName(name, 1, "4x2");
			// Saved under the same slot number that onClick reads when this radio is tapped again.
			StatusBarUtil.saveHotAreaCustomLoaderValue(packageStr, 1, "4x2");
		} else if (secondRadioButton.isChecked()){
			if (name.equals(getString(R.string.moji_weather))) {
				name = getString(R.string.day_weather);
			}
			secondTitle.setText(name) ;
			
			StatusBarUtil.saveHotAreaCustomLoaderName(name, 2, "4x2");
			StatusBarUtil.saveHotAreaCustomLoaderValue(packageStr, 2, "4x2");
		} else if (thirdRadioButton.isChecked()){
			if (name.equals(getString(R.string.moji_weather))) {
				name = getString(R.string.hangout_weather);
			}
			thirdTitle.setText(name) ;
			
			StatusBarUtil.saveHotAreaCustomLoaderName(name, 3, "4x2");
			StatusBarUtil.saveHotAreaCustomLoaderValue(packageStr, 3, "4x2");
		} else if (fourthRadioButton.isChecked()){
			if (name.equals(getString(R.string.moji_weather))) {
				name = getString(R.string.moji_calendar);
			}
			fourthTitle.setText(name) ;
			
			StatusBarUtil.saveHotAreaCustomLoaderName(name, 4, "4x2");
			StatusBarUtil.saveHotAreaCustomLoaderValue(packageStr, 4, "4x2");
		}
	}

	@Override
	protected void updateItems() {
		// Each title is resolved with its own slot number, 1 to 4, under "4x2".
		String firstName = getAreaName(1, "4x2");
		firtTitle.setText(firstName);

		String secondName = getAreaName(2, "4x2");
		secondTitle.setText(secondName);

		String thirdName = getAreaName(3, "4x2");
		thirdTitle.setText(thirdName);

		String fourthName = getAreaName(4, "4x2");
		fourthTitle.setText(fourthName);
	}
}
