/*
 * Hosts the designer list screen: initAttributes sets a transparent window format and inflates the
 * list layout, then onPostInit sets up the title bar and shows the designer title; the other hooks
 * do nothing.
 */
package com.dradenix.moweather.activity.skinshop;

import android.graphics.PixelFormat;

import com.dradenix.moweather.R;
import com.dradenix.moweather.activity.BaseFragmentActivity;

public class AuthorListActivity extends BaseFragmentActivity {

    @Override
    protected void initAttributes() {
        getWindow().setFormat(PixelFormat.TRANSPARENT);
        setContentView(R.layout.author__desinger_list);
    }

    @Override
    protected void onPostInit() {
        initTitleBar();
        titleNameView.setText(R.string.good_desinger);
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
}
