/*
 * Hosts skin search: installs the search layout as content and, after initialization, shows the
 * title bar with the search title; the other init hooks do nothing.
 */
package com.dradenix.moweather.activity.skinshop;

import com.dradenix.moweather.R;
import com.dradenix.moweather.activity.BaseFragmentActivity;

public class SkinSearchActivity extends BaseFragmentActivity {

	@Override
	protected void initAttributes() {
		setContentView(R.layout.skin_search_new);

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
		titleNameView.setText(R.string.search);
	}

}
