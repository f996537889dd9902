/*
 * Shows one picture full screen: a TouchImageView is the whole content, and ImageLoader fills it
 * from the url in the PictureFragment.PIC_URL extra, with the default portrait drawable as
 * placeholder.
 */
package com.dradenix.moweather.sns;

import android.app.Activity;
import android.os.Bundle;

import com.dradenix.moweather.R;
import com.dradenix.moweather.sns.view.TouchImageView;
import com.dradenix.moweather.util.image.ImageLoader;

/** 大图: the full-size picture (extra "picUrl", already in the image cache); a tap zooms in or back, two fingers scale. */
public class PictureShow extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		TouchImageView image = new TouchImageView(this);
		setContentView(image);
		ImageLoader.getInstance().loadImage(image, getIntent().getStringExtra(PictureFragment.PIC_URL), R.drawable.common_portrait_default);
	}
}
