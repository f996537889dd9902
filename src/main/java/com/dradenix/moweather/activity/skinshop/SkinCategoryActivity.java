/*
 * Hosts one skin category's list screen: initAttributes keeps the category name from the "name"
 * intent extra and sets the layout, and onPostInit shows that name as the title; onClick and the
 * remaining hooks do nothing.
 */
package com.dradenix.moweather.activity.skinshop;

import android.view.View;

import com.dradenix.moweather.R;
import com.dradenix.moweather.activity.BaseFragmentActivity;

public class SkinCategoryActivity extends BaseFragmentActivity implements View.OnClickListener {

    private String categoryName;

    @Override
    public void onClick(View view) {

    }

    @Override
    protected void initAttributes() {
        categoryName = getIntent().getStringExtra("name");
        setContentView(R.layout.skin_category);
    }

    @Override
    protected void initViews() {

    }

    @Override
    protected void initListeners() {

    }

    @Override
    protected void onPostInit() {
        initTitleBar();
        titleNameView.setText(categoryName);
    }

    @Override
    protected void initData() {

    }

}
