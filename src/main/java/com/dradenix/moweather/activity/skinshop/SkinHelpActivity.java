/*
 * Shows the help layout under the shared title bar, titled with the help string. The view,
 * listener and data hooks are empty.
 */
package com.dradenix.moweather.activity.skinshop;

import com.dradenix.moweather.R;
import com.dradenix.moweather.activity.BaseFragmentActivity;

public class SkinHelpActivity extends BaseFragmentActivity {

    @Override
    protected void initAttributes() {
    	setContentView(R.layout.help_dialog);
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
        this.titleNameView.setText(R.string.help);
    }
}
