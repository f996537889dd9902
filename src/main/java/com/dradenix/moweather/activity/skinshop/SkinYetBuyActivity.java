/*
 * Hosts the purchased-skins list: the title comes from the "name" extra, read in onPreInit and
 * shown in onPostInit once the title bar exists, and each resume reports a statistics event.
 */
package com.dradenix.moweather.activity.skinshop;

import android.view.View;

import com.dradenix.moweather.R;
import com.dradenix.moweather.activity.BaseFragmentActivity;
import com.dradenix.moweather.util.StatUtil;

public class SkinYetBuyActivity extends BaseFragmentActivity
					implements  View.OnClickListener{
	private String name;

	@Override
	protected void initAttributes() {
		setContentView(R.layout.skin_yet_buy);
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
		name = getIntent().getStringExtra("name");
	}

	@Override
	public void onClick(View v) {
		
	}

	@Override
	protected void onResume() {
		// This runs on every resume, so each return to this screen is counted again.
		StatUtil.reportEvent("skin_purchase_list");
		super.onResume();
	}
}
