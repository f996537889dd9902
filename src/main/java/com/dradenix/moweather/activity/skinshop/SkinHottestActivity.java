/*
 * Shows the skin_hottest layout with a title bar titled from the "name" intent extra. The extra is
 * read in onPreInit, before onPostInit sets the title. The other init hooks and onClick do
 * nothing.
 */
package com.dradenix.moweather.activity.skinshop;

import android.content.Intent;
import android.view.View;
import android.view.View.OnClickListener;

import com.dradenix.moweather.R;
import com.dradenix.moweather.activity.BaseFragmentActivity;

/**
 * 精彩主题界面
 *
 */
public class SkinHottestActivity extends BaseFragmentActivity implements
		OnClickListener {
	/**
	 * Null when the launching intent has no "name" extra.
	 */
	private String minduName;

	@Override
	protected void onPreInit() {
		Intent intent = getIntent();
		minduName = intent.getStringExtra("name");
	}

	@Override
	protected void initAttributes() {
		setContentView(R.layout.skin_hottest);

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
		this.titleNameView.setText(minduName);
	}

	@Override
	public void onClick(View view) {
	}

}
