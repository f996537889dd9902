package com.dradenix.moweather.activity.skinshop;

import android.view.View;

import com.dradenix.moweather.R;
import com.dradenix.moweather.activity.BaseFragmentActivity;

/**
 * Screen for one top-recommended skin list; the extras read in initAttributes are used by the
 * fragment to build its request.
 */
public class SkinTopRecommendActivity extends BaseFragmentActivity
					implements  View.OnClickListener{
	private String name;
	public int type;
	public String recommendId;
	@Override
	protected void initAttributes() {
		// Read before the layout makes the fragment, which starts loading with them at once.
		type = getIntent().getIntExtra("type", 0);
		// A missing extra leaves this null, which then goes into the request URL as the text
		// "null".
		recommendId= getIntent().getStringExtra("bannerRecommendid");
		setContentView(R.layout.skin_toprecommend);
	}

	@Override
	protected void initViews() {
		
	}

	@Override
	protected void initListeners() {
		
	}

	@Override
	protected void initData() {
	}

	@Override
	protected void onPostInit() {
		initTitleBar();
		titleNameView.setText(name);
	}

	@Override
	protected void onPreInit() {
		// Must run before onPostInit, which shows this name in the title bar; a missing extra
		// leaves the title empty.
		name = getIntent().getStringExtra("name");
	}

	@Override
	public void onClick(View v) {
		
	}

}
