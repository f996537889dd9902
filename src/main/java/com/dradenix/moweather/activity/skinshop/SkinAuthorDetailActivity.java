/*
 * Hosts a designer's detail screen: initAttributes sets the layout, and onPostInit inflates a love
 * button, keeps its frame, mask and icon in public fields and adds it to the title bar before
 * setting the title. SkinAuthorDetailFragment works through those fields: it listens for taps on
 * the mask, switches the icon once the author is loved and shows the love frame when its progress
 * hides.
 */
package com.dradenix.moweather.activity.skinshop;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.dradenix.moweather.R;
import com.dradenix.moweather.activity.BaseFragmentActivity;

public class SkinAuthorDetailActivity extends BaseFragmentActivity {

	private View loveView;
	public ImageView loveIcon;
	public FrameLayout loveLayout;
	public FrameLayout loveMaskLayout;

	/* (non-Javadoc)
	 * @see com.dradenix.moweather.activity.BaseFragmentActivity#initAttributes()
	 */
	@Override
	protected void initAttributes() {
		setContentView(R.layout.skin_author_detail);
	}

	/* (non-Javadoc)
	 * @see com.dradenix.moweather.activity.BaseFragmentActivity#initViews()
	 */
	@Override
	protected void initViews() {

	}

	/* (non-Javadoc)
	 * @see com.dradenix.moweather.activity.BaseFragmentActivity#initListeners()
	 */
	@Override
	protected void initListeners() {

	}

	/* (non-Javadoc)
	 * @see com.dradenix.moweather.activity.BaseFragmentActivity#initData()
	 */
	@Override
	protected void initData() {

	}
	/* (non-Javadoc)
	 * @see com.dradenix.moweather.activity.BaseFragmentActivity#onPostInit()
	 */
	@Override
	protected void onPostInit() {
		loveView = LayoutInflater.from(this).inflate(R.layout.skin_author_detail_love, null);
		loveLayout = (FrameLayout)this.loveView.findViewById(R.id.fl_love);
		loveMaskLayout = (FrameLayout)this.loveView.findViewById(R.id.fl_love_mask);
		loveIcon = (ImageView)this.loveView.findViewById(R.id.iv_love);

		initTitleBar();
		addToTitleBar(loveView);
		titleNameView.setText(R.string.skin_author_detail);
	}
}
