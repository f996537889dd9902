/*
 * Settings page for the single hot area of the 4x1 widget, stored as slot 2 under the "4x1" key.
 * It adds a title and a shake control to the panel the base fragment supplies. Whenever the list
 * adapter is set, it checks the row for the stored package. A row tap shows the chosen app's name
 * and saves both the name and the package. updateItems finds the title by looking up the stored
 * package in the host's package list, and falls back to the stored name when the package is not
 * there.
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
import com.dradenix.moweather.common.StatusBarUtil;

@TargetApi(8)
public class Widget4X1HotAreaFragment extends WidgetHotAreaBaseFragment
	implements View.OnClickListener {
	
	private TextView titleText;
	private ImageView shakeImage;
	
	@SuppressWarnings("deprecation")
	@Override
	protected void inflateLayout(LinearLayout relativeLayout) {
		// The layout is inflated with no parent, so FILL_PARENT params are set by hand before it
		// is added to the container the base class passes in.
		FrameLayout viewLayout = (FrameLayout) LayoutInflater.from(context).inflate(R.layout.widget_hot_area_grid_navi_4x1, null);
		viewLayout.setLayoutParams(new FrameLayout.LayoutParams(
			FrameLayout.LayoutParams.FILL_PARENT, 
			FrameLayout.LayoutParams.FILL_PARENT));
		relativeLayout.addView(viewLayout);
		// shakeImage is kept as a field because onClick animates it later; the button and the
		// radio only need their listeners.
		shakeImage=(ImageView)viewLayout.findViewById(R.id.shakeimage);
		ImageView shakeButton = (ImageView) viewLayout.findViewById(R.id.shakebutton);
		RadioButton shakeRadio=(RadioButton)viewLayout.findViewById(R.id.shakeradio);
		shakeButton.setOnClickListener(this);
		// The radio uses this same listener, but onClick has no case for its id, so tapping it
		// falls through to the default branch.
		shakeRadio.setOnClickListener(this);
		titleText = (TextView) viewLayout.findViewById(R.id.title);
	}

	@Override
	protected void setLayoutWeights(LinearLayout listLayout, LinearLayout linearLayout) {
		// The list layout gets weight 2 and the other panel weight 1; the 4x2 page uses 3 and 4
		// instead.
		listLayout.setLayoutParams(new LinearLayout.LayoutParams(
			LinearLayout.LayoutParams.FILL_PARENT, 
			LinearLayout.LayoutParams.FILL_PARENT, 2f));
		linearLayout.setLayoutParams(new LinearLayout.LayoutParams(
			LinearLayout.LayoutParams.FILL_PARENT, 
			LinearLayout.LayoutParams.FILL_PARENT, 1f));
	}

	@Override
	public void setAdapter(CharSequence[] appNameList) {
		super.setAdapter(appNameList);
		// setAdapter re-checks the stored choice every time the list adapter is replaced, for
		// example after the loader finishes.
		String packageStr = StatusBarUtil.getHotAreaCustomLoaderValue(2, "4x1");
		setListChecked(packageStr);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.shakebutton:
			shakeAnim(shakeImage);
			break;

		default:
			break;
		}
	}
	
	@Override
	public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
		// position indexes both lists, so the name and package lists must be parallel arrays in
		// the same order.
		String appFullName = (String) setting.getAppNameList()[position];
		String packageStr = (String) setting.getAppPackageList()[position];
		// The app's own entry (moji_weather) is shown and saved under the down_weather label
		// instead.
		if (appFullName.equals(getString(R.string.moji_weather))) {
			appFullName = getString(R.string.down_weather);
		}
		titleText.setText(appFullName);
		
		// Both the name and the package are saved, so updateItems can fall back to the saved name
		// when the package is no longer in the list.
		StatusBarUtil.saveHotAreaCustomLoaderName(appFullName, 2, "4x1");
		StatusBarUtil.saveHotAreaCustomLoaderValue(packageStr, 2, "4x1");
	}
	
	@Override
	protected void updateItems() {
		String packageStr = StatusBarUtil.getHotAreaCustomLoaderValue(2, "4x1");
		String appFullName;
		// -1 means no row matched; the scan stops at the first equal package.
		int position = -1;
		CharSequence[] packages = setting.getAppPackageList();
		for (int i = 0; i < packages.length; i++) {
			if (packages[i].equals(packageStr)) {
				position = i;
				break;
			}
		}
		if (position != -1) {
			appFullName = setting.getAppNameList()[position].toString();
		} else {
			// If the stored package is missing from the current list, the name saved by
			// onItemClick is used instead.
			appFullName = StatusBarUtil.getHotAreaCustomLoaderName(2, "4x1");
		}
		
		// Either the app's own name or one fixed literal name is displayed as the down_weather
		// label.
		if (appFullName.equals(getString(R.string.moji_weather)) ||
				"\u58a8\u8ff9\u4e5d\u5bab\u683c".equals(appFullName)) {
			titleText.setText(getString(R.string.down_weather));
		} else {
			titleText.setText(appFullName);
		}
	}

}
